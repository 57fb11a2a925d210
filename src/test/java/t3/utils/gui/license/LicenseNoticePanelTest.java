package t3.utils.gui.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import t3.common.core.Licenses;
import t3.common.license.AppContext;
import t3.common.license.edition.EditionProvider;
import t3.common.license.edition.FreeEdition;

/**
 * Without a licence or account the licence list is empty; the free edition notice says there is
 * no licence and offers a purchase; nothing passes the licence check.
 */
class LicenseNoticePanelTest {

    @Test
    void unlicensedStateShowsNoLicenseNotice(@TempDir Path dir) {
        // An empty temp folder ensures no licence file is found. Reloading keeps AppInfo from
        // holding on to a licence read earlier.
        Licenses.setLicenseFile(dir.resolve("license.txt"));
        AppInfo.reloadLicense();
        // This is a different AppContext type from the imported one, hence the full name.
        List<t3.common.licensing.AppContext> licenses = LicenseHelper.getLicenses(true);
        // No one signed in: not even the free edition's status is known, so no notice is listed.
        assertTrue(licenses.isEmpty());
        AppContext free = EditionProvider.getInstance().getEdition();
        assertTrue(free instanceof FreeEdition);

        Display display = Display.getDefault();
        Shell shell = new Shell(display);
        try {
            shell.setLayout(new org.eclipse.swt.layout.GridLayout());
            // The panel is built on a shell with a layout. The action callback does nothing here.
            LicenseNoticePanel panel = LicenseNoticePanel.create(shell, free, () -> { });
            assertEquals("No license", panel.notice.title);
            assertEquals("Purchase a license", panel.notice.action.description);
            assertTrue(panel.notice.active);
            assertFalse(AppInfo.isLicenseValid());
        } finally {
            // Disposing in finally frees the shell even when an assertion fails.
            shell.dispose();
        }
    }
}
