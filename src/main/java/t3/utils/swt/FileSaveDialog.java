package t3.utils.swt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilters;

/**
 * Builds and opens the system's "save file" dialog (asking before overwriting): title, filters,
 * suggested name and folder; returns the chosen path, or null when cancelled.
 */
public class FileSaveDialog {

    private final Shell shell;
    private final String title;
    /**
     * addFilter appends to this list and setFilters clears it first; names and patterns reach the
     * dialog in this order.
     */
    private final List<FileFilters> filters = new ArrayList<>();
    private String fileName;
    private String filterPath;

    public FileSaveDialog(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    /** Adds filters to those set so far. */
    public FileSaveDialog addFilter(FileFilters... list) {
        filters.addAll(Arrays.asList(list));
        return this;
    }

    public FileSaveDialog setFilters(FileFilters... list) {
        filters.clear();
        return addFilter(list);
    }

    public FileSaveDialog filters(FileFilters... list) {
        return setFilters(list);
    }

    public FileSaveDialog setFileName(String name) {
        this.fileName = name;
        return this;
    }

    public FileSaveDialog withFileName(String name) {
        return setFileName(name);
    }

    public FileSaveDialog fileName(String name) {
        return setFileName(name);
    }

    public FileSaveDialog setFilterPath(String folder) {
        this.filterPath = folder;
        return this;
    }

    public FileSaveDialog filterPath(String folder) {
        return setFilterPath(folder);
    }

    /** The chosen path, or null when cancelled. */
    public String open() {
        // Settings are kept, so every call opens with the same name and folder; the chosen path is
        // not remembered.
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setText(title);
        // Asks the user before returning a path to a file that already exists.
        dialog.setOverwrite(true);
        if (!filters.isEmpty()) {
            // Same list, same order, so each name stays at the index of its patterns.
            dialog.setFilterNames(filters.stream().map(FileFilters::getName).toArray(String[]::new));
            dialog.setFilterExtensions(filters.stream().map(FileFilters::getPatterns).toArray(String[]::new));
        }
        // With no name set, the name box starts as the system leaves it.
        if (fileName != null) {
            dialog.setFileName(fileName);
        }
        if (filterPath != null) {
            dialog.setFilterPath(filterPath);
        }
        return dialog.open();
    }

    public String show() {
        return open();
    }
}
