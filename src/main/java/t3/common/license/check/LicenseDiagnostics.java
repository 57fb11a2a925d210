/*
 * Entry point for the license network diagnostics: it builds seven fixed proxy-settings variants,
 * starts one ConnectivityCheck per variant and returns a future that yields a DiagnosticReport
 * once all checks finish. The variants reuse the proxy host, port and scheme from the global
 * ProxyConfiguration. They vary whether the proxy is enabled, whether the license manager uses its
 * own proxy configuration, the selection mode, and whether empty basic-auth credentials are set.
 * The order of the list fixes the test numbers shown in the report.
 */
package t3.common.license.check;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import t3.common.proxy.ProxyMode;
import t3.utils.network.ProxyServer;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.store.ConnectivitySettings;
import t3.utils.proxy.ProxyConfiguration;

public class LicenseDiagnostics {

    public static CompletableFuture runDiagnostics() {

        // toList is terminal, so every check is started here, before allOf is built; if any
        // runCheck throws, for example on a malformed license URL, the whole call throws and no
        // future is returned.
        var checks = createTestSettings().stream().map(e -> {
            ConnectivityCheck check = new ConnectivityCheck(e);
            check.runCheck();
            return check;
        }).toList();

        // allOf completes only after every check's future has; failed connections are stored as
        // failure results, so thenApply can build the report and DiagnosticReport may call
        // getResult, while an exceptional completion of any check would make allOf fail and skip
        // the report.
        return CompletableFuture.allOf(checks.stream().map(ConnectivityCheck::getFuture)
                .toArray(CompletableFuture[]::new))
                .thenApply(r -> new DiagnosticReport(checks));
    }

    private static List<ConnectivitySettings> createTestSettings() {

        // All seven variants share the single ProxyServer built below from this configuration.
        ProxyConfiguration proxyConfig = ProxyConfiguration.getInstance();

        var proxyServer = new ProxyServer(proxyConfig.getProxyHost(),
                proxyConfig.getProxyPort(),
                proxyConfig.getProxyScheme());

        // Variant 1 mirrors the user's current enabled flag and selection mode, but forces the
        // license-specific override on.
        var setupProxyEnabled = new ConnectivitySettings();
        setupProxyEnabled.setProxyServer(proxyServer);
        setupProxyEnabled.setProxyEnabled(proxyConfig.isProxyEnabled());

        setupProxyEnabled.setUseDifferentProxyConfigForLicenseManager(true);
        setupProxyEnabled.getProxy().setMode(proxyConfig.getProxy().getMode());

        var setupSystemProxyForLicense = new ConnectivitySettings();
        setupSystemProxyForLicense.setProxyServer(proxyServer);
        setupSystemProxyForLicense.setProxyEnabled(true);
        setupSystemProxyForLicense.setUseDifferentProxyConfigForLicenseManager(true);
        setupSystemProxyForLicense.getProxy().setMode(ProxyMode.SYSTEM);

        var setupSystemProxyNoLicenseOverride = new ConnectivitySettings();
        setupSystemProxyNoLicenseOverride.setProxyServer(proxyServer);
        setupSystemProxyNoLicenseOverride.setProxyEnabled(true);
        setupSystemProxyNoLicenseOverride.getProxy().setMode(ProxyMode.SYSTEM);
        setupSystemProxyNoLicenseOverride.setUseDifferentProxyConfigForLicenseManager(false);

        var setupNoProxyLicenseOverride = new ConnectivitySettings();
        setupNoProxyLicenseOverride.setProxyServer(proxyServer);
        setupNoProxyLicenseOverride.setProxyEnabled(false);
        setupNoProxyLicenseOverride.getProxy().setMode(ProxyMode.NO_PROXY);
        setupNoProxyLicenseOverride.setUseDifferentProxyConfigForLicenseManager(true);

        // Variants 5 to 7 repeat variants 2 to 4 but also set an empty username and an empty
        // EncryptedSecret password.
        var systemProxyLicenseOverrideBasicAuth = new ConnectivitySettings();
        systemProxyLicenseOverrideBasicAuth.setProxyServer(proxyServer);
        systemProxyLicenseOverrideBasicAuth.getProxy().setMode(ProxyMode.SYSTEM);
        systemProxyLicenseOverrideBasicAuth.setProxyEnabled(true);
        systemProxyLicenseOverrideBasicAuth.getProxy().setBasicAuthUsername("");
        systemProxyLicenseOverrideBasicAuth.getProxy().setBasicAuthPassword(new EncryptedSecret("".toCharArray()));
        systemProxyLicenseOverrideBasicAuth.setUseDifferentProxyConfigForLicenseManager(true);

        var setupSystemProxyNoLicenseOverrideBasicAuth = new ConnectivitySettings();
        setupSystemProxyNoLicenseOverrideBasicAuth.setProxyServer(proxyServer);
        setupSystemProxyNoLicenseOverrideBasicAuth.setProxyEnabled(true);
        setupSystemProxyNoLicenseOverrideBasicAuth.getProxy().setMode(ProxyMode.SYSTEM);
        setupSystemProxyNoLicenseOverrideBasicAuth.getProxy().setBasicAuthUsername("");
        setupSystemProxyNoLicenseOverrideBasicAuth.getProxy().setBasicAuthPassword(new EncryptedSecret("".toCharArray()));
        setupSystemProxyNoLicenseOverrideBasicAuth.setUseDifferentProxyConfigForLicenseManager(false);

        var setupNoProxyLicenseOverrideBasicAuth = new ConnectivitySettings();
        setupNoProxyLicenseOverrideBasicAuth.setProxyServer(proxyServer);
        setupNoProxyLicenseOverrideBasicAuth.setProxyEnabled(false);
        setupNoProxyLicenseOverrideBasicAuth.getProxy().setMode(ProxyMode.NO_PROXY);
        setupNoProxyLicenseOverrideBasicAuth.getProxy().setBasicAuthUsername("");
        setupNoProxyLicenseOverrideBasicAuth.getProxy().setBasicAuthPassword(new EncryptedSecret("".toCharArray()));
        setupNoProxyLicenseOverrideBasicAuth.setUseDifferentProxyConfigForLicenseManager(true);


        // This order becomes "Test 1" through "Test 7" in the report.
        return List.of(setupProxyEnabled, setupSystemProxyForLicense, setupSystemProxyNoLicenseOverride, setupNoProxyLicenseOverride,
                systemProxyLicenseOverrideBasicAuth, setupSystemProxyNoLicenseOverrideBasicAuth, setupNoProxyLicenseOverrideBasicAuth);
    }

}
