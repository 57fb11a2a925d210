package app.utils.online.updates;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import app.eldanex.gui.AppWindow;
import standins.UpdateServerStandIn;
import t3.utils.gui.dialogs.notifications.NotificationCenter;

/**
 * Help > Check for Updates: the installer variables point the check at the update server on this
 * machine, whose descriptor offers a version; the user is told of it when it is newer than the
 * installed one, in a notification whose texts and button stand out from its background, and
 * that the program is up to date otherwise.
 */
class UpdateCheckTest {

    @Test
    void manualCheckReportsOfferedVersionOnlyWhenNewer() throws Exception {
        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try (UpdateServerStandIn standIn = new UpdateServerStandIn(0, "2099.1.0")) {
            System.setProperty("3t.updatesUrl", standIn.getUrl() + "/updates.xml");
            System.setProperty("3t.changelogUrl", standIn.getUrl() + "/changelog.txt");
            UpdateManager manager = new UpdateManager();
            List<Object> heard = new ArrayList<>();
            manager.addObserver((o, status) -> heard.add(status));
            UpdateObserver notifier = new UpdateObserver(AppWindow.create(shell));
            manager.addObserver(notifier);

            System.setProperty("3t.installedVersion", "2024.1.0");
            manager.performManualUpdateCheck();
            assertTrue(heard.get(0) == UpdateStatus.UPDATE_READY_COMM || heard.get(0) == UpdateStatus.UPDATE_READY_NON_COMM,
                    heard::toString);
            assertEquals("2099.1.0", manager.getAvailableVersion());
            assertTrue(manager.downloadChangelog().contains("2099.1.0"));
            Shell popup = Arrays.stream(display.getShells()).filter(s -> (s.getStyle() & SWT.TOOL) != 0 && s.isVisible())
                    .findFirst().orElseThrow();
            List<Control> texts = texts(popup);
            assertTrue(texts.stream().anyMatch(Button.class::isInstance), texts::toString);
            for (Control text : texts) {
                assertTrue(contrast(text.getForeground().getRGB(), popup.getBackground().getRGB()) >= 4.5, text::toString);
            }
            manager.deleteObserver(notifier);

            System.setProperty("3t.installedVersion", "2099.1.0");
            manager.performManualUpdateCheck();
            assertEquals(UpdateStatus.ALREADY_UP_TO_DATE, heard.get(1));
        } finally {
            System.clearProperty("3t.updatesUrl");
            System.clearProperty("3t.changelogUrl");
            System.clearProperty("3t.installedVersion");
            NotificationCenter.INSTANCE.closeAll();
            shell.dispose();
        }
    }

    /** Download Now whose downloader cannot start: the failure is reported, and Check for Updates works again. */
    @Test
    void failedDownloadIsReportedAndCheckingWorksAgain() throws Exception {
        try (UpdateServerStandIn standIn = new UpdateServerStandIn(0, "2099.1.0")) {
            System.setProperty("3t.updatesUrl", standIn.getUrl() + "/updates.xml");
            System.setProperty("3t.changelogUrl", standIn.getUrl() + "/changelog.txt");
            System.setProperty("3t.installedVersion", "2024.1.0");
            UpdateManager manager = new UpdateManager();
            List<Object> heard = new ArrayList<>();
            manager.addObserver((o, status) -> heard.add(status));
            manager.performManualUpdateCheck();
            manager.downloadUpdates("743", new String[] {"-q"}, false, UpdateTrigger.MANUAL);
            manager.performManualUpdateCheck();
            assertEquals(UpdateStatus.UPDATE_FAILED, heard.get(1), heard::toString);
            assertEquals(heard.get(0), heard.get(2), heard::toString);
        } finally {
            System.clearProperty("3t.updatesUrl");
            System.clearProperty("3t.changelogUrl");
            System.clearProperty("3t.installedVersion");
        }
    }

    /** The labels that show text, and the buttons. */
    private static List<Control> texts(Composite parent) {
        List<Control> found = new ArrayList<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof Label && !((Label) child).getText().isEmpty() || child instanceof Button) {
                found.add(child);
            } else if (child instanceof Composite) {
                found.addAll(texts((Composite) child));
            }
        }
        return found;
    }

    /** The contrast ratio of two colours (WCAG): 1 for the same, 21 for black and white. */
    private static double contrast(RGB a, RGB b) {
        double la = luminance(a);
        double lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(RGB c) {
        double[] v = {c.red / 255.0, c.green / 255.0, c.blue / 255.0};
        for (int i = 0; i < 3; i++) {
            v[i] = v[i] <= 0.03928 ? v[i] / 12.92 : Math.pow((v[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * v[0] + 0.7152 * v[1] + 0.0722 * v[2];
    }
}
