/*
 * Turns a Decimal128 into text through its double value and the NumberFormatter. Any other value
 * is written with toString.
 */
package t3.utils.json.bson;

import org.bson.types.Decimal128;

import app.utils.FormatMode;

// 128 bit decimals are written through their double value, formatted like doubles
class DecimalWriter extends ValueSerializer
{

    private NumberFormatter numberFormatter = new NumberFormatter();
    
    public DecimalWriter()
    {
    }

    @Override
    public void write(Object value, StringBuilder sb, FormatMode frmtMode)
    {
        // Only Decimal128 goes through the formatter; other values skip it.
        if (value instanceof Decimal128)
        {
            String decValString = String.valueOf(Decimal128.class.cast(value).doubleValue());
            
            c(sb, numberFormatter.format(decValString));
        }
        else c(sb, value.toString());
    }

    /**
     * c only appends the given text to the builder.
     */
    private void c(StringBuilder sb, String text)
    {
        append(sb, text);
    }

}
