/*
 * Checked exception that the certificate providers throw, carrying a message and optionally the
 * underlying cause.
 */
package t3.utils.ssl.providers;

/**
 * Exception in CertificateProvider.getCertificates()
 */
public class CertificateProviderException extends Exception {
    public CertificateProviderException(String message) {
        super(message);
    }

    public CertificateProviderException(String message, Throwable t) {
        super(message, t);
    }
}
