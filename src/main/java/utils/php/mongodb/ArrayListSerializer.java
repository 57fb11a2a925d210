/*
 * Writes a Java list as a PHP short array literal, one element per line, passing each element back
 * to the owner's registry through serializeValue and putting commas between them.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.codegen.CollectionSerializer;
import t3.utils.y.bson.ValueList;
import t3.utils.y.bson.ContainerAdapter;
import t3.utils.json.bson.WriterRegistry;

class ArrayListSerializer
		extends CollectionSerializer {

	final PhpTypeSerializers owner;

	public ArrayListSerializer(
			PhpTypeSerializers owner,
			WriterRegistry valueSerializer,
			ContainerAdapter containerAdapter) {
		super(owner, valueSerializer, containerAdapter);
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object arrayListObject,
			StringBuilder buffer,
			FormatMode formatMode) {
		ValueList list = asValueList(arrayListObject);
		appendText(buffer, "[");
		if (list.getSize() > 0) {
			indent();
			owner.newLine(buffer);
		}
		int count = 0;
		for (Object item : list) {
			serializeValue(item, buffer, formatMode);
			// The comma goes only between elements: with three items it follows the first and
			// second but not the last. An empty list prints just [] with no indent change or line
			// break.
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
