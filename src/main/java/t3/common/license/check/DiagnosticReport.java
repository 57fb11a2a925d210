/*
 * Turns finished connectivity checks into a plain-text report: a dump of the current global proxy
 * configuration, then one numbered section per check. Each section shows the check's settings and
 * either a success line or the error message, stack trace and certificate chain. Because it calls
 * getResult on each check, it must only run after every check's future has completed, as
 * LicenseDiagnostics arranges.
 */
package t3.common.license.check;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

import t3.utils.network.ProxyServer;
import t3.utils.proxy.ProxyConfiguration;

public class DiagnosticReport {

    private final List<ConnectivityCheck> checks;

    public DiagnosticReport(List<ConnectivityCheck> checks) {
        this.checks = checks;
    }

    public String generateReport() {
        StringJoiner reportBuilder = new StringJoiner("\n");
        reportBuilder.add(describeConfiguration());
        reportBuilder.add("Tests Performed and their Results:");
        reportBuilder.add("");
        // Tests are numbered from 1 in list order, so checks.get(0) prints as "Test 1".
        for (int i = 0; i < checks.size(); i++) {
            var c = checks.get(i);
            reportBuilder.add("Test " + (i + 1));
            reportBuilder.add("---------------");
            reportBuilder.add("");

            reportBuilder.add("Proxy Enabled: " + c.getSettings().isProxyEnabled());
            reportBuilder.add("UseDifferentProxyConfigForLicenseManager: " + c.getSettings().isUseDifferentProxyConfigForLicenseManager());
            reportBuilder.add("Selection Method: " + c.getSettings().getProxy().getMode());
            // Prints true only for a non-empty username; null and "" both print false, so the
            // diagnostic variants that set the username to "" report false.
            reportBuilder.add("Using basic auth: " + !StringUtils.isEmpty(c.getSettings().getProxy().getBasicAuthUsername()));
            reportBuilder.add("");
            if (c.getResult().isSuccess()) {
                reportBuilder.add("Connection was Successfully Completed");
            } else {
                reportBuilder.add("Connection was not Successful");
                reportBuilder.add(c.getResult().getError().getMessage());
                reportBuilder.add(ExceptionUtils.getStackTrace(c.getResult().getError()));

                reportBuilder.add("Certificate Chain Information:");
                reportBuilder.add("");
                // Only X509 certificates are printed; entries of any other certificate type are
                // skipped without a line.
                for (var cert : c.getResult().getCertificates()) {
                    if (cert instanceof X509Certificate cer) {
                        reportBuilder.add("Issuer: " + cer.getIssuerX500Principal());
                        reportBuilder.add("Subject: " + cer.getSubjectX500Principal());
                        reportBuilder.add("Not after: " + cer.getNotAfter());
                        reportBuilder.add("");
                    }
                }
            }
            reportBuilder.add("");
        }
        return reportBuilder.toString();
    }

    private String describeConfiguration() {
        List<String> summary = new ArrayList<>();

        summary.add("License Manager Network Diagnostic Report:\n");
        summary.add("Current Configuration:");
        ProxyConfiguration proxyConfig = ProxyConfiguration.getInstance();
        // Copied into a HashMap so keys can be added and removed without touching the map toMap
        // returned; being a HashMap, its entries print in no defined order.
        Map<String, Object> map = new HashMap<>(proxyConfig.getProxy().toMap());
        ProxyServer proxy = proxyConfig.getProxyServer();
        map.put("Proxy host added", !StringUtils.isBlank(proxy.getHost()));
        map.put("Proxy port added", proxy.getPort() > 0);
        // Requires a non-null basicAuthUsername entry, since toString is called on it; the
        // username and password values are then removed, so only this boolean flag reaches the
        // report.
        map.put("Proxy basicAuthUsername added", !StringUtils.isBlank(map.get("basicAuthUsername").toString()));
        map.remove("basicAuthUsername");
        map.remove("basicAuthPassword");
        map.put("isUseDifferentProxyConfigForLicenseManager", String.valueOf(proxyConfig.isUseDifferentProxyConfigForLicenseManager()));
        map.put("Proxy", proxyConfig.getNetworkProxy().type().toString());
        map.put("Proxy Enabled", proxyConfig.isProxyEnabled());
        summary.add(map.entrySet().stream().map(e -> e.getKey() + ": " + e.getValue()).collect(Collectors.joining("\n")));

        summary.add("\n");
        return String.join("\n", summary);
    }
}
