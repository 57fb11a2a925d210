package t3.common.licensing;

import t3.common.license.LicenseStatus;

/**
 * A licence the product runs under: its type name and its current status.
 */
public interface License {

    /**
     * The type name, such as "REGISTERED" or "TRIAL".
     */
    String getName();

    LicenseStatus getStatus();

    /**
     * True only for the state without any licence.
     */
    default boolean isNone() {
        // Overridden by TamperState; the other licences shown keep false.
        return false;
    }
}
