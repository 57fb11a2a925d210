/*
 * Writes an ObjectId in shell form as ObjectId("..."), using the id's toString text. The BSON
 * library gives that text as 24 hex characters.
 */
package t3.utils.json.bson;

import org.bson.types.ObjectId;

import app.utils.FormatMode;

public class ObjectIdWriter extends ValueSerializer
{

    @Override
    public void write(Object value, StringBuilder sb, FormatMode frmtMode)
    {
        ObjectId idVal = (ObjectId) value;
        append(sb, "ObjectId(\"");
        append(sb, idVal.toString());
        append(sb, "\")");
    }
    
}
