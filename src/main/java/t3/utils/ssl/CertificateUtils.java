package t3.utils.ssl;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.pmw.tinylog.Logger;

import t3.utils.ssl.providers.CertificateProviderException;
import t3.utils.ssl.providers.CertificateProviders;

/**
 * Logs certificate lists and builds the TLS contexts that connections use.
 */
public final class CertificateUtils {

    private CertificateUtils() {
    }

    /** Logs each certificate's subject, issuer and expiry at debug level. */
    public static void logCertificates(final String source, final List<?> certificates) {
        // The count includes every entry, while the loop below lists only the X.509 certificates
        // among them.
        Logger.debug("{0}: {1} certificate(s)", source, certificates.size());
        for (Object o : certificates) {
            if (o instanceof X509Certificate) {
                final X509Certificate c = (X509Certificate) o;
                Logger.debug("{0}: {1} (issuer {2}, valid until {3})", source, c.getSubjectX500Principal().getName(),
                        c.getIssuerX500Principal().getName(), c.getNotAfter());
            }
        }
    }

    /** Opens the HTTPS address (through the proxy unless null) and logs the server's chain. */
    public static void logCertificates(final URL url, final Proxy proxy) throws IOException {
        // A null proxy lets the connection pick its proxy from the default settings.
        final URLConnection connection = proxy == null ? url.openConnection() : url.openConnection(proxy);
        // Other schemes, such as http, give another connection type with no server certificates.
        if (!(connection instanceof HttpsURLConnection)) {
            Logger.debug("{0} is no HTTPS address", url);
            return;
        }
        final HttpsURLConnection https = (HttpsURLConnection) connection;
        try {
            https.connect();
            // Only valid after connect(); without an established TLS session this throws an
            // IOException.
            final Certificate[] chain = https.getServerCertificates();
            logCertificates(url.toString(), List.of(chain));
        } finally {
            // Runs also when the handshake or the logging fails, so the connection is always
            // released.
            https.disconnect();
        }
    }

    /**
     * The chain the HTTPS server presents (through the proxy unless null); empty when it cannot
     * be had, for example when the address is not HTTPS or the server is not reached.
     */
    public static Certificate[] fetchChain(final URL url, final Proxy proxy) {
        try {
            final URLConnection connection = proxy == null ? url.openConnection() : url.openConnection(proxy);
            if (!(connection instanceof HttpsURLConnection)) {
                return new Certificate[0];
            }
            final HttpsURLConnection https = (HttpsURLConnection) connection;
            try {
                https.connect();
                return https.getServerCertificates();
            } finally {
                https.disconnect();
            }
        } catch (final IOException e) {
            Logger.debug(e, "No certificate chain from {}", url);
            return new Certificate[0];
        }
    }

    /**
     * The TLS context for a connection's root certificate choice: any certificate, the given PEM
     * files, or the operating system's certificates.
     */
    public static SSLContext createContext(final RootCertSource source, final List<String> caFiles) throws SslException {
        try {
            final SSLContext context = SSLContext.getInstance("TLS");
            final TrustManager[] trustManagers;
            // A null choice, and any constant not listed, takes the default branch.
            switch (source == null ? RootCertSource.DEFAULT : source) {
                case ACCEPT_ANY:
                    trustManagers = new TrustManager[] {new AcceptAnyTrustManager()};
                    break;
                case FROM_FILE:
                    // The CA file list is read only by the two file-based choices; the others
                    // ignore it.
                    trustManagers = trustManagers(CertificateProviders.fromFileList(caFiles).getCertificates());
                    break;
                case FROM_RESOURCE:
                    trustManagers = trustManagers(CertificateProviders.fromResourceList(caFiles).getCertificates());
                    break;
                default:
                    trustManagers = trustManagers(CertificateProviders.DEFAULT_PROVIDER.getCertificates());
            }
            // No key managers, so this context presents no client certificate.
            context.init(null, trustManagers, new SecureRandom());
            return context;
        } catch (GeneralSecurityException | IOException | CertificateProviderException e) {
            throw new SslException("Could not set up TLS: " + e.getMessage(), e);
        }
    }

    private static TrustManager[] trustManagers(final List<?> certificates) throws GeneralSecurityException, IOException {
        final KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates an empty store; entries cannot be set before a store is
        // loaded.
        store.load(null, null);
        int i = 0;
        for (Object c : certificates) {
            // Aliases run ca0, ca1, ..., so no entry overwrites another. Each item must be a
            // Certificate, or the cast throws.
            store.setCertificateEntry("ca" + i++, (Certificate) c);
        }
        final TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return factory.getTrustManagers();
    }

    /** Trusts every server certificate (the "accept any" choice of a connection). */
    private static final class AcceptAnyTrustManager implements X509TrustManager {
        /**
         * Returning without an exception accepts the chain; no check is made.
         */
        @Override
        public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
        }

        /**
         * Returning without an exception accepts the chain; no check is made.
         */
        @Override
        public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
}
