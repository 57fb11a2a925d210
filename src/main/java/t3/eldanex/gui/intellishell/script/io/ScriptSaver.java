package t3.eldanex.gui.intellishell.script.io;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.StatusLogger;
import t3.eldanex.gui.model.JobUnit;
import t3.eldanex.gui.model.ScriptJob;
import t3.utils.codec.command.ShellCommand;
import t3.utils.export.node.DatabaseSource;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;
import t3.utils.shell.engine.JavaScriptShellEngine;

/**
 * Runs the scripts of an IntelliShell script job on their connections and databases and writes
 * their output to the target files of the units, as an operation shown in the operations view.
 * Units without a script or with an invalid target are skipped.
 */
public class ScriptSaver {
    private final OperationManager operations;
    private final Supplier<Shell> shell;
    private volatile boolean cancelled;

    public ScriptSaver(OperationManager operations, Supplier<Shell> shell) {
        this.operations = operations;
        this.shell = shell;
    }

    /**
     * Runs the script of each unit on its source connection and database (IntelliShell's
     * JavaScript engine) and writes the script's output to the unit's target file, when it has one.
     *
     * @param interactive whether a failure is also shown in a dialog
     * @return the number of scripts run
     */
    public int save(ScriptJob job, boolean interactive) {
        cancelled = false;
        Operation operation = operations.newOperation().title("Run IntelliShell scripts").start();
        int done = 0;
        int total = job.getUnits().size();
        operation.enableProgress();
        for (Object item : job.getUnits()) {
            JobUnit unit = (JobUnit) item;
            String target = unit.getTargetFilePath();
            boolean validTarget = unit.getTarget() == null || unit.getTarget().isValid();
            if (cancelled) {
                operation.fail("Aborted after " + done + " script(s)", null);
                return done;
            }
            if (!validTarget || unit.getScript() == null) {
                continue;
            }
            try {
                String output = run(unit);
                if (StringUtils.isNotBlank(target)) {
                    Path path = Paths.get(target);
                    if (path.getParent() != null) {
                        Files.createDirectories(path.getParent());
                    }
                    Files.write(path, output.getBytes(StandardCharsets.UTF_8));
                    unit.notifyListeners(path);
                }
                done++;
                operation.setProgress(done, total);
            } catch (Exception e) {
                Logger.warn(e, "Could not run the script of unit {}", unit.getUnitNumber());
                operation.fail("Could not run the script of unit #" + unit.getUnitNumber(), e);
                if (interactive) {
                    MessageDialogs.showError(shell.get(), "Run IntelliShell scripts",
                            "Could not run the script of unit #" + unit.getUnitNumber(), e);
                }
                return done;
            }
        }
        operation.markDone(done + " script(s) run");
        return done;
    }

    /** Runs the unit's script on its source connection and database; returns what it printed. */
    /** Aborts the scripts being run: the current one stops, the rest are skipped. */
    public void cancel() {
        cancelled = true;
    }

    private String run(JobUnit unit) throws Exception {
        Connection3 info = ConnectionManager2.getInstance().getConnection(unit.getSourceId());
        if (info == null) {
            throw new IllegalStateException("The connection of the script is no longer saved");
        }
        AppWindow window = AppWindow.getInstance();
        Connection2 open = window == null ? null : window.getNavigator().getConnection(info.getId());
        Connection2 connection = open != null ? open : ConnectionManager2.getInstance().connect(info);
        // A unit made on a database (or one of its collections) runs in that database; others in "test".
        String database = unit.getSource() instanceof DatabaseSource ? ((DatabaseSource) unit.getSource()).getDatabaseName()
                : null;
        JavaScriptShellEngine engine = new JavaScriptShellEngine(connection, "IntelliShell script task", null, null,
                () -> database);
        engine.execute(new StatusLogger() {
            @Override
            public String getContext() {
                return "IntelliShell script task";
            }

            @Override
            public void log(String message, boolean error, Throwable throwable, boolean showError) {
                Logger.info(message);
            }

            @Override
            public void write(String message) {
                Logger.info(message);
            }

            @Override
            public void flush() {
            }
        });
        try {
            return engine.execute(new ShellCommand(unit.getScript()), line -> { }, () -> cancelled, (title, message, e) -> {
                throw new IllegalStateException(message, e);
            }).getText();
        } finally {
            engine.shutdown(true);
        }
    }
}
