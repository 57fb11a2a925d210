package t3.utils.export.connection;

import app.task.CsvImportTask;
import app.tasks.TaskTabView;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabFolder;

/**
 * The tab of a saved CSV import: the CSV file it reads and its units; runs the import.
 */
public class CsvImportView extends TaskTabView {

    private String sourcePath;

    private CsvImportView(TabFolder folder, ContentTabItem tabItem, CsvImportTask task, String sourcePath) {
        super(folder, tabItem, task);
        this.sourcePath = sourcePath;
        // A cancelled file dialog returns null, which the chooser drops; a chosen path is trimmed
        // before setSource.
        ImportSourceChooser.add(this, "Choose CSV file...", () -> new org.eclipse.swt.widgets.FileDialog(getShell(), org.eclipse.swt.SWT.OPEN).open(), this::setSource);
        load();
    }

    /** Makes the source the one the task's units read, and shows it. */
    public void setSource(String source) {
        // Sets the units first, then the view's copy, then reloads so that settings() shows the
        // new file.
        ImportSourceChooser.setSource((app.task.ImportJobTask) getTask(), source);
        sourcePath = source;
        load();
    }

    public static CsvImportView create(TabFolder folder, ContentTabItem tabItem, CsvImportTask task, String sourcePath) {
        return new CsvImportView(folder, tabItem, task, sourcePath);
    }

    @Override
    protected String settings() {
        return "CSV file: " + (sourcePath == null ? "not chosen" : sourcePath);
    }
}
