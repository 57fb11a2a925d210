package t3.common.licensing.check;

import app.utils.AppInfo;

/**
 * Whether the licence in force limits what the program may do.
 */
public final class LicenseCheck {

    private LicenseCheck() {
    }

    /**
     * Without an active licence (none, expired or not valid for this edition) the program works
     * in its restricted form.
     */
    public static boolean isRestricted() {
        // Reads the application's licence on each call; nothing is cached here.
        return !AppInfo.getLicense().isActive();
    }
}
