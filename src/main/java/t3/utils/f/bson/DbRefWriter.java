/*
 * Writes a database reference as C# that builds a BsonDocument with $db (when known), $ref and $id
 * entries, each on its own .Add line. It accepts a driver DBRef or a BsonDbPointer; any other
 * value only logs a warning and writes nothing. The id goes through writeValue, so it can be any
 * supported value, including one that spans several lines.
 */
package t3.utils.f.bson;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.json.bson.WriterRegistry;

class DbRefWriter extends t3.utils.codegen.ReferenceSerializer {
	final CSharpBsonWriters serializer;

	public DbRefWriter(CSharpBsonWriters refSerializer, WriterRegistry valueSerializer)
	{
		super(refSerializer, valueSerializer);
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		String ref;
		Object id;
		String db = null;
		if(value instanceof DBRef) {
			DBRef rc = (DBRef)value;
			ref = rc.getCollectionName();
			id = rc.getId();
			db = rc.getDatabaseName();
		} else if(value instanceof BsonDbPointer) {
			BsonDbPointer rc = (BsonDbPointer)value;
			String ns = rc.getNamespace();
			// namespace is "database.collection"
			if(ns.contains(".")) {
				// The split is at the first dot. For example, "shop.orders.v2" gives db "shop" and
				// ref "orders.v2". A namespace with no dot leaves db null, so no $db line is
				// written.
				db = ns.substring(0, ns.indexOf('.'));
				ref = ns.substring(ns.indexOf('.') + 1);
			} else {
				ref = ns;
			}
			id = rc.getId();
		} else {
			Logger.warn("Invalid DBRef serialization: " + value);
			return;
		}
		serializer.addNamespace("MongoDB.Bson");
		// Indentation is always pushed twice here, because the document always has at least the
		// $ref and $id lines.
		increaseIndent();
		append(sb, "new BsonDocument()");
		increaseIndent();
		if(db != null) {
			serializer.newLine(sb);
			append(sb, ".Add(\"$db\", " + serializer.quote(db) + ")");
		}
		serializer.newLine(sb);
		append(sb, ".Add(\"$ref\", " + serializer.quote(ref) + ")");
		serializer.newLine(sb);
		append(sb, ".Add(\"$id\", ");
		int status = serializer.lineCount();
		writeValue(id, sb, mode);
		// An id that spanned several lines gets its closing parenthesis on a new line.
		if(serializer.lineCount() > status)
			serializer.newLine(sb);
		append(sb, ")");
		decreaseIndent();
		decreaseIndent();
	}
}
