/*
 * Loads the certificates from the Windows keystores Windows-ROOT and Windows-MY, logs each set,
 * and returns them joined with ROOT first. A failure loading either store throws, so no partial
 * result is returned. Duplicates between the stores are kept. main runs it standalone and prints
 * the count.
 */
package t3.utils.ssl.providers;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import app.utils.ThrowableMessages;
import t3.utils.ssl.CertificateUtils;
import t3.utils.ssl.KeyStoreCertificates;

/**
 * Get certificates from Windows Keystore ROOT and MY
 */
class WindowsCertificateProvider implements CertificateProvider {
    @Override
    public List getCertificates() throws CertificateProviderException {
        // ROOT is loaded first; if it fails, MY is never read.
        List keyStoreRoot = loadKeyStoreCertificates("Windows-ROOT");
        CertificateUtils.logCertificates("Windows-ROOT", keyStoreRoot);

        List keyStoreMy = loadKeyStoreCertificates("Windows-MY");
        CertificateUtils.logCertificates("Windows-MY", keyStoreMy);

        // The two lists are concatenated without removing certificates that appear in both stores.
        List resultCertificates = new ArrayList();
        resultCertificates.addAll(keyStoreRoot);
        resultCertificates.addAll(keyStoreMy);
        return resultCertificates;
    }

    /**
     * Returns certificates from the given KeyStore.
     *
     * @param keyStoreName To be loaded keyStore
     * @return the certificates contained inside
     * @throws CertificateProviderException on error
     */
    private List loadKeyStoreCertificates(String keyStoreName) throws CertificateProviderException {
        try {
            KeyStore keyStore = KeyStore.getInstance(keyStoreName);
            // These keystore types are loaded with a null stream and a null password, which is
            // required before entries can be listed.
            keyStore.load(null, null);
            return KeyStoreCertificates.fromKeyStore(keyStore);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
            throw new CertificateProviderException("Windows KeyStore: " + ThrowableMessages.describe(ex), ex);
        }
    }

    public static void main(String[] args) throws CertificateProviderException {
        WindowsCertificateProvider provider = new WindowsCertificateProvider();

        List certificates = provider.getCertificates();

        System.out.println("Found " + certificates.size() + " certificates");
    }
}
