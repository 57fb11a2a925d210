/*
 * Writes the shell call MaxKey() for any value, ignoring the format mode.
 */
package t3.utils.json.bson;

import app.utils.FormatMode;

class MaxKeyShellWriter extends ValueSerializer
{

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode frmtMode)
    {
        append(sb, "MaxKey()");
    }

}
