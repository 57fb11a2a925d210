package t3.utils.store.consent;

import t3.utils.store.PropertyStore;

/**
 * The user's consent to the online features, kept in the "online_settings" store. Telemetry needs
 * the consent given; the update check is on unless the user turned it off.
 */
public class ConsentGate {

    static final String CONSENT_GIVEN = "consentGiven";
    static final String TELEMETRY = "telemetry";
    static final String CHECK_FOR_UPDATES = "checkForUpdates";

    private final PropertyStore store;

    public ConsentGate() {
        this(PropertyStore.open("online_settings"));
    }

    ConsentGate(PropertyStore store) {
        this.store = store;
    }

    public boolean isConsentGiven() {
        return flag(CONSENT_GIVEN, false);
    }

    public boolean isTelemetryEnabled() {
        // Telemetry stays off without consent, even when its own flag is unset or true.
        return isConsentGiven() && flag(TELEMETRY, true);
    }

    public boolean getCheckForUpdates() {
        return flag(CHECK_FOR_UPDATES, true);
    }

    public boolean isUpdateCheckAllowed() {
        // Does not depend on consent; only the user's own flag turns it off.
        return getCheckForUpdates();
    }

    private boolean flag(String key, boolean defaultValue) {
        String value = store.getString(key, null);
        // Unset and empty both give the default; any other value but "true" in any case reads as
        // false.
        return value == null || value.isEmpty() ? defaultValue : Boolean.parseBoolean(value);
    }
}
