/*
 * Signs a text payload with an RSA private key and checks such signatures with the matching public
 * key, using SHA256withRSA over the payload's UTF-8 bytes. signPayload produces a backslash-joined
 * string of three base64 parts (a one-byte version, the payload and the signature), and
 * verifySignedString takes that string apart again. An instance records the signed string, the
 * payload and whether signing or checking succeeded; only the two static methods create instances.
 */
package t3.common.license;

import com.google.common.io.BaseEncoding;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

import org.pmw.tinylog.Logger;

public class SignedLicenseData {
	private String signedString = null;
	private String payload = null;

	private boolean valid = false;
	
	public String getSignedString() {
		return signedString;
	}
	
	public String getPayload() {
		return payload;
	}
	
	public boolean isValid() {
		return valid;
	}
	
	private SignedLicenseData() {
	}

	/**
	 * This is expected to verify that the key is like we expect.  The input signedString should
	 * be:
	 *   base64(version)\base64(payload)\base64(signature)
	 *   	
	 *   where the signature signs the payload
	 *   
	 * @param signedString
	 * @param rsaPublicKey
	 */
	public static SignedLicenseData verifySignedString(String signedString, PublicKey rsaPublicKey) throws IllegalArgumentException {
		
		// signedString is stored before cleaning, so getSignedString returns the input as given.
		SignedLicenseData sld = new SignedLicenseData();
		sld.signedString = signedString;
		sld.valid = false;
		
		if (null==signedString || null==rsaPublicKey) {
			throw new IllegalArgumentException("One of the arguments is null.");
		}

		// Removes everything except base64 characters and backslashes, such as '#' marks and line
		// breaks, before splitting on backslashes.
		signedString = sanitizeBase64(signedString);
		
		String[] parts = signedString.split("\\\\");
		if (parts.length!=3) {
			throw new IllegalArgumentException("signedString is not readable.");
		}
		byte[] version;
		byte[] payload;
		byte[] signature;
		try {
			BaseEncoding base64 = BaseEncoding.base64();
			version   = base64.decode(parts[0]);
			// An empty version part gives an invalid result without an exception, while bad base64
			// is rethrown as IllegalArgumentException.
			if (version.length==0) {
				return sld;
			}
			payload   = base64.decode(parts[1]);
			signature = base64.decode(parts[2]);
		} catch(IllegalArgumentException e) {
			IllegalArgumentException retVal = new IllegalArgumentException("signedString is not readable.");
			retVal.initCause(e);
			throw retVal;
		}
		
		// Only version byte 3, the value signPayload writes, is accepted.
		if ((int)version[0]!=3) {
			throw new IllegalArgumentException("signedString is not readable (version mismatch).");
		}
		
		try {
			Signature sig;
			Signature sig2 = null;
			
			sig = Signature.getInstance("SHA256withRSA");
			sig.initVerify(rsaPublicKey);
			sig.update(payload);
			
			// A signature that does not match gives an invalid result with a null payload rather
			// than an exception.
			if (!sig.verify(signature)) {
				return sld;
			}

			sld.payload      = new String(payload, "UTF-8");
			sld.valid        = true;
			return sld;
		} catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException | UnsupportedEncodingException e) {
			// Algorithm, key and encoding errors all surface as IllegalArgumentException with the
			// original cause attached, which is what LicenseLoader.verifyKey catches.
			IllegalArgumentException retVal = new IllegalArgumentException("signedString is not readable.");
			retVal.initCause(e);
			throw retVal;
		}
	}

	public static SignedLicenseData signPayload(String payload, PrivateKey rsaPrivateKey) {

		// Returns null if the payload cannot be encoded, an invalid instance with no signed string
		// if signing or base64 encoding fails, and a valid instance otherwise.
		SignedLicenseData sld = new SignedLicenseData();
		sld.payload = payload;
		sld.valid = false;
		
		int version = 3;
		
		byte[] versionBytes   = new byte[1];
		byte[] payloadBytes   = null;
		byte[] signatureBytes = null;
		
		versionBytes[0]=(byte)version;
		
		try {
			payloadBytes = payload.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
			Logger.error(e1,"Encoding failure");
			return null;
		}
		
		try {
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initSign(rsaPrivateKey);
			sig.update(payloadBytes);
			signatureBytes = sig.sign();
		} catch (NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
			Logger.error(e,"Encryption failure");
			return sld;
		}
		
		String sigversionB64=null;
		String payloadB64=null;
		String signatureB64=null;
		try {
			BaseEncoding base64 = BaseEncoding.base64();
			sigversionB64  = base64.encode(versionBytes);
			payloadB64     = base64.encode(payloadBytes);
			signatureB64   = base64.encode(signatureBytes);
		} catch(IllegalArgumentException e) {
			Logger.error(e,"Encryption failure");
			return sld;
		}
		
		// The format string puts one backslash between parts, and cleaning keeps backslashes, so
		// the result splits back into the three parts verifySignedString expects.
		sld.signedString = sanitizeBase64(
				String.format("%s\\%s\\%s", sigversionB64, payloadB64, signatureB64));
		sld.valid = true;
		
		return sld;
	}
	
	private static String extractPayloadSegment(String signedString) {
		String[] parts = signedString.split("#");
		String sanitisedString;
		//Proper key will be in the second-last segment.
		if (parts.length > 2) {
			sanitisedString = parts[parts.length-2];
		} //Slash-separated string will be right in the segment
		else if (parts.length == 2) {
			sanitisedString = parts[1];
		} //Solo segment can be sanitized as is.
		else {
			sanitisedString = signedString;
		}
		return sanitisedString;
	}


	private static String sanitizeBase64(String signedString) {
		return signedString.replaceAll("[^0-9a-zA-Z/=+\\\\]", "");
	}
}
