package eldanex.mongodb.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.security.Permission;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import t3.eldanex.gui.onboarding.OnboardingTab;

/**
 * The program starts as its main method starts it and, with no licence on this machine, stops at
 * the activation step: the wizard opens over the main window (a new user's Welcome tab is not open
 * behind it), and leaving it ends the program.
 * Runs in a JVM of its own (see pom.xml), as the program does: its display and settings stay.
 */
class AppStartTest {

    /**
     * Shell titles the watcher matches exactly; if either title changes, no dialog gets answered
     * and the start blocks until the late round closes other dialogs.
     */
    private static final String WIZARD = "Studio 3T: Let's get started!";
    private static final String LEAVE = "Leave product activation";

    @TempDir
    static Path home;

    /** Thrown instead of ending the test's JVM; carries the status the program exits with. */
    static final class ExitCalled extends SecurityException {
        final int status;

        ExitCalled(int status) {
            super("exit " + status);
            this.status = status;
        }
    }

    @Test
    @SuppressWarnings("removal")
    void startWithoutLicenceStopsAtActivation() throws Exception {
        // An empty home folder means the program finds no licence or settings of this machine. It
        // is set before main starts, so the program reads this value.
        System.setProperty("user.home", home.toString());
        List<String> shellsSeen = new CopyOnWriteArrayList<>();
        // main runs on this thread, so the display the watcher looks for is the one SWT creates on
        // it.
        Thread ui = Thread.currentThread();
        Thread watcher = new Thread(() -> answerDialogs(ui, shellsSeen), "dialog-watcher");
        // A daemon watcher cannot keep the JVM alive if the test thread ends while it sleeps.
        watcher.setDaemon(true);

        SecurityManager previous = System.getSecurityManager();
        // Newer JDKs refuse this call unless the JVM is started with java.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            // Every permission other than exit is granted, so file, network and property access
            // run as they would without a manager.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitCalled(status);
            }
        });
        // JFace dialogs only print what their event loop throws; the exit has to reach the test.
        Window.setExceptionHandler(thrown -> {
            // Runtime exceptions pass unchanged, so an ExitCalled keeps its type; checked ones are
            // wrapped only because the handler cannot throw them.
            throw thrown instanceof RuntimeException e ? e : new IllegalStateException(thrown);
        });
        try {
            watcher.start();
            // SWT hands on what the dialog watcher's runnable threw, wrapped.
            Throwable thrown = assertThrows(Throwable.class, () -> Studio3TApp.main(new String[0]));
            // Searches the whole cause chain, since the exit may arrive wrapped once or more.
            ExitCalled exit = ExceptionUtils.throwableOfType(thrown, ExitCalled.class);
            assertNotNull(exit, () -> ExceptionUtils.getStackTrace(thrown));

            assertTrue(shellsSeen.contains(WIZARD), "dialogs seen: " + shellsSeen);
            assertTrue(shellsSeen.contains(LEAVE), "dialogs seen: " + shellsSeen);
            // Leaving activation ends the program with status 0, not with an error status.
            assertEquals(0, exit.status);
            assertFalse(AppInfo.isLicenseValid());
            // No Welcome tab controller is made when the start stops at activation.
            assertNull(OnboardingTab.getController());
        } finally {
            System.setSecurityManager(previous);
            // Ends the watcher's loop; its sleep then throws and the interrupt flag is restored.
            watcher.interrupt();
        }
    }

    /**
     * Closes the activation wizard once it shows and confirms leaving it; any other dialog that
     * blocks the start is closed too, so that the test ends and names it.
     */
    private static void answerDialogs(Thread ui, List<String> shellsSeen) {
        // For three minutes only the two known dialogs are answered. After that, any other child
        // dialog is closed too, so the test ends and lists it.
        long deadline = System.currentTimeMillis() + 180_000;
        try {
            while (!Thread.currentThread().isInterrupted()) {
                Thread.sleep(500);
                // This is null until main has created the display; that round is skipped.
                Display display = Display.findDisplay(ui);
                if (display == null || display.isDisposed()) {
                    continue;
                }
                boolean late = System.currentTimeMillis() > deadline;
                try {
                    // Shells may only be touched on the UI thread. The runnable runs there, inside
                    // whichever event loop an open dialog is spinning.
                    display.asyncExec(() -> {
                        for (Shell shell : display.getShells()) {
                            // A title already recorded is skipped, so each dialog is answered once
                            // even if it stays up for a few rounds.
                            if (shell.isDisposed() || !shell.isVisible() || shellsSeen.contains(shell.getText())) {
                                continue;
                            }
                            // Closing the wizard opens this confirmation; pressing its OK ends the
                            // program with the exit that checkExit catches.
                            if (LEAVE.equals(shell.getText())) {
                                shellsSeen.add(LEAVE);
                                press(shell, "OK");
                            } else if (WIZARD.equals(shell.getText())) {
                                shellsSeen.add(WIZARD);
                                shell.close();
                            } else if (late && shell.getParent() != null) {
                                shellsSeen.add(shell.getText());
                                shell.close();
                            }
                        }
                    });
                } catch (RuntimeException notReady) {
                    // The display is found while SWT is still building it; the next round asks again.
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Fires Selection straight at the button, as a click would, with no focus or real mouse
     * needed. Nested composites are searched as well.
     */
    private static void press(Composite parent, String label) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Button button && label.equals(button.getText())) {
                button.notifyListeners(SWT.Selection, new Event());
                return;
            }
            if (child instanceof Composite composite) {
                press(composite, label);
            }
        }
    }
}
