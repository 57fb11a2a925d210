/*
 * Turns a pasted key into a license in three calls: setLicenseKey extracts and cleans the key
 * text, verifyKey checks its signature against an RSA public key and keeps the result, and
 * createLicense parses the verified payload into a LegacyLicense. Malformed keys are logged and
 * reported as false rather than thrown.
 */
package t3.common.license;

import java.security.PublicKey;

import org.pmw.tinylog.Logger;

public class LicenseLoader {
	private String licenseKey = null;
	private SignedLicenseData signedLicense;
	
	public void setLicenseKey(String licenseKey) {
		this.licenseKey = LicenseTextFormatter.extractLicenseKey(licenseKey);
	}
	
	public boolean verifyKey(PublicKey rsaPublicKey) {
		
		if (null==licenseKey || null==rsaPublicKey) {
			return false;
		}
		
		try {
			signedLicense = SignedLicenseData.verifySignedString(licenseKey,rsaPublicKey);
		} catch(IllegalArgumentException e) {
			Logger.error(e,"License key verification failed");
			return false;
		}
		return signedLicense.isValid();
	}
	
	public boolean isValid() {
		if (null==signedLicense) {
			return false;
		}
		
		return signedLicense.isValid();
	}
	
	public String getSignedText() {
		if (null==signedLicense || !signedLicense.isValid()) {
			return null;
		}
		
		return signedLicense.getPayload();
	}
	
	public LegacyLicense createLicense(TableColumn keySource) {
		LegacyLicense license = LegacyLicense.parseLicense(keySource, getSignedText());
		if (null==license) {
			return null;
		}
		// Stores the cleaned key, not the payload, so the fingerprint covers the signed text.
		license.setLicenseText(licenseKey);
		return license;
	}
}
