/*
 * Writes a Date as C# that rebuilds it at run time. The date is formatted with the shared
 * DATE_FORMAT and quoted, then passed to DateTime.ParseExact with a fixed pattern and the
 * invariant culture, and the result is wrapped in BsonDateTime.
 */
package t3.utils.f.bson;

import java.util.Date;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class DateWriter extends ValueSerializer {
	final CSharpBsonWriters serializer;

	DateWriter(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		Date date = (Date)value;
		// Three namespaces are needed because the emitted code uses BsonDateTime, DateTime and
		// CultureInfo.
		serializer.addNamespace("MongoDB.Bson");
		serializer.addNamespace("System");
		serializer.addNamespace("System.Globalization");
		append(sb, "new BsonDateTime(DateTime.ParseExact(" +
						serializer.quote(CSharpBsonWriters.DATE_FORMAT.format(date)) +
						", \"yyyy-MM-dd HH:mm:ss.fffzzz\", CultureInfo.InvariantCulture))");
	}
}
