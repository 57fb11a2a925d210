package t3.common.lic2;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates the EC key pair that identifies this installation to the licence portal, and writes and
 * reads keys and certificates as PEM text. A PEM string may hold several blocks; each reader
 * picks its own block.
 */
public final class KeyPairUtils {

    private static final String PUBLIC_KEY = "PUBLIC KEY";
    private static final String PRIVATE_KEY = "PRIVATE KEY";
    private static final String CERTIFICATE = "CERTIFICATE";

    private KeyPairUtils() {
    }

    /**
     * A new key pair on the NIST P-256 curve.
     */
    public static KeyPair generateECKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        // secp256r1 is the standard name of P-256.
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    public static String printPublicKeyInPEMFormat(PublicKey key) {
        return pem(PUBLIC_KEY, key.getEncoded());
    }

    public static String printPrivateKeyInPEMFormat(PrivateKey key) {
        return pem(PRIVATE_KEY, key.getEncoded());
    }

    /**
     * The certificates as consecutive PEM blocks.
     */
    public static String printInPemFormat(List<X509Certificate> certificates) {
        StringBuilder builder = new StringBuilder();
        // The blocks are written in list order. One certificate that cannot be encoded fails the
        // whole list.
        for (X509Certificate certificate : certificates) {
            try {
                builder.append(pem(CERTIFICATE, certificate.getEncoded()));
            } catch (CertificateEncodingException e) {
                throw new IllegalArgumentException("Cannot encode certificate " + certificate.getSubjectX500Principal(), e);
            }
        }
        return builder.toString();
    }

    public static PublicKey readPemFormattedPublicKey(String pem) throws GeneralSecurityException {
        byte[] der = block(pem, PUBLIC_KEY);
        // The key algorithm is detected from the bytes, so a single reader serves both EC and RSA
        // keys.
        return KeyFactory.getInstance(algorithmOf(der)).generatePublic(new X509EncodedKeySpec(der));
    }

    public static PrivateKey readPemFormattedPrivateKey(String pem) throws GeneralSecurityException {
        byte[] der = block(pem, PRIVATE_KEY);
        return KeyFactory.getInstance(algorithmOf(der)).generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    private static String pem(String type, byte[] der) {
        // Lines of 64 characters. A 91-byte P-256 public key becomes 124 characters, on lines of
        // 64 and 60.
        return "-----BEGIN " + type + "-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(der)
                + "\n-----END " + type + "-----\n";
    }

    private static byte[] block(String pem, String type) throws GeneralSecurityException {
        // The non-greedy match takes the first block of this exact type. A "PUBLIC KEY" reader
        // does not match a "PRIVATE KEY" block.
        Matcher matcher = Pattern.compile("-----BEGIN " + type + "-----(.*?)-----END " + type + "-----", Pattern.DOTALL)
                .matcher(pem);
        if (!matcher.find()) {
            throw new GeneralSecurityException("No " + type + " block in PEM text");
        }
        // The captured text includes line breaks, which the MIME decoder skips.
        return Base64.getMimeDecoder().decode(matcher.group(1));
    }

    /**
     * Keys written here are EC keys; RSA is tried when the EC factory rejects the key.
     */
    private static String algorithmOf(byte[] der) {
        try {
            // Tries both spec types because the same helper serves public and private keys.
            KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(der));
            return "EC";
        } catch (GeneralSecurityException e) {
            try {
                KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(der));
                return "EC";
            } catch (GeneralSecurityException e2) {
                // Bytes that are not EC are assumed to be RSA. If they are not RSA either, the
                // caller's KeyFactory call fails.
                return "RSA";
            }
        }
    }
}
