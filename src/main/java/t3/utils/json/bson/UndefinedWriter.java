package t3.utils.json.bson;

import app.utils.FormatMode;

// Extended JSON form of an undefined value
class UndefinedWriter extends ValueSerializer
{

    /**
     * The value is ignored; the output is always this constant.
     */
    @Override
    public void write(Object instance, StringBuilder sb, FormatMode frmtMode)
    {
        append(sb, "{ \"$undefined\" : true }");
    }

}
