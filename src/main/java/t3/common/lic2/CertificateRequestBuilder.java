package t3.common.lic2;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.Signature;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

/**
 * Builds the signing request for this installation's EC key pair, signed with SHA256withECDSA.
 */
public class CertificateRequestBuilder {

    /**
     * The subject is the same for every installation; the public key is what sets them apart.
     */
    private static final String SUBJECT = "CN=instance";

    private KeyPair keyPair;

    public CertificateRequestBuilder keyPair(KeyPair keyPair) {
        this.keyPair = keyPair;
        return this;
    }

    public CertificateRequest3T build() throws GeneralSecurityException {
        // Fails early with a clear message rather than a NullPointerException further down.
        if (keyPair == null) {
            throw new GeneralSecurityException("No key pair for the certificate request");
        }
        try {
            // The empty DERSet means the request carries no attributes.
            CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(SUBJECT),
                    SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()), new DERSet());
            // The key must be an EC key. Any other key makes initSign throw an
            // InvalidKeyException.
            Signature signature = Signature.getInstance("SHA256withECDSA");
            signature.initSign(keyPair.getPrivate());
            // The signature covers exactly the DER bytes of this info. Encoding it any other way
            // would make the request fail verification.
            signature.update(info.getEncoded(ASN1Encoding.DER));
            CertificationRequest request = new CertificationRequest(info,
                    new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256), new DERBitString(signature.sign()));
            return new CertificateRequest3T(request.getEncoded(ASN1Encoding.DER));
        } catch (IOException e) {
            throw new GeneralSecurityException("Cannot encode the certificate request", e);
        }
    }
}
