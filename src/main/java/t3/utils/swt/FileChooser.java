package t3.utils.swt;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilters;

/**
 * Builds and opens the system's "open file" dialog: title, file filters, starting folder; returns
 * the chosen file(s), or null / an empty list when cancelled.
 */
public class FileChooser {

    private final Shell shell;
    private final String title;
    /**
     * Names and patterns are passed to the dialog in this order, so each name lines up with its
     * own patterns.
     */
    private final List<FileFilters> filters = new ArrayList<>();
    private String directory;

    public FileChooser(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    public FileChooser setFilters(FileFilters... list) {
        // Replaces every filter; filter(...) adds one instead.
        filters.clear();
        filters.addAll(Arrays.asList(list));
        return this;
    }

    public FileChooser withFilters(FileFilters... list) {
        return setFilters(list);
    }

    public FileChooser filters(FileFilters... list) {
        return setFilters(list);
    }

    public FileChooser setFilter(FileFilters filter) {
        return setFilters(filter);
    }

    /** Adds a filter to those set so far. */
    public FileChooser filter(FileFilters filter) {
        filters.add(filter);
        return this;
    }

    /** The folder the dialog starts in (null: the system's choice). */
    public FileChooser directory(String folder) {
        this.directory = folder;
        return this;
    }

    private FileDialog dialog(int style) {
        FileDialog dialog = new FileDialog(shell, style);
        dialog.setText(title);
        // With no filters, the dialog keeps its own default filter.
        if (!filters.isEmpty()) {
            // Both arrays come from the same list in the same order, keeping each name at the
            // index of its patterns.
            dialog.setFilterNames(filters.stream().map(FileFilters::getName).toArray(String[]::new));
            dialog.setFilterExtensions(filters.stream().map(FileFilters::getPatterns).toArray(String[]::new));
        }
        if (directory != null) {
            dialog.setFilterPath(directory);
        }
        return dialog;
    }

    /** The chosen file, or null when cancelled. */
    public File open() {
        // A new dialog on every call. open() never changes the remembered folder.
        String path = dialog(SWT.OPEN).open();
        return path == null ? null : new File(path);
    }

    /**
     * Other names for open().
     */
    public File openFile() {
        return open();
    }

    public File show() {
        return open();
    }

    public File getSelectedFile() {
        return open();
    }

    /** The chosen files, empty when cancelled. */
    public List<File> openMultiple() {
        FileDialog dialog = dialog(SWT.OPEN | SWT.MULTI);
        List<File> files = new ArrayList<>();
        if (dialog.open() != null) {
            // getFileNames gives bare names, relative to the folder returned by getFilterPath.
            for (String name : dialog.getFileNames()) {
                files.add(new File(dialog.getFilterPath(), name));
            }
            // Remembered so the next dialog from this chooser starts in the folder just used; a
            // cancel leaves it unchanged.
            directory = dialog.getFilterPath();
        }
        return files;
    }
}
