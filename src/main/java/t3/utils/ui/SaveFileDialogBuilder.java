package t3.utils.ui;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;

import app.utils.FileFilters;

/**
 * Builds and opens the system's "save file" dialog: title, file filters, proposed file name and
 * path; the user confirms overwriting an existing file. Returns the chosen path, or null when
 * cancelled.
 */
public class SaveFileDialogBuilder {

    private final Shell shell;
    private final String title;
    private final List<FileFilters> filters = new ArrayList<>();
    private String fileName;
    private String path;

    public SaveFileDialogBuilder(Shell shell, String title) {
        this.shell = shell;
        this.title = title;
    }

    /** Adds the filters to those set so far. */
    public SaveFileDialogBuilder addFilter(FileFilters... list) {
        filters.addAll(Arrays.asList(list));
        return this;
    }

    /** The file name proposed in the dialog. */
    public SaveFileDialogBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    /** The proposed file's path; the dialog starts in its folder. */
    public SaveFileDialogBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    /** The chosen file's path, or null when cancelled. */
    public String show() {
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setText(title);
        dialog.setOverwrite(true);
        if (!filters.isEmpty()) {
            dialog.setFilterNames(filters.stream().map(FileFilters::getName).toArray(String[]::new));
            dialog.setFilterExtensions(filters.stream().map(FileFilters::getPatterns).toArray(String[]::new));
        }
        if (path != null) {
            File file = new File(path);
            File folder = file.isDirectory() ? file : file.getParentFile();
            if (folder != null) {
                dialog.setFilterPath(folder.getPath());
            }
            if (fileName == null && !file.isDirectory()) {
                dialog.setFileName(file.getName());
            }
        }
        if (fileName != null) {
            dialog.setFileName(fileName);
        }
        return dialog.open();
    }
}
