package t3.common.licensing;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import app.utils.AppInfo;
import standins.LicensePortalStandIn;
import t3.common.core.Licenses;
import t3.common.licensing.types.ActivationRequest;
import t3.common.portal.PortalConfig;
import t3.utils.gui.account.AccountStore;

/**
 * The licence check as the start runs it: no licence is invalid and asks for activation, and an
 * activation the licence server refuses leaves it invalid.
 */
class LicenseCheckTest {

    @Test
    void refusedActivationLeavesNoLicenseInvalid(@TempDir Path dir) throws Exception {
        Path licenseFile = dir.resolve("license.txt");
        // The file is never created, so the check finds no licence.
        Licenses.setLicenseFile(licenseFile);

        // Without a licence the check reports it invalid, and the start opens the activation
        // wizard: there is no licence mode and no verified account.
        AppInfo.reloadLicense();
        assertFalse(AppInfo.isLicenseValid());
        assertNull(new LicenseReader().readLicense());
        assertTrue(AppInfo.getLicenseMode().isNone());
        assertFalse(AccountStore.getInstance().getAccount().isVerified());

        // Port 0 picks a free port; the licence server runs locally and refuses the activation.
        try (LicensePortalStandIn portal = new LicensePortalStandIn(0)) {
            // Activation is sent to the local server; the finally block clears the property so
            // later tests use the default again.
            System.setProperty(PortalConfig.PORTAL_URL_PROPERTY, portal.getUrl());
            // A refused activation returns false rather than throwing.
            assertFalse(new ActivationRequest("AAAA-BBBB-CCCC-DDDD").execute());
        } finally {
            System.clearProperty(PortalConfig.PORTAL_URL_PROPERTY);
        }

        AppInfo.reloadLicense();
        assertFalse(AppInfo.isLicenseValid());
        assertTrue(AppInfo.getLicenseMode().isNone());
        // A refused activation writes no licence file.
        assertFalse(Files.exists(licenseFile));
    }
}
