/*
 * Writes a Double as a bare C# numeric literal from Java's toString, for example 2.5 gives 2.5.
 * NaN and the two infinities are mapped to the matching Double constants, because Java's text for
 * them is not a C# literal.
 */
package t3.utils.f.bson;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class DoubleWriter extends ValueSerializer {
	final CSharpBsonWriters serializer;

	DoubleWriter(CSharpBsonWriters refSerializer) {
		this.serializer = refSerializer;
	}

	@Override
	public void serialize(Object value, StringBuilder sb, FormatMode mode) {
		Double dval = (Double)value;
		if(dval.isNaN())
			append(sb, "Double.NaN");
		else if(dval.isInfinite())
			append(sb, dval > 0 ? "Double.PositiveInfinity" : "Double.NegativeInfinity");
		else
			append(sb, dval.toString());
	}
}
