/*
 * Writes a list as a bracketed array, one element per indented line, separated by commas. Each
 * element goes back through the registry, so nested values use their own writers.
 */
package t3.utils.json.bson;

import java.util.ArrayList;

import app.utils.FormatMode;

class ListWriter extends ContainerWriter
{

    ListWriter(WriterRegistry c)
    {
        super(c);
    }

    @Override
    public void write(Object instance, StringBuilder sb, FormatMode frmtMode)
    {
        int count = 0;
        // The cast requires an ArrayList; any other List implementation fails here with a
        // ClassCastException.
        ArrayList<?> theList = (ArrayList<?>) instance;

        // Start of array
        append(sb, "[");
        newLine(sb);
        // Indent
        increaseIndent();
        // One item per line
        for (Object obj : theList)
        {
            // Comma separated items
            if (count > 0)
            {
                append(sb, ",");
                newLine(sb);
            }

            indent(sb);
            // Each element receives the caller's frmtMode, unlike DocumentWriter, which forces
            // NONE on its fields.
            serializer.write(obj, sb, frmtMode);
            count++;
        }
        // An empty list still gets both newLine calls, so "[" and "]" are separated only by line
        // breaks.
        newLine(sb);
        // Remove indent
        decreaseIndent();
        indent(sb);
        // End of array
        append(sb, "]");
    }
    
}
