package t3.utils.registry;

import org.apache.commons.lang3.SystemUtils;

import app.utils.AppInfo;

/**
 * Used to read values from the Windows registry, when present.
 * Entry points that check for the feature's enablement and the underlying operating system
 * to prevent usage when they are not applicable.
 */
public class RegistryLookup {

    /**
     * Protected so subclasses can override the check.
     */
    protected static boolean isFeatureEnabled() {
        return AppInfo.getInstance().isRegistryPolicyEnabled();
    }

    protected static boolean isWindows() {
        return SystemUtils.IS_OS_WINDOWS;
    }

    /**
     * The key is checked first and the OS before the feature flag, so on other platforms the app
     * info is never queried and the registry is never touched.
     */
    public static String getString(String key) {
        return key != null && isWindows() && isFeatureEnabled() ? RegistryPolicy.getString(key) : null;
    }

    public static String getJoinedString(String key) {
        return key != null && isWindows() && isFeatureEnabled() ? RegistryPolicy.getJoinedString(key) : null;
    }

    public static Boolean getBoolean(String key) {
        return key != null && isWindows() && isFeatureEnabled() ? RegistryPolicy.getBoolean(key) : null;
    }

    public static Integer getInt(String key) {
        return key != null && isWindows() && isFeatureEnabled() ? RegistryPolicy.getInt(key) : null;
    }
}
