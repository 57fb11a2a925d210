/*
 * Answers admin policy questions such as telemetry, updates, AI helper and TLS enforcement by
 * reading named settings from several sources. For flags, readPolicyFlag tries RegistryLookup,
 * then the Windows registry of the current user, then a "Defaults-" attribute of the application
 * manifest, and the first non-null answer wins; getFlagOrDefault adds a fallback when all are
 * absent. String settings come from the manifest, with getOrganizationName also checking
 * RegistryLookup first.
 */
package t3.utils.policy;

import java.util.jar.Attributes;

import javax.annotation.Nullable;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import app.utils.AppInfo;
import t3.utils.registry.RegistryLookup;
import t3.utils.store.consent.ConsentGate;

public class PolicySettings {
    public static String getOrganizationName() {
        // An empty value at either source falls through, and an empty manifest value also ends as
        // null.
        String value = RegistryLookup.getString("OrganizationName");
        if (StringUtils.isNotEmpty(value)) return value;
        value = readDefault("OrganizationName");
        if (StringUtils.isNotEmpty(value)) return value;
        return null;
    }

    public static boolean isTelemetryPolicySet() {
        // True when either registry source holds any DisableTelemetry value, or the manifest has
        // Enforce=true and any DisableTelemetry value; a manifest DisableTelemetry without
        // Enforce=true does not count.
        return RegistryLookup.getBoolean("DisableTelemetry") != null ||
                WindowsRegistry.readBoolean("DisableTelemetry") != null ||
                (parseFlagOrDefault("Enforce", false) && parseFlag("DisableTelemetry") != null);
    }

    public static boolean isTelemetryDisabled() {
        // With no policy value, telemetry is disabled exactly when consent has not been given; a
        // new ConsentGate is asked on each call.
        return getFlagOrDefault("DisableTelemetry", !new ConsentGate().isConsentGiven());
    }

    public static boolean isEldeRexDisabled() {
        return getFlagOrDefault("DisableEldeRex", false);
    }

    @Nullable
    public static Boolean getManualUpdatesDisabled() {
        // Returns null instead of a default so callers can tell no policy from an explicit false.
        return readPolicyFlag("DisableManualUpdates");
    }

    @Nullable
    public static Boolean getAutomaticUpdatesDisabled() {
        return readPolicyFlag("DisableAutomaticUpdates");
    }

    public static boolean isShowPasswordDisabled() {
        return getFlagOrDefault("DisableShowPassword", false);
    }

    public static boolean isAiHelperDisabled() {
        return getFlagOrDefault("DisableAiHelper", false);
    }

    public static boolean isAiHelperConfigurationDisabled() {
        return getFlagOrDefault("DisableAiHelperConfiguration", false);
    }

    public static boolean isEldeRexConfigurationDisabled() {
        return getFlagOrDefault("DisableEldeRexConfiguration", false);
    }

    public static boolean isAuditLogEnabled() {
        return getFlagOrDefault("WriteAuditLog", false);
    }

    public static boolean isTls12Enforced() {
        return getFlagOrDefault("EnforceTlsVersion1_2", false);
    }

    @Nullable
    public static String getSsoDomain() {
        // Unlike getFeatureFlags, an empty manifest value is returned as it is, not as null.
        return readDefault("SSODomain");
    }

    public static String getFeatureFlags() {
        // An empty manifest value becomes null.
        String value = readDefault("FeatureFlags");
        if (StringUtils.isNotEmpty(value)) return value;
        return null;
    }

    public static String getCommunityEditionLongVersion() {
        String value = readDefault("CommunityEditionLongVersionNumber");
        if (StringUtils.isNotEmpty(value)) return value;
        return null;
    }

    @Nullable
    private static Boolean readPolicyFlag(String key) {
        // Earlier sources win even with false: RegistryLookup false beats a Windows registry true.
        Boolean res = RegistryLookup.getBoolean(key);
        if (res != null) return res;

        res = WindowsRegistry.readBoolean(key);
        if (res != null) return res;

        return parseFlag(key);
    }

    private static boolean getFlagOrDefault(String key, boolean defaultValue) {
        // The default is used only when all three sources give null.
        return ObjectUtils.defaultIfNull(readPolicyFlag(key), defaultValue);
    }

    private static String readDefault(String key) {
        Attributes attributes = AppInfo.getInstance().getManifestAttributes();
        if (attributes == null) return null;
        // The key is prefixed, so "SSODomain" reads the attribute "Defaults-SSODomain"; without
        // manifest attributes the answer is null.
        String value = attributes.getValue("Defaults-" + key);
        // The literal text "null" counts as an absent value.
        if (value != null && !"null".equals(value)) return value;
        return null;
    }

    @Nullable
    private static Boolean parseFlag(String key) {
        String rawFlag = readDefault(key);
        // Boolean.parseBoolean yields true only for "true" in any case, so "yes" or "1" give
        // false; an absent value stays null.
        if (rawFlag != null) return Boolean.parseBoolean(rawFlag);
        return null;
    }

    private static boolean parseFlagOrDefault(String key, boolean defaultValue) {
        return ObjectUtils.defaultIfNull(parseFlag(key), defaultValue);
    }

    public static String getRandomString() {
        // Returns the stored manifest value; nothing is generated here.
        return readDefault("RandomString");
    }

    public static String getAnotherRandomString() {
        // Also read from the manifest as stored, with no generation.
        return readDefault("AnotherRandomString");
    }

    public static boolean isExternalRequestsDisabled() {
        return getFlagOrDefault("DisableExternalRequests", false);
    }
}
