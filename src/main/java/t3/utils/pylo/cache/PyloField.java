package t3.utils.pylo.cache;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import t3.utils.ai.MasterKeyStore;
import app.utils.document.FieldType;

/**
 * PyloField describes a single entry in the PYLO registry
 */
public class PyloField {
    private String fieldName;
    private String fieldValue;
    private FieldType fieldType;
    private Instant lastModified;
    private Map sqlIds;
    private boolean encrypted; //false if decryption failed on load

    /**
     * Create a new PYLO registry entry
     * @param fieldName: field name
     * @param fieldValue: string representation of the field
     * @param fieldType: field type
     * @param sqlIds: SQL ids
     */
    public PyloField(String fieldName, String fieldValue, FieldType fieldType, Map sqlIds) {
        // New entries are stamped with the current time and marked for encrypted storage.
        this(fieldName, fieldValue, fieldType, Instant.now(), sqlIds, true);
    }

    /**
     * private constructor, with lastModified
     * @param lastModified: timestamp of the entry
     * @param sqlIds: SQL ids
     * @param encrypted: whether the value is stored encrypted
     */
    private PyloField(String fieldName, String fieldValue, FieldType fieldType, Instant lastModified, Map sqlIds, boolean encrypted) {
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
        this.fieldType = fieldType;
        this.lastModified = lastModified;
        this.sqlIds = sqlIds;
        this.encrypted = encrypted;
    }

    // convenience getters
    public String getFieldName() {
        return fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public FieldType getFieldType() {
        return fieldType;
    }

    public Instant getLastModified() {
        return lastModified;
    }

    public Map getSqlIds() { return sqlIds; }

    public boolean isEncrypted() { return encrypted; }

    /**
     * Returns map representation of this PyloField
     */
    public Map toMap() {
        final Map map = new HashMap();
        // A fresh random 16-byte IV is made on every call, so saving the same value twice gives
        // different bytes. The IV is stored under "iv" so fromMap can decrypt.
        final SecureRandom secureRandom = new SecureRandom();
        final byte[] iv = new byte[16];
        secureRandom.nextBytes(iv);
        map.put("pyloFieldName", this.fieldName);

        // Entries whose decryption failed on load are written as the bytes of their current text
        // in ISO-8859-1, which gives back the bytes they were loaded from. They are not encrypted again.
        if (encrypted) {
            map.put("pyloFieldValue",
                    MasterKeyStore.getInstance().encrypt(this.fieldValue.toCharArray(), iv));
        } else {
            map.put("pyloFieldValue", this.fieldValue.getBytes(StandardCharsets.ISO_8859_1));
        }

        map.put("pyloFieldType", this.fieldType.getMongoTypeId());
        map.put("lastModified", this.lastModified.toString());
        map.put("iv", iv);
        map.put("sqlIds", this.sqlIds);

        return map;
    }

    /**
     * Expects the keys written by toMap. lastModified must be ISO-8601 text as produced by
     * Instant.toString, or Instant.parse throws.
     */
    public static PyloField fromMap(Map inMap) {
        final byte[] iv = (byte[]) inMap.get("iv");
        final byte[] encrypted = (byte[]) inMap.get("pyloFieldValue");

        final char[] decrypted = MasterKeyStore.getInstance().decrypt(encrypted, iv);
        final String fieldName = (String) inMap.get("pyloFieldName");
        final FieldType type = FieldType.fromMongoTypeId((Integer) inMap.get("pyloFieldType"));
        final Instant lastModified = Instant.parse((String)inMap.get("lastModified"));
        final Map sqlIds = (Map) inMap.get("sqlIds");

        // When decrypt returns null, the stored bytes are kept as ISO-8859-1 text, one char per
        // byte, and the entry is marked unencrypted.
        if (decrypted == null) {
            return new PyloField(fieldName, new String(encrypted, StandardCharsets.ISO_8859_1), type, lastModified, sqlIds, false);
        } else {
            return new PyloField(fieldName, String.valueOf(decrypted), type, lastModified, sqlIds, true);
        }
    }

    /**
     * Short English date-time in the JVM's default zone, followed by '. "name" : value'.
     */
    public String toDisplayString() {
        DateTimeFormatter formatter = DateTimeFormatter
                .ofLocalizedDateTime(FormatStyle.SHORT)
                .withLocale(Locale.ENGLISH);

        return formatter.format(this.lastModified
                        .atZone(ZoneId.systemDefault()))
                + ". \""
                + this.fieldName
                + "\" : "
                + this.fieldValue;
    }

    @Override
    public String toString() {
        return "field name: " + this.fieldName + "; "
                + "field value: " + this.fieldValue + "; "
                + "last modified: " + this.lastModified;
    }

    /**
     * sqlIds and the encrypted flag are not compared. push relies on this equality to skip
     * recording an unchanged entry twice.
     */
    @Override
    public boolean equals(Object other) {
        if (other instanceof PyloField) {
            PyloField pyloField = (PyloField) other;
            return Objects.equals(fieldName, pyloField.fieldName)
                    && Objects.equals(fieldValue, pyloField.fieldValue)
                    && Objects.equals(fieldType, pyloField.fieldType)
                    && Objects.equals(lastModified, pyloField.lastModified);
        } else {
            return false;
        }
    }
}
