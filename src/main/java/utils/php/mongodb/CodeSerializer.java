/*
 * Emits BSON JavaScript code as a new Javascript(...) call with the quoted source on its own
 * indented line, and registers the class for a use line.
 */
package utils.php.mongodb;

import org.bson.types.Code;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class CodeSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	CodeSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		Code code = (Code) value;
		owner.addRequire("MongoDB\\BSON\\Javascript");
		// The outer indent and outdent pair brackets the whole call, so the indent level on return
		// equals the level on entry.
		indent();
		appendText(buffer, "new Javascript(");
		indent();
		owner.newLine(buffer);
		appendText(buffer, PhpTypeSerializers.phpQuote(code.getCode()));
		outdent();
		owner.newLine(buffer);
		appendText(buffer, ")");
		outdent();
	}

}
