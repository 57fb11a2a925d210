/*
 * Writes a regular expression as a Python Regex(pattern[, options]) call, taking either a Java
 * Pattern or a BSON regular expression. For a Pattern, the option letters come from its flag bits
 * and are sorted, so equal flag sets always print the same letters.
 */
package t3.utils.codegen.python;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import app.utils.RegexFlags;
import t3.utils.json.bson.ValueSerializer;

class RegexSerializer extends ValueSerializer {
  final PythonConverter converter;

  RegexSerializer(PythonConverter converter) {
    this.converter = converter;
  }

  @Override
  public void write(Object o, StringBuilder b, FormatMode mode) {
    String pat, opt;
    if (o instanceof Pattern) {
      Pattern p = (Pattern) o;
      pat = p.pattern();
      int fl = p.flags();
      char[] ca = RegexFlags.toLetters(fl).toCharArray();
      Arrays.sort(ca);
      opt = new String(ca);
    } else if (o instanceof BsonRegularExpression) {
      BsonRegularExpression r = (BsonRegularExpression) o;
      pat = r.getPattern();
      opt = r.getOptions();
    } else {
      Logger.warn("Invalid Regex serialization: " + o);
      return;
    }
    converter.addImport("bson.regex.Regex");
    // The options argument is left out when there are no option letters, which gives just
    // Regex(pattern).
    append(b, "Regex(" + converter.toPythonString(pat) + (opt.isEmpty() ? "" : (", " + converter.toPythonStringLiteral(opt))) + ")");
  }
}
