package t3.utils.ssl.providers;

import java.util.List;

/**
 * Supplies a list of certificates.
 */
@FunctionalInterface
public interface CertificateProvider {
    /**
     * Get certificates
     *
     * @return List of certificates
     * @throws CertificateProviderException error
     */
    List getCertificates() throws CertificateProviderException;

}
