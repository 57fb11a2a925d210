/*
 * Abstract base for the controller that schema-analysis tabs call into. It tracks a running
 * FutureTask for each SchemaAnalysisTab so the task can be cancelled or dropped, hands CSV and
 * chart export to report writers, and saves or loads results on background NamedThreads.
 * Subclasses supply runAnalysis and the field and document actions. Background failures reach the
 * UI through Display.asyncExec or a caller-supplied callback, and notifyChanged fires one optional
 * change callback.
 */
package app.schema.docgen;

import java.io.File;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.function.BiConsumer;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.selection.AnalysisRequest;
import app.selection.DocumentSelection;
import t3.schema.report.ChartReportWriter;
import t3.schema.report.CsvReportWriter;
import t3.schema.report.ProgressTextReceiver;
import t3.schema.export.ReportStyle;
import app.scheme.analysis.Analysis;
import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import app.utils.AnalysisData;
import app.utils.NamedThread;
import app.utils.connman.ConnectionManager2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.widgets.DesktopUtils;
import t3.utils.ar.tabs.EditorContainer;

public abstract class AnalysisController {
    /**
     * The single listener run by notifyChanged; null means nobody is notified, and
     * setChangeCallback replaces any earlier listener.
     */
    private Runnable changeCallback = null;
    protected ConnectionManager2 connectionManager;
    protected AnalysisData analysisData;

    public AnalysisController(ConnectionManager2 connectionManager) {
        this.connectionManager = connectionManager;
    }

    /**
     * Raw map from tab to FutureTask, cast on each read; every access in this class synchronizes
     * on the map object itself.
     */
    protected HashMap runningTasks = new HashMap();

    /**
     * A second call for the same tab finds no entry and only logs a warning.
     */
    public void unregisterTask(SchemaAnalysisTab tab) {
        synchronized (this.runningTasks) {
            FutureTask result = (FutureTask) this.runningTasks.remove(tab);
            if (result == null) {
                Logger.warn("No associated analysis task");
            }

        }
    }

    /**
     * Interrupts the tab's task with cancel(true) but leaves the entry in the map, so
     * unregisterTask is still needed to drop it; unknown tabs are ignored.
     */
    public void cancelTask(SchemaAnalysisTab tab) {
        synchronized (this.runningTasks) {
            FutureTask task = (FutureTask) this.runningTasks.get(tab);
            if (task == null) {
                return;
            }

            task.cancel(true);
        }
    }

    public abstract void runAnalysis(SchemaAnalysisTab tab, Shell shell,
                                               AnalysisRequest request, String connName,
                                               String connStr, DocumentSelection docs,
                                               int docCount, boolean isSubView);

    public abstract void performFieldAction(Analysis analysis, CommentedNode node, Optional prefs, EditorContainer ec);
    public abstract void performDocumentAction(Analysis analysis, FieldNode node, EditorContainer ec);

    /**
     * The returned future is exactly what CsvReportWriter.write returns; progress text goes to the
     * given receiver.
     */
    public CompletableFuture exportToFile(Analysis analysis, String filePath, ProgressTextReceiver progress) {
        return new CsvReportWriter(analysis).write(new File(filePath), progress);
    }

    /**
     * Same shape as exportToFile, but uses ChartReportWriter with a default ReportStyle and also
     * hands it the composite c.
     */
    public CompletableFuture exportWithProgress(Composite c, Analysis analysis, String filePath, ProgressTextReceiver progress) {
        return new ChartReportWriter(analysis).write(c, new ReportStyle(), new File(filePath), progress);
    }

    /**
     * Returns early on a disposed shell, since SWT throws when a dialog is opened on one.
     */
    public void showExportDone(Shell shell, String title, String filePath) {
        if (shell.isDisposed()) {
            return;
        } else {
            String[] btnOptions = new String[]{"&OK", "Open file &location", "Open &file"};
            // The returned index picks the follow-up: 0 (OK) just closes, 1 opens the file's
            // location, and 2 launches the file with the program the desktop associates with it; a
            // failure to open the location is shown as an error dialog.
            int btn = MessageDialogs.open(shell, title, "Documentation file successfully generated.", 2, btnOptions, 0);
            if (1 == btn) {
                try {
                    DesktopUtils.openLocation(Paths.get(filePath));
                } catch (Exception e) {
                    MessageDialogs.showError(shell, title, e);
                }
            } else if (2 == btn) {
                Program.launch(filePath);
            }

        }
    }

    /**
     * Saves off the UI thread; description and note are set to the directory and file name only
     * after save returns without throwing, and errors are logged and then shown on the UI thread.
     */
    public void saveResults(Analysis result, String dirPath, String fileName, Shell sh) {
        // Example: dirPath "out" and fileName "a.dat" give "out/a.dat" where the separator is '/'.
        final String resultPath = dirPath + System.getProperty("file.separator") + fileName;
        Display display = sh.getDisplay();
        (new NamedThread(() -> {
            // Locking on the Analysis serialises the save with any other code that synchronizes on
            // the same object.
            synchronized (result) {
                try {
                    result.save(resultPath);
                    result.setDescription(dirPath);
                    result.setNote(fileName);
                } catch (Exception e) {
                    Logger.debug(e);
                    // The display may be gone by the time the save fails, and asyncExec on a
                    // disposed display throws, so reporting is skipped.
                    if (display.isDisposed()) {
                        return;
                    }

                    display.asyncExec(() -> {
                        // Checked again inside the runnable because the shell can close between
                        // scheduling and running.
                        if (sh.isDisposed()) {
                            return;
                        }

                        MessageDialogs.showErrorMessage(sh, "Save Results", "Couldn't save analysis results to " + resultPath, e);
                    });
                }

            }
        }, "Controller::saveResults")).start();
    }

    /**
     * Builds the path the same way as saveResults and loads it on a NamedThread through
     * OpenResultsTask, which is handed the path, its parts and the callback.
     */
    public void openResults(String dirPath, String fileName, BiConsumer<Analysis, Exception> callback) {
        String resultPath = dirPath + System.getProperty("file.separator") + fileName;
        (new NamedThread(new OpenResultsTask(this, resultPath, dirPath, fileName, callback), "Controller::openResults")).start();
    }

    public void notifyChanged() {
        if (this.changeCallback != null) {
            this.changeCallback.run();
        }

    }

    public void setChangeCallback(Runnable changeCallback) {
        this.changeCallback = changeCallback;
    }

    public ConnectionManager2 getConnectionManager() {
        return this.connectionManager;
    }

    public void setAnalysisData(AnalysisData analysisData) {
        this.analysisData = analysisData;
    }
}
