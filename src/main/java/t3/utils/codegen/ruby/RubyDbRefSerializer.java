/*
 * Turns a DBRef or a BsonDbPointer into a Document with $ref, $id and, when known, $db keys. That
 * document is written through the converter, so a reference comes out in whatever form the
 * converter uses for documents.
 */
package t3.utils.codegen.ruby;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.codegen.ReferenceSerializer;
import t3.utils.json.bson.WriterRegistry;

class RubyDbRefSerializer extends ReferenceSerializer
{
	final RubyConverter context;

	public RubyDbRefSerializer(RubyConverter serializer, WriterRegistry container)
	{
		super(serializer, container);
		this.context = serializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode)
	{
		String db = null;
		String collname = null;
		Object id = null;

		if (value instanceof DBRef)
		{
			DBRef ref = (DBRef)value;
			collname = ref.getCollectionName();
			id = ref.getId();
			db = ref.getDatabaseName();
		}
		else if (value instanceof BsonDbPointer)
		{
			BsonDbPointer ptr = (BsonDbPointer)value;
			String namespace = ptr.getNamespace();
			// The namespace is split at its first dot, so "shop.orders.archive" gives db "shop"
			// and collection "orders.archive". A namespace with no dot leaves db null.
			if (namespace.contains("."))
			{
				db = namespace.substring(0, namespace.indexOf('.'));
				collname = namespace.substring(namespace.indexOf('.') + 1);
			}
			else
			{
				collname = namespace;
			}
			id = ptr.getId();
		}
		else
		{
			Logger.warn("Invalid DBRef serialization: " + value);
			return;
		}

		Document doc = new Document().append("$ref", collname).append("$id", id);

		// $db is left out when the DBRef carries no database name or the pointer namespace has no
		// dot.
		if (db != null)
		{
			doc.append("$db", db);
		}

		this.writeValue(doc, sb, mode);
	}
}
