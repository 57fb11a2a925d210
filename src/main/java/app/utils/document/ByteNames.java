package app.utils.document;

import org.bson.types.Binary;

/**
 * Names and reads the BSON binary subtypes.
 */
public final class ByteNames {

    private ByteNames() {
    }

    /** The subtype of a binary field's value: 0 for a plain byte[], the Binary's type otherwise. */
    public static byte getBinarySubType(DocumentField field) {
        Object value = field.getValue();
        // A plain byte[] value counts as subtype 0, and so does any other value.
        return value instanceof Binary ? ((Binary) value).getType() : 0;
    }

    /** The name of a binary subtype, e.g. 4 gives "UUID". */
    public static String nameOf(byte subType) {
        switch (subType) {
            case 0: return "Generic";
            case 1: return "Function";
            case 2: return "Binary (old)";
            case 3: return "UUID (old)";
            case 4: return "UUID";
            case 5: return "MD5";
            case 6: return "Encrypted";
            case 7: return "Compressed column";
            case 8: return "Sensitive";
            default:
                // byte is signed, so subtypes 0x80 to 0xFF arrive negative. Masking shows -128 as
                // "User defined (128)". Values 9 to 127 are Unknown.
                return (subType & 0x80) != 0 ? "User defined (" + (subType & 0xff) + ")" : "Unknown (" + subType + ")";
        }
    }
}
