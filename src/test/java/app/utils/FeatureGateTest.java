package app.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import t3.common.core.Licenses;

/**
 * Without a licence no feature is available, not even those of the free edition, and asking for
 * one is refused.
 */
class FeatureGateTest {

    @Test
    void noLicenseEnablesNoFeature(@TempDir Path dir) {
        Licenses.setLicenseFile(dir.resolve("license.key"));
        AppInfo.reloadLicense();

        for (AppFeature feature : AppFeature.values()) {
            assertFalse(AppInfo.hasFeature(feature), feature.name());
            assertFalse(AppInfo.checkFeature(null, feature), feature.name());
        }
    }
}
