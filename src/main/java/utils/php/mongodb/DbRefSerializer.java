/*
 * Rewrites a DBRef or a BsonDbPointer as a plain document with $db, $ref and $id keys and
 * serializes it through the registry, where Document is registered to print as a PHP array.
 */
package utils.php.mongodb;

import com.mongodb.DBRef;

import org.bson.BsonDbPointer;
import org.bson.Document;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import t3.utils.codegen.ReferenceSerializer;
import t3.utils.json.bson.WriterRegistry;

class DbRefSerializer
		extends ReferenceSerializer {

	final PhpTypeSerializers owner;

	public DbRefSerializer(
			PhpTypeSerializers owner,
			WriterRegistry valueSerializer) {
		super(owner, valueSerializer);
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object refObject,
			StringBuilder buffer,
			FormatMode formatMode) {
		Object id;
		String collection;
		String database = null;
		if (refObject instanceof DBRef) {
			DBRef ref = (DBRef) refObject;
			collection = ref.getCollectionName();
			id = ref.getId();
			database = ref.getDatabaseName();
		} else if (refObject instanceof BsonDbPointer) {
			BsonDbPointer ref = (BsonDbPointer) refObject;
			String nameSpace = ref.getNamespace();
			// Only the first dot splits the namespace: 'shop.orders.v2' gives database 'shop' and
			// collection 'orders.v2'. Without a dot, database stays null.
			if (nameSpace.contains(".")) {
				database = nameSpace.substring(0, nameSpace.indexOf('.'));
				collection = nameSpace.substring(nameSpace.indexOf('.') + 1);
			} else {
				collection = nameSpace;
			}
			id = ref.getId();
		} else {
			Logger.warn("Invalid DBRef serialization: " + refObject);
			return;
		}
		// $db is appended even when it is null, so it is written as a null value rather than left
		// out.
		Document refDocument =
				new Document()
				.append("$db", database)
				.append("$ref", collection)
				.append("$id", id);
		serializeValue(refDocument, buffer, formatMode);
	}

}
