package t3.common.licensing;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PublicKey;
import java.time.Clock;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.common.core.Licenses;
import t3.common.license.LegacyLicense;
import t3.common.license.LicenseLoader;
import t3.common.license.TableColumn;
import t3.common.license.perpetual.PerpetualLicense;
import t3.common.licensing.types.SubscriptionLicense;

/**
 * Reads the licence file and turns its signed key into a licence. A key counts only when its RSA
 * signature verifies against the vendor's public key. That key is not part of this source tree,
 * so here no licence key verifies and there is no licence.
 */
public class LicenseReader {

    /**
     * The vendor's licence verification key: not available here.
     */
    private static final PublicKey VENDOR_KEY = null;

    /**
     * Resolved once, when the reader is made; a later change of the licence file location isn't
     * seen.
     */
    private final Path licenseFile = Licenses.getLicenseFile();

    /**
     * The licence in the licence file, or null when there is no file or its key does not verify.
     */
    public License readLicense() {
        // A missing file, or a directory in its place, means no licence rather than an error.
        if (licenseFile == null || !Files.isRegularFile(licenseFile)) {
            return null;
        }
        try {
            return parse(Files.readString(licenseFile, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e, "Could not read the license file {}", licenseFile);
            return null;
        }
    }

    /**
     * The licence a signed key stands for, or null when the key is blank, unreadable or its
     * signature does not verify. The key's payload is read as a legacy licence; subscribed keys
     * give a subscription licence, others a perpetual one.
     */
    public License parse(String keyText) {
        if (StringUtils.isBlank(keyText)) {
            return null;
        }
        // Checked before any parsing: with no key nothing can verify, so every non-blank key ends
        // here.
        if (VENDOR_KEY == null) {
            Logger.warn("No license verification key present; the license key cannot be verified");
            return null;
        }
        LicenseLoader loader = new LicenseLoader();
        loader.setLicenseKey(keyText);
        if (!loader.verifyKey(VENDOR_KEY)) {
            Logger.warn("License key signature does not verify");
            return null;
        }
        LegacyLicense key;
        try {
            // No edition is required, and dates are compared with the system clock in its default
            // zone.
            key = loader.createLicense(new TableColumn(null, Clock.systemDefaultZone()));
        } catch (IllegalArgumentException e) {
            Logger.warn(e, "License key holds invalid fields");
            return null;
        }
        if (key == null) {
            Logger.warn("Unknown license key layout");
            return null;
        }
        return key.isSubscribed() ? new SubscriptionLicense(key) : new PerpetualLicense(key);
    }
}
