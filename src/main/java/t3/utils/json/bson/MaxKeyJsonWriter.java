/*
 * Writes the fixed extended JSON text { "$maxKey" : 1 } for any value, ignoring the format mode.
 */
package t3.utils.json.bson;

import app.utils.FormatMode;

class MaxKeyJsonWriter extends ValueSerializer
{

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode frmtMode)
    {
        c(sb);
    }

    private void c(StringBuilder sb)
    {
        append(sb, "{ \"$maxKey\" : 1 }");
    }

}
