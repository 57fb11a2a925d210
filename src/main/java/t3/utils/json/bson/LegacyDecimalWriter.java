package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Legacy shell form of a 128-bit decimal, under the type's own name: Decimal128("1.5").
 */
class LegacyDecimalWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "Decimal128(\"" + value + "\")");
    }
}
