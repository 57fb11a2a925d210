/*
 * Writes a list value as C# code that builds a BsonArray, with one chained .Add(...) call per
 * element on its own line. Each element is written by writeValue, so elements of any type the
 * registry supports can be nested. The shared CSharpBsonWriters collects the needed namespace and
 * provides line breaks and the line count.
 */
package t3.utils.f.bson;

import app.utils.FormatMode;
import t3.utils.y.bson.ValueList;
import t3.utils.y.bson.ContainerAdapter;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.codegen.CollectionSerializer;

class ArrayWriter extends CollectionSerializer {
	final CSharpBsonWriters serializer;

	public ArrayWriter(CSharpBsonWriters refSerializer,
                       WriterRegistry valueSerializer, ContainerAdapter containerAdapter)
	{
		super(refSerializer, valueSerializer, containerAdapter);
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		ValueList list = adaptContainer(value);
		serializer.addNamespace("MongoDB.Bson");
        // Two indentation levels are pushed only for a non-empty list, and both are popped at the
        // end, so an empty list writes just new BsonArray() and leaves the indent unchanged.
        if(list.getSize() > 0)
        	increaseIndent();
		append(sb, "new BsonArray()");
        if(list.getSize() > 0)
        	increaseIndent();
        for(Object item : list) {
        	serializer.newLine(sb);
			append(sb, ".Add(");
			// The line count taken before the element is what the check below compares against.
			int status = serializer.lineCount();
			writeValue(item, sb, mode);
			// a value that spanned several lines gets its closing parenthesis on a new line
			if(serializer.lineCount() > status)
				serializer.newLine(sb);
			append(sb, ")");
        }
        if(list.getSize() > 0) {
        	decreaseIndent();
        	decreaseIndent();
        }
	}
}
