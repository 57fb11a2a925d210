package app.common.licensing.state;

import app.utils.AppInfo;

/**
 * The state of the licence in force, as online services ask for it before each request.
 */
public final class LicenseState {

    /**
     * Only static checks; never instantiated.
     */
    private LicenseState() {
    }

    /**
     * Reads the licence again, so a licence that expired meanwhile counts.
     */
    public static void refresh() {
        // Reloads the licence so that isAllowed sees its current state.
        AppInfo.reloadLicense();
    }

    /**
     * @return whether an active licence is in force
     */
    public static boolean isAllowed() {
        // Reads the licence as last loaded, so refresh must come first for a lapse to count.
        return AppInfo.getLicense().isActive();
    }
}
