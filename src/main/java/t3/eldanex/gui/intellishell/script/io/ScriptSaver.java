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

import t3.eldanex.gui.model.JobUnit;
import t3.eldanex.gui.model.ScriptJob;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;

/**
 * Writes the scripts of an IntelliShell script job to the target files of its units, as an
 * operation shown in the operations view. Units without a script or a valid target are skipped.
 */
public class ScriptSaver {
    private final OperationManager operations;
    private final Supplier<Shell> shell;

    public ScriptSaver(OperationManager operations, Supplier<Shell> shell) {
        this.operations = operations;
        this.shell = shell;
    }

    /**
     * @param interactive whether a failure is also shown in a dialog
     * @return the number of script files written
     */
    public int save(ScriptJob job, boolean interactive) {
        Operation operation = operations.newOperation().title("Save IntelliShell scripts").start();
        int written = 0;
        int total = job.getUnits().size();
        operation.enableProgress();
        for (Object item : job.getUnits()) {
            JobUnit unit = (JobUnit) item;
            String target = unit.getTargetFilePath();
            boolean validTarget = unit.getTarget() == null || unit.getTarget().isValid();
            if (StringUtils.isBlank(target) || !validTarget || unit.getScript() == null) {
                continue;
            }
            try {
                Path path = Paths.get(target);
                if (path.getParent() != null) {
                    Files.createDirectories(path.getParent());
                }
                Files.write(path, unit.getScript().getBytes(StandardCharsets.UTF_8));
                unit.notifyListeners(path);
                written++;
                operation.setProgress(written, total);
            } catch (IOException | RuntimeException e) {
                Logger.warn(e, "Could not save the script of unit {} to {}", unit.getUnitNumber(), target);
                operation.fail("Could not save the script of unit #" + unit.getUnitNumber() + " to " + target, e);
                if (interactive) {
                    MessageDialogs.showError(shell.get(), "Save IntelliShell scripts",
                            "Could not save the script of unit #" + unit.getUnitNumber() + " to " + target, e);
                }
                return written;
            }
        }
        operation.markDone(written + " script file(s) saved");
        return written;
    }
}
