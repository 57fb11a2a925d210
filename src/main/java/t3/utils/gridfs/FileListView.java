/*
 * Contract for a view that lists GridFS files in pages, shows progress, moves between pages and
 * adds, updates or removes single rows.
 */
package t3.utils.gridfs;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public interface FileListView {
    boolean isDisposed();

    /**
     * Display and Shell let callers reach the SWT UI thread and parent window.
     */
    Display getDisplay();

    Shell getShell();

    void refresh();

    void setProgress(int progress);

    void showNextBatch();

    void showPreviousBatch();

    void setBatch(FilePage selectedPage);

    void updateFile(GridFsFile updatedFile, boolean updateError);

    void addFile(GridFsFile importedFile);

    void removeFile(GridFsFile file);
}
