/*
 * Writes a Double as a PHP float. NaN and the infinities map to the PHP constants NAN, INF and
 * -INF, because Double.toString would print NaN or Infinity.
 */
package utils.php.mongodb;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class DoubleSerializer
		extends ValueSerializer {

	final PhpTypeSerializers owner;

	DoubleSerializer(
			PhpTypeSerializers owner) {
		this.owner = owner;
	}

	@Override
	public void serialize(
			Object value,
			StringBuilder buffer,
			FormatMode formatMode) {
		Double doubleValue = (Double) value;
		if (doubleValue.isNaN()) {
			appendText(buffer, "NAN");
		} else if (doubleValue.isInfinite()) {
			appendText(buffer,
					doubleValue > 0
					? "INF"
					: "-INF");
		} else {
			// Finite values use Java's toString, so 2.5 prints 2.5 and 1e20 prints 1.0E20.
			appendText(buffer, doubleValue.toString());
		}
	}

}
