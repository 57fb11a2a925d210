/*
 * Writes a Double as Python source: NaN and infinities become float("...") calls because Python
 * has no literal for them, and other values use Java's decimal text.
 */
package t3.utils.codegen.python;

import app.utils.FormatMode;
import t3.utils.json.bson.ValueSerializer;

class DoubleSerializer extends ValueSerializer {
  final PythonConverter converter;

  DoubleSerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    Double d = (Double) o;

    // In sort clauses the value is truncated to an int, so -1.0 prints as -1.
    if (mode == FormatMode.SORT_CLAUSE) {
      append(b, String.format("%d", d.intValue()));
    } else if (d.isNaN()) {
      append(b, "float(\"nan\")");
    } else if (d.isInfinite()) {
      append(b, "float(\"" + (d > 0 ? "inf" : "-inf") + "\")");
    } else {
      append(b, d.toString());
    }
  }
}
