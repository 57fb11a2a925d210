/*
 * Writes a Code value as Code("...") with the code text copied unchanged between the quotes.
 * Quotes inside the code are not escaped.
 */
package t3.utils.json.bson;

import org.bson.types.Code;

import app.utils.FormatMode;

class CodeWriter extends ValueSerializer
{
    
    @Override
    public void write(Object val, StringBuilder sb, FormatMode frmtMode)
    {
        Code theCode = (Code) val;
        append(sb, "Code(\"");
        append(sb, theCode.getCode());
        append(sb, "\")");
    }
    
}
