package t3.utils.store.queryassist;

import t3.utils.store.AppSettings;

/**
 * Whether new IntelliShell tabs open with query assist on, as the user's settings keep it.
 */
public class QueryAssistDefaults {

    public boolean isEnabledByDefault() {
        return AppSettings.getInstance().getIntelliShellSettings().isEnableQueryAssistByDefault();
    }

    /**
     * Keeps the choice in the user's settings and saves them.
     */
    public void setEnabledByDefault(boolean enabled) {
        // Saving right after the change keeps the choice without a later save call.
        AppSettings.getInstance().setEnableQueryAssistByDefault(enabled);
        AppSettings.getInstance().save();
    }
}
