/*
 * Reads CA certificates from a fixed bundle file path by handing that path to the PEM file
 * provider, then logs and returns them; main runs it standalone and prints the count.
 */
package t3.utils.ssl.providers;

import java.util.List;

import t3.utils.ssl.CertificateUtils;

/**
 * Get certificates from the system's CA cert bundle file
 */
class LinuxCertificateProvider implements CertificateProvider {
    private static final String CERT_BUNDLE_PATH = "/etc/ssl/certs/ca-certificates.crt";

    /**
     * Delegate to PemCertificateProvider with specific path
     */
    @Override
    public List getCertificates() throws CertificateProviderException {
        // A missing or unreadable bundle file comes back from the PEM provider as a
        // CertificateProviderException naming the path; no certificates are returned in that case.
        List certificates = CertificateProviders.fromFiles(CERT_BUNDLE_PATH).getCertificates();
        CertificateUtils.logCertificates("LinuxCertificateProvider", certificates);
        return certificates;
    }

    public static void main(String[] args) throws CertificateProviderException {
        LinuxCertificateProvider provider = new LinuxCertificateProvider();

        List certificates = provider.getCertificates();

        System.out.println("Found " + certificates.size() + " certificates");
    }
}
