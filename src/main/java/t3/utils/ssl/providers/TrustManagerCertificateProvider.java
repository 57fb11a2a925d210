/*
 * Collects the accepted issuer certificates from the JVM's default trust managers, using the
 * platform default algorithm. Any failure, including a trust manager that is not X509, is wrapped
 * in a CertificateProviderException.
 */
package t3.utils.ssl.providers;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.utils.ThrowableMessages;
import t3.utils.ssl.CertificateUtils;

/**
 * Find certificates in TrustManagers
 */
class TrustManagerCertificateProvider implements CertificateProvider {

    @Override
    public List getCertificates() throws CertificateProviderException {
        ArrayList certificates = new ArrayList();

        TrustManagerFactory trustManagerFactory;
        try {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null keystore makes the factory use the JVM's default trust store.
            trustManagerFactory.init((KeyStore) null);
            // Each trust manager is cast to X509TrustManager; a ClassCastException is caught
            // below.
            Stream.of(trustManagerFactory.getTrustManagers()).forEach(trustManager -> certificates.addAll(Arrays.asList(((X509TrustManager) trustManager).getAcceptedIssuers())));
        } catch (Exception ex) {
            throw new CertificateProviderException(ThrowableMessages.describe(ex), ex);
        }

        CertificateUtils.logCertificates("TrustManagerFactory", certificates);
        return certificates;
    }

}
