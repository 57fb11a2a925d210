/*
 * Writes an Integer as its plain decimal text, for example 42 or -7, with no Bson wrapper, so no
 * namespace is recorded.
 */
package t3.utils.f.bson;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class Int32Writer extends ValueSerializer {
	final CSharpBsonWriters serializer;

	Int32Writer(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		append(sb, ((Integer)value).toString());
	}
}
