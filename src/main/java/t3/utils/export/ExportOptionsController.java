package t3.utils.export;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.MessageDialogs;

/**
 * Reads a text file that the user picks (such as a licence key file) for the screens that load
 * text from a file.
 */
public final class ExportOptionsController {

    /**
     * The instance holds no state, so one shared instance serves every screen.
     */
    private static final ExportOptionsController INSTANCE = new ExportOptionsController();

    private ExportOptionsController() {
    }

    public static ExportOptionsController getInstance() {
        return INSTANCE;
    }

    /**
     * Asks for a file and returns its text (UTF-8); null when the user cancels or the file can't
     * be read (the user is told).
     */
    public String readText() {
        Shell shell = Display.getDefault().getActiveShell();
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setText("Load From File");
        String file = dialog.open();
        // open returns null when the user cancels.
        if (file == null) {
            return null;
        }
        try {
            // The whole file is read into memory. Bytes that are not valid UTF-8 make readString
            // throw an IOException, which is handled below.
            return Files.readString(Path.of(file), StandardCharsets.UTF_8);
        } catch (IOException | RuntimeException e) {
            Logger.warn(e, "Could not read {}", file);
            MessageDialogs.showError(shell, "Load From File", "The file " + file + " can't be read: " + e.getMessage());
            return null;
        }
    }
}
