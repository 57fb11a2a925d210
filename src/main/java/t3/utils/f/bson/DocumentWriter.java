/*
 * Writes a document value as C# that builds a BsonDocument, with one chained .Add(...) call per
 * item that the container adapter yields, each item on its own line. Items are written by
 * writeValue. The shared CSharpBsonWriters records the namespace and provides line breaks and the
 * line count.
 */
package t3.utils.f.bson;

import app.utils.FormatMode;
import t3.utils.y.bson.ValueList;
import t3.utils.y.bson.ContainerAdapter;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.codegen.CollectionSerializer;

class DocumentWriter extends CollectionSerializer {
	final CSharpBsonWriters serializer;

	public DocumentWriter(CSharpBsonWriters refSerializer, WriterRegistry valueSerializer, ContainerAdapter containerAdapter)
	{
		super(refSerializer, valueSerializer, containerAdapter);
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		ValueList list = adaptContainer(value);
		serializer.addNamespace("MongoDB.Bson");
        // Two indentation levels are pushed only when there are items, and both are popped at the
        // end, so an empty document writes just new BsonDocument() and leaves the indent
        // unchanged.
        if(list.getSize() > 0)
        	increaseIndent();
		append(sb, "new BsonDocument()");
        if(list.getSize() > 0)
        	increaseIndent();
        for(Object item : list) {
        	serializer.newLine(sb);
			append(sb, ".Add(");
			// The line count taken before the item is what the check below compares against.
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
