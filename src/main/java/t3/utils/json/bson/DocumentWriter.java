/*
 * Writes a Document2 on a single line as { field, field }, handing each field to the registry.
 */
package t3.utils.json.bson;

import app.utils.FormatMode;
import app.utils.document.Document2;
import app.utils.document.DocumentField;

class DocumentWriter extends ContainerWriter
{

    DocumentWriter(WriterRegistry c)
    {
        super(c);
    }

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode frmtMode)
    {
        Document2 theDoc = (Document2) instance;
        // The caller's frmtMode is ignored; every field gets NONE, whatever mode the document
        // itself was written with.
        FormatMode cloneMode = FormatMode.NONE;
        
        append(sb, "{ ");
        
        int count = 0;
        
        // Fields are written in the order getFields returns them, with ", " before every field
        // after the first.
        for (DocumentField dF : theDoc.getFields())
        {
            // Comma separated items
            if (count > 0)
            {
                append(sb, ", ");
            }
            // Fields are written inline, without any formatting mode
            serializer.write(dF, sb, cloneMode);
            count ++;
        }
        
        // An empty document comes out as "{  }" with two spaces, since each delimiter carries its
        // own space.
        append(sb, " }");    
    }
    
}
