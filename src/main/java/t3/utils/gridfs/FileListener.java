package t3.utils.gridfs;

/**
 * Told on the UI thread what a GridFS file operation did: a page of files was read, files were
 * added, changed or removed, and the operation finished.
 */
public interface FileListener {

    /**
     * Called when the operation is over, after its other callbacks.
     */
    void onOperationFinished();

    void onPageLoaded(FilePage page);

    /**
     * @param replaced {@code true} if the file replaced files of the same name
     */
    void onFileAdded(GridFsFile file, boolean replaced);

    void onFileRemoved(GridFsFile file);

    /**
     * Shows the changed file selected.
     */
    void onFileSelected(GridFsFile file);

    void refreshTable();

    /**
     * Reads the current page again.
     */
    void reloadPage();

    /**
     * Progress of the running operation, in percent.
     */
    void setProgress(int percent);
}
