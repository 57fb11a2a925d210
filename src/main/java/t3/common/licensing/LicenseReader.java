package t3.common.licensing;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.EnumSet;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import app.utils.Edition;
import t3.common.core.Licenses;
import t3.common.license.SignedLicenseData;
import t3.common.license.perpetual.PerpetualLicense;
import t3.common.licensing.types.SubscriptionLicense;

/**
 * Reads the licence file and turns its signed key into a licence. A key counts only when its RSA
 * signature verifies against the vendor's public key, the resource {@value #PUBLIC_KEY_RESOURCE};
 * without that key, or with a key that fails, there is no licence.
 */
public class LicenseReader {

    public static final String PUBLIC_KEY_RESOURCE = "/t3/common/licensing/license-public-key.pem";

    private final Path licenseFile;
    private final PublicKey publicKey;

    public LicenseReader() {
        this(Licenses.getLicenseFile(), loadPublicKey());
    }

    public LicenseReader(Path licenseFile, PublicKey publicKey) {
        this.licenseFile = licenseFile;
        this.publicKey = publicKey;
    }

    /**
     * The licence in the licence file, or null when there is no file or its key does not verify.
     */
    public License readLicense() {
        if (licenseFile == null || !Files.isRegularFile(licenseFile)) {
            return null;
        }
        try {
            return parse(Files.readString(licenseFile, StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.error(e, "Could not read the license file {}", licenseFile);
            return null;
        }
    }

    /**
     * The licence a signed key stands for, or null when the key is blank, unreadable or its
     * signature does not verify.
     */
    public License parse(String keyText) {
        if (StringUtils.isBlank(keyText)) {
            return null;
        }
        if (publicKey == null) {
            Logger.warn("No license verification key present; the license key cannot be verified");
            return null;
        }
        SignedLicenseData data;
        try {
            data = SignedLicenseData.verifySignedString(keyText, publicKey);
        } catch (IllegalArgumentException e) {
            Logger.warn(e, "License key verification failed");
            return null;
        }
        if (!data.isValid()) {
            Logger.warn("License key signature does not verify");
            return null;
        }
        return fromPayload(data.getPayload());
    }

    /**
     * Reads the legacy key layouts: "v1|bits|users|subscribed|createdAt|start|expiry|notes|name|
     * company|_" and the unprefixed "bits|0|users|subscribed|name|company|start|expiry|stamp".
     */
    static License fromPayload(String payload) {
        String[] fields = payload.split("\\|");
        int bitsField;
        int expiryField;
        if (fields.length == 11 && "v1".equals(fields[0])) {
            bitsField = 1;
            expiryField = 6;
        } else if (fields.length == 9) {
            bitsField = 0;
            expiryField = 7;
        } else {
            Logger.warn("Unknown license key layout");
            return null;
        }
        LocalDate expiry;
        try {
            expiry = LocalDate.parse(fields[expiryField], DateTimeFormatter.ofPattern("dd.MM.yyyy"));
        } catch (DateTimeParseException e) {
            Logger.warn(e, "License key holds no readable expiry date");
            return null;
        }
        EnumSet<Edition> editions = parseEditions(fields[bitsField]);
        return "true".equals(fields[3]) ? new SubscriptionLicense(editions, expiry) : new PerpetualLicense(editions, expiry);
    }

    /**
     * Each decimal digit of the edition bits selects an edition: 2 Basic; 1, 3 and 7 Pro; 5
     * Ultimate; 8 Professional; other digits none.
     */
    static EnumSet<Edition> parseEditions(String bits) {
        EnumSet<Edition> editions = EnumSet.noneOf(Edition.class);
        for (char digit : bits.toCharArray()) {
            switch (digit) {
                case '2':
                    editions.add(Edition.CORE);
                    break;
                case '1':
                case '3':
                case '7':
                    editions.add(Edition.PRO);
                    break;
                case '5':
                    editions.add(Edition.ENTERPRISE);
                    break;
                case '8':
                    editions.add(Edition.PROFESSIONAL);
                    break;
                default:
            }
        }
        return editions;
    }

    /**
     * The vendor's public key from the classpath, or null when it is not shipped.
     */
    static PublicKey loadPublicKey() {
        try (InputStream in = LicenseReader.class.getResourceAsStream(PUBLIC_KEY_RESOURCE)) {
            if (in == null) {
                return null;
            }
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII)
                    .replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            Logger.error(e, "Could not load the license verification key");
            return null;
        }
    }
}
