/*
 * Resolves the on/off state of named features. Each constant carries a key and a default, and
 * overrides parsed once at class load fill a shared map keyed by flag key, from policy settings
 * first and then from the 3t.featureFlags system property. TEAM_SHARING is further gated by app
 * settings, app features, the current account and a policy switch.
 */
package app.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

import t3.common.core.account.Account;
import t3.common.account.AccountManager;
import t3.utils.policy.PolicySettings;
import t3.utils.store.AppSettings;

/**
 * Feature flags with defaults that policy settings and the "3t.featureFlags" system property can override.
 */
public enum FeatureFlags {
    STARRED_ITEMS("starredItems", false),
    ITEM_ANNOTATIONS("itemAnnotations", true),
    ITEM_ALIASES("itemAliases", true),
    ITEM_LABELS("itemLabels", false),
    INTELLISHELL_MULTI_SCRIPT_MODE("imsm", false),
    TEAM_SHARING("ts", true),
    TEAM_SHARING_COPY_CONNECTION_PASSWORD("tsCopyPassword", false),
    BOOKMARK_MANAGER_TAB("bmt", true),
    SHAREABLE_TASKS("st", false),
    MONGODB_OIDC("oidc", true),
    ROBO("robo", false),
    PUSH_NOTIFICATIONS("push_notifications", false),
    AUTOMATION_ACCESSIBILITY("accessibility", false),
    GIT_INTEGRATION("git", false),
    CLAUDE_AI_INTEGRATION("claudeAiIntegration", false);

    private final String flagKey;
    private final boolean defaultValue;

    /**
     * Overrides keyed by flag key, filled by init and read by isEnabled(boolean).
     */
    private static final Map<String, Boolean> flagValues = new HashMap<>();

    public static void init() {
        String polFlags = TextUtils.nullToEmpty(PolicySettings.getFeatureFlags());
        parseFlags(polFlags);

        // Parsed after the policy flags, so a property entry replaces a policy entry with the same
        // key.
        String sysFlags = TextUtils.nullToEmpty(System.getProperties().getProperty("3t.featureFlags"));
        parseFlags(sysFlags);
    }

    /**
     * Expects comma-separated key=value items such as "imsm=true,ts=false". Blank items and items
     * without '=' are skipped. Only "true", in any case, stores true. Keys are not trimmed, so "
     * ts=true" does not match ts, and "a=b=c" stores false under a.
     */
    private static void parseFlags(String flagList) {
        Arrays.stream(flagList.split(","))
                .filter(Predicate.not(String::isBlank))
                .forEach(ff -> {
                        String[] kv = ff.split("=", 2);
                        if (kv.length == 2) {
                            flagValues.put(kv[0], Boolean.valueOf(kv[1]));
                        }
                    });
    }

    static {
        // Runs init once at class load; flagValues is already built here because static
        // initializers run in textual order after the constants.
        init();
    }

    private FeatureFlags(String key, boolean value) {
        this.flagKey = key;
        this.defaultValue = value;
    }

    public boolean isEnabled() {
        // Team sharing passes its own condition as the override: it requires the app setting, the
        // app feature and an existing account that has the capability.
        if (this.equals(TEAM_SHARING)) {
            Account account = AccountManager.getInstance().getAccount();
            return isEnabled(AppSettings.getInstance().isEldeRexEnabled()
                    && AppInfo.hasFeature(AppFeature.TEAM_SHARING)
                    && account != null && account.hasEldeRex());
        }

        return isEnabled(true);
    }

    /**
     * Returns false when valueOverride is false or, for TEAM_SHARING only, when policy disables
     * it; otherwise a parsed override wins over the constant's default.
     */
    public boolean isEnabled(boolean valueOverride) {
        boolean disabledByPolicy =
                equals(TEAM_SHARING) && PolicySettings.isEldeRexDisabled();

        if (disabledByPolicy || !valueOverride) {
            return false;
        }

        if (flagValues.containsKey(this.flagKey)) {
            return flagValues.get(this.flagKey);
        }

        return defaultValue;
    }
}
