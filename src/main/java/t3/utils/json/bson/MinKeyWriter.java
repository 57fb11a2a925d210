/*
 * Writes the bare word MinKey, with no parentheses, for any value passed in.
 */
package t3.utils.json.bson;

import app.utils.FormatMode;

class MinKeyWriter extends ValueSerializer
{

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode frmtMode)
    {
        append(sb, "MinKey");
    }

}
