/*
 * Writes one map entry as a PHP key-value pair, 'key' => value. The key is quoted with phpQuote,
 * and the value is passed back to the registry so nested values get their own writer.
 */
package utils.php.mongodb;

import java.util.Map;

import app.utils.FormatMode;
import t3.utils.codegen.ReferenceSerializer;
import t3.utils.json.bson.WriterRegistry;

class EntrySerializer
		extends ReferenceSerializer {

	final PhpTypeSerializers owner;

	public EntrySerializer(
			PhpTypeSerializers owner,
			WriterRegistry valueSerializer) {
		super(owner, valueSerializer);
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object entryObject,
			StringBuilder buffer,
			FormatMode formatMode) {
		// The cast is unchecked: keys are taken to be Strings, which phpQuote requires.
		Map.Entry<String,Object> entry = (Map.Entry<String,Object>) entryObject;
		appendText(buffer, PhpTypeSerializers.phpQuote(entry.getKey()));
		appendText(buffer, " => ");
		serializeValue(entry.getValue(), buffer, formatMode);
	}

}
