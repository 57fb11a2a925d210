package t3.common.core.licensing;

import t3.common.licensing.check.LicenseCheck;

/**
 * Whether the licence in force enables the licensed parts of the program.
 */
public final class Licensing {

    private Licensing() {
    }

    /**
     * @return {@code true} while an active licence is in force
     */
    public static boolean isEnabled() {
        // Enabled exactly when LicenseCheck reports no restriction.
        return !LicenseCheck.isRestricted();
    }
}
