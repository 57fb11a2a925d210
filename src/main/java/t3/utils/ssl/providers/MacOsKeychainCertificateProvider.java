/*
 * Reads every certificate from the keystore of type KeychainStore supplied by the security
 * provider registered as Apple, logs them and returns them. Each failure is rethrown as a
 * CertificateProviderException, with a separate message when the provider is missing. main runs it
 * standalone and prints the count.
 */
package t3.utils.ssl.providers;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.List;

import app.utils.ThrowableMessages;
import t3.utils.ssl.CertificateUtils;
import t3.utils.ssl.KeyStoreCertificates;

/**
 * Get certificates from Apple-KeyStore
 */
class MacOsKeychainCertificateProvider implements CertificateProvider {
    @Override
    public List getCertificates() throws CertificateProviderException {
        try {
            List certificates = new ArrayList();

            // The store must be loaded before its entries can be read; it is loaded with a null
            // stream and a null password.
            KeyStore keystore = KeyStore.getInstance("KeychainStore", "Apple");
            keystore.load(null, null);

            certificates.addAll(KeyStoreCertificates.fromKeyStore(keystore));

            CertificateUtils.logCertificates("MacOSXKeyStoreCertificateProvider", certificates);
            return certificates;
        } catch (NoSuchProviderException ex) {
            // Thrown when no provider named Apple is registered, so this case gets its own
            // message; other load errors use the generic message below.
            throw new CertificateProviderException("Apple KeyStore not found: " + ex.getMessage(), ex);
        } catch (KeyStoreException | IOException | NoSuchAlgorithmException | CertificateException ex) {
            throw new CertificateProviderException("Apple KeyStore: " + ThrowableMessages.describe(ex), ex);
        }
    }

    public static void main(String[] args) throws CertificateProviderException {
        MacOsKeychainCertificateProvider provider = new MacOsKeychainCertificateProvider();

        List certificates = provider.getCertificates();

        System.out.println("Found " + certificates.size() + " certificates");
    }
}
