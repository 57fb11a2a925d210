/*
 * Writes the container registered with it, a Document in PhpTypeSerializers, as a multi-line PHP
 * short array. It gets the elements through asValueList and serializes each one through the
 * registry.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.codegen.CollectionSerializer;
import t3.utils.y.bson.ValueList;
import t3.utils.y.bson.ContainerAdapter;
import t3.utils.json.bson.WriterRegistry;

class ListSerializer
		extends CollectionSerializer {

	final PhpTypeSerializers owner;

	public ListSerializer(
			PhpTypeSerializers owner,
			WriterRegistry valueSerializer,
			ContainerAdapter containerAdapter) {
		super(owner, valueSerializer, containerAdapter);
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object listObject,
			StringBuilder buffer,
			FormatMode formatMode) {
		ValueList list = asValueList(listObject);
		appendText(buffer, "[");
		if (list.getSize() > 0) {
			indent();
			owner.newLine(buffer);
		}
		int count = 0;
		for (Object item : list) {
			serializeValue(item, buffer, formatMode);
			// Commas go only between elements, each followed by a line break; an empty container
			// prints [] with no indentation change.
			if (++count < list.getSize()) {
				appendText(buffer, ",");
				owner.newLine(buffer);
			}
		}
		if (list.getSize() > 0) {
			outdent();
			owner.newLine(buffer);
		}
		appendText(buffer, "]");
	}

}
