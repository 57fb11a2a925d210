package t3.utils.gui.dialogs.support;

import java.io.IOException;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutionException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.common.license.check.DiagnosticReport;
import t3.common.license.check.LicenseDiagnostics;

/**
 * Runs the licence network diagnostics and saves their report as a text file the user can attach
 * to a support request.
 */
public final class ReportGenerator {

    static final String DEFAULT_FILE_NAME = "license-diagnostics.txt";

    private ReportGenerator() {
    }

    /**
     * Waits for all diagnostics, then writes the report to the file; without a file, asks where
     * to save it. Nothing is written when the user cancels.
     */
    public static void generateReport(Shell shell, Path target)
            throws MalformedURLException, InterruptedException, ExecutionException {
        // get() blocks the calling thread until every diagnostic has finished. This happens before
        // the file is asked for, so the checks also run when the user then cancels.
        String report = ((DiagnosticReport) LicenseDiagnostics.runDiagnostics().get()).generateReport();
        // A given target skips the dialog.
        Path file = target != null ? target : askForFile(shell);
        if (file == null) {
            return;
        }
        try {
            // Creates the file or replaces its contents. Only an IOException is caught here; other
            // errors reach the caller.
            Files.writeString(file, report, StandardCharsets.UTF_8);
            MessageDialog.openInformation(shell, "Report generated", "The report was saved to " + file + ".");
        } catch (IOException e) {
            // Logged with the stack trace and also shown to the user with the path, so a failed
            // save is never silent.
            Logger.error(e, "Could not save the diagnostic report to {}", file);
            MessageDialog.openError(shell, "Report not saved", "The report could not be saved to " + file + ": " + e.getMessage());
        }
    }

    private static Path askForFile(Shell shell) {
        FileDialog dialog = new FileDialog(shell, SWT.SAVE);
        dialog.setFileName(DEFAULT_FILE_NAME);
        // The dialog asks the user to confirm before an existing file is chosen and overwritten.
        dialog.setOverwrite(true);
        String chosen = dialog.open();
        // open() returns null when the user cancels.
        return chosen == null ? null : Paths.get(chosen);
    }
}
