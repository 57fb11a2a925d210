package t3.common.lic2;

import java.util.Base64;

/**
 * A PKCS#10 certificate signing request, sent to the licence portal to have a usage token issued
 * for this installation's key.
 */
public final class CertificateRequest3T {

    /**
     * Copied in and copied out, so no caller can change the request's bytes.
     */
    private final byte[] der;

    /**
     * Package-private: only code in this package, such as the builder, can create one.
     */
    CertificateRequest3T(byte[] der) {
        this.der = der.clone();
    }

    public byte[] getEncoded() {
        return der.clone();
    }

    public String encodeBase64() {
        return Base64.getEncoder().encodeToString(der);
    }
}
