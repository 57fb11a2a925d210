package t3.utils.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

/**
 * Reads X.509 certificates out of key stores and formats certificate subjects.
 */
public final class KeyStoreCertificates {

    private KeyStoreCertificates() {
    }

    /** Every X.509 certificate of the store, from certificate entries and key entries alike. */
    public static List<X509Certificate> fromKeyStore(final KeyStore keyStore) throws KeyStoreException {
        final List<X509Certificate> result = new ArrayList<>();
        // For a key entry, getCertificate gives only the first certificate of its chain, so the
        // rest of that chain is not included.
        for (String alias : Collections.list(keyStore.aliases())) {
            final Certificate certificate = keyStore.getCertificate(alias);
            // Also skips the null that entries without a certificate, such as secret keys, return.
            if (certificate instanceof X509Certificate) {
                result.add((X509Certificate) certificate);
            }
        }
        return result;
    }

    /**
     * Shows a distinguished name with its most specific part first (CN=client,OU=dev,O=acme); text
     * that is no distinguished name comes back unchanged.
     */
    public static String formatSubject(final String subject) {
        // Null and blank input give an empty string rather than the input.
        if (subject == null || subject.isBlank()) {
            return "";
        }
        try {
            // LdapName keeps the rightmost part at index 0: "CN=client,OU=dev,O=acme" gives
            // [O=acme, OU=dev, CN=client]; reversing restores the written order.
            final List<Rdn> rdns = new ArrayList<>(new LdapName(subject).getRdns());
            Collections.reverse(rdns);
            final StringBuilder sb = new StringBuilder();
            for (Rdn rdn : rdns) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                // Values are appended unescaped, so a value holding a comma is not quoted again.
                sb.append(rdn.getType()).append('=').append(rdn.getValue());
            }
            return sb.toString();
        } catch (InvalidNameException | IllegalArgumentException e) {
            return subject;
        }
    }
}
