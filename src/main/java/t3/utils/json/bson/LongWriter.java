/*
 * Writes a Long in extended JSON as { "$numberLong" : "n" }, with the digits quoted as a string.
 */
package t3.utils.json.bson;

import app.utils.FormatMode;

class LongWriter extends ValueSerializer
{

    @Override
    public void write(Object value, StringBuilder sb, FormatMode frmtMode)
    {
        append(sb, "{ \"$numberLong\" : \"");
        append(sb, value.toString());
        append(sb, "\" }");
    }
}
