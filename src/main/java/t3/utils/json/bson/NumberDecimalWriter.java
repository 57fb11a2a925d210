package t3.utils.json.bson;

import app.utils.FormatMode;

/**
 * Shell form of a 128-bit decimal: NumberDecimal("1.5").
 */
class NumberDecimalWriter extends ValueSerializer {

    @Override
    public void write(Object value, StringBuilder sb, FormatMode mode) {
        append(sb, "NumberDecimal(\"" + value + "\")");
    }
}
