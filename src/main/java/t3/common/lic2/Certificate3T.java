package t3.common.lic2;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

/**
 * An X.509 certificate the licence portal issued, such as a usage token or one of its chain.
 * Equal when their encodings are.
 */
public final class Certificate3T {

    private final X509Certificate certificate;

    private Certificate3T(X509Certificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Reads a Base64 text of the DER encoding.
     */
    public static Certificate3T fromBase64Encoded(String base64) throws CertificateException {
        try {
            // The MIME decoder skips line breaks, so wrapped PEM bodies are read as well.
            byte[] der = Base64.getMimeDecoder().decode(base64);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            return new Certificate3T((X509Certificate) factory.generateCertificate(new ByteArrayInputStream(der)));
        } catch (IllegalArgumentException e) {
            // A decoding failure is reported as a certificate error, so callers handle a single
            // exception type.
            throw new CertificateException("Not a Base64 certificate", e);
        }
    }

    public X509Certificate getX509Certificate() {
        return certificate;
    }

    public String encodeBase64() {
        try {
            // Unwrapped Base64 on a single line, which fromBase64Encoded reads back.
            return Base64.getEncoder().encodeToString(certificate.getEncoded());
        } catch (CertificateEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        // X509Certificate equality compares the encoded bytes. This is what lets Account's Set
        // collapse duplicate chain entries.
        return other instanceof Certificate3T && certificate.equals(((Certificate3T) other).certificate);
    }

    @Override
    public int hashCode() {
        return certificate.hashCode();
    }
}
