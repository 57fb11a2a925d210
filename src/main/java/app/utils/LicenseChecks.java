package app.utils;

import org.pmw.tinylog.Logger;

/**
 * Decides when the user must be told that there is no usable licence.
 */
public final class LicenseChecks {

    private LicenseChecks() {
    }

    /**
     * The no-licence dialog is required whenever the licence does not let the product run,
     * whatever its type.
     */
    public static boolean isLicenseDialogRequired(Object licenseType, boolean subscription, boolean inactive) {
        if (inactive) {
            Logger.info("No active license (type {}, subscription {})", licenseType, subscription);
        }
        // Only the inactive flag decides the result; the licence type and subscription flag only
        // go into the log message.
        return inactive;
    }
}
