/*
 * Writes a code-with-scope value of either BSON class as a multi-line CodeWScope( code, scope )
 * call. The scope document is written through the shared registry. The code sits on an indented
 * line, and the closing parenthesis returns to the outer indent.
 */
package t3.utils.json.bson;

import org.bson.Document;
import org.bson.types.CodeWScope;
import org.bson.types.CodeWithScope;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;

// Both code-with-scope types are written in the same CodeWScope(...) form
class CodeWScopeWriter extends ContainerWriter
{

    CodeWScopeWriter(WriterRegistry c)
    {
        super(c);
    }

    @Override
    public void write(Object val, StringBuilder sb, FormatMode frmtMode)
    {
        String theCode = null;
        Document theScope = null;

        if (val instanceof CodeWScope)
        {
            CodeWScope theVal = (CodeWScope) val;
            theCode = theVal.getCode();
            // The older class keeps its scope as a BSON object, so its map is copied into a
            // Document. Both branches then pass the same type to the registry.
            theScope = new Document(theVal.getScope().toMap());
        }
        else if (val instanceof CodeWithScope)
        {
            CodeWithScope theVal = (CodeWithScope) val;
            theCode = theVal.getCode();
            theScope = theVal.getScope();
        }
        else
        {
            Logger.warn("Invalid CodeWScope serialization: " + val);
            // Any other value is logged and produces no output, leaving the builder unchanged.
            return;
        }

        // beginNested and endNested bracket the whole call, and the one increaseIndent is matched
        // by a decreaseIndent before endNested. This leaves the indent level as the caller had it.
        beginNested();
        append(sb, "CodeWScope(");
        newLine(sb);
        increaseIndent();
        indent(sb);
        // The code text is appended as is, with no quotes or escaping around it.
        append(sb, theCode);
        append(sb, ", ");        
        // Output whatever we've got for scope
        serializer.write(theScope, sb, frmtMode);
        newLine(sb);
        decreaseIndent();
        indent(sb);
        append(sb, ")");
        endNested();
    }

}
