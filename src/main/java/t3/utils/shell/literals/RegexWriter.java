/*
 * Writes a java.util.regex Pattern or a BsonRegularExpression as a new BSONRegExp(...) shell
 * expression with a quoted pattern and optional quoted flags.
 */
package t3.utils.shell.literals;

import java.util.Arrays;
import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.pmw.tinylog.Logger;

import app.utils.FormatMode;
import app.utils.RegexFlags;
import t3.utils.json.bson.ValueSerializer;

/**
 * Provides serialization of various {@code org.bson.BsonType#RegularExpression} possible values
 */
class RegexWriter extends ValueSerializer {

  final ShellWriter context;

  RegexWriter (ShellWriter parent) {
    this.context = parent;
  }

  @Override
  public void write(Object value, StringBuilder writer, FormatMode mode) {

    final String pattern;
    final String flags;
    if (value instanceof Pattern) {
      Pattern pVal = (Pattern) value;
      pattern = pVal.pattern();
      // Pattern flags are turned into letters and sorted so the same flags always print in the
      // same order, e.g. letters m and i become im.
      char[] chars = RegexFlags.toFlagString(pVal.flags()).toCharArray();
      Arrays.sort(chars);
      flags = new String(chars);
    }
    else if (value instanceof BsonRegularExpression) {
      BsonRegularExpression bre = (BsonRegularExpression) value;
      pattern = bre.getPattern();
      flags = bre.getOptions();
    }
    else {
      // Any other value is only logged, and nothing is appended to the output.
      Logger.warn("Invalid Regex serialization: " + value);
      return;
    }
    context.writeType("BSONRegExp");
    // Empty flags drop the second argument, giving new BSONRegExp("^a") rather than new
    // BSONRegExp("^a", "i").
    append(writer, "new BSONRegExp(" + context.quote(pattern)
      + (flags.isEmpty() ? "" : (", " + context.quote(flags))) + ")");
  }
}
