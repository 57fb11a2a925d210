/*
 * Renders MapReduce options as shell script text. The output has a header line, then one quoted
 * string var for each non-null variable, then a db.runCommand call whose map, reduce, finalize and
 * scope fields name vars declared just before it. The output action decides which out-related
 * variables are dropped. Lines end with the platform's line separator.
 */
package t3.utils.mapreduce;

import com.google.common.base.Strings;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.apache.commons.lang3.StringEscapeUtils;
import org.bson.Document;

import app.utils.AppInfo;
import app.utils.FieldLookup;

public class MapReduceScriptBuilder {

  protected static final String INDENT = "    ";

  protected final String NEWLINE;

  final MapReduceCommandParser valueFormatter;

  public MapReduceScriptBuilder(MapReduceCommandParser valueFormatter) {
    this.valueFormatter = valueFormatter;
    NEWLINE = System.getProperty("line.separator");
  }

  public String buildScript(Map options, Map variables) {
    StringBuilder resultBuilder = new StringBuilder(
      "// *** Example Corp, " + AppInfo.getAppName() + ": MapReduce Job ****").append(NEWLINE)
        .append(NEWLINE);

    // Inline output has no target collection, so out, sharded and nonAtomic are dropped; replace
    // keeps out and sharded but drops nonAtomic. The caller's variables map is changed in place.
    if (options != null && options.get("outAction") == OutputAction.INLINE) {
      variables.remove("out");
      variables.remove("sharded");
      variables.remove("nonAtomic");
    } else if (options != null && options.get("outAction") == OutputAction.REPLACE) {
      variables.remove("nonAtomic");
    }

    if (variables != null) {
      // Null values are skipped; every other value becomes an escaped JavaScript string var.
      variables.forEach((BiConsumer<String, Object>) (variableName, value) -> {
        if (value != null) {
          resultBuilder.append(appendVariable(variableName, value, true));
        }
      });
    }

    if (options != null) {
      resultBuilder.append(formatCommandBody(options));
      resultBuilder.append(NEWLINE);
    }

    return resultBuilder.toString();
  }

  protected String appendVariable(String name, Object code, boolean wrapAsStr) {
    // Null values and values whose text is empty produce nothing, not even the header comment
    // line.
    if (code == null || code.toString().isEmpty()) {
      return "";
    }
    StringBuilder result = new StringBuilder();
    result.append("// Variable for ").append(name).append(NEWLINE);
    result.append("var ");
    result.append(variableName(name));
    result.append(" = ");

    // With wrapAsStr the text is escaped inside quotes; otherwise it is written raw, so map code
    // yields var __examplecorp_map = function () {...};
    if (wrapAsStr) {
      result.append("\"").append(StringEscapeUtils.escapeEcmaScript(code.toString()))
        .append("\";").append(NEWLINE).append(NEWLINE);
    } else {
      result.append(code).append(";").append(NEWLINE).append(NEWLINE);
    }

    return result.toString();
  }

  private String variableName(String name) {
    return "__examplecorp_" + name;
  }

  public String formatCommandBody(Map commandOptions) {
    // The builder works on a copy, so removing handled keys leaves the caller's map intact.
    // Whatever keys remain at the end are written as quoted strings.
    Map options = new HashMap<>(commandOptions);
    StringBuilder prefix = new StringBuilder();
    StringBuilder command = new StringBuilder(NEWLINE);

    // appendto main command
    command.append(INDENT).append("mapReduce").append(": \"")
      .append(StringEscapeUtils.escapeEcmaScript(Strings.nullToEmpty(options.get("mapReduce").toString()))).append("\",")
      .append(NEWLINE);
    options.remove("mapReduce");

    List<String> varnames = Arrays.asList("map", "reduce", "finalize", "scope");

    // Each function-valued option is declared as a var in prefix, which precedes the command. The
    // command then refers to it by name, for example map: __examplecorp_map.
    varnames.forEach(s -> {
      if (options.containsKey(s)) {
        prefix.append(appendVariable(s, options.get(s), false));
        command.append(INDENT).append(s).append(": ").append(variableName(s)).append(",")
            .append(NEWLINE);
        options.remove(s);
      }
    });

    Document mrOut = new Document();
    OutputAction outputAction = (OutputAction) options.get("outAction");
    // A missing out becomes an empty string, and a missing action leaves out as an empty document;
    // neither throws here.
    if (outputAction == OutputAction.INLINE) {
      mrOut.put(OutputAction.INLINE.toString(), Integer.valueOf(1));
    } else if (outputAction != null) {
      String outValue = (String) options.get("out");
      mrOut.put(outputAction.toString(), Strings.nullToEmpty(outValue));
    }
    // Here db is written even for inline output.
    if (options.containsKey("db")) {
      mrOut.put("db", options.get("db").toString());
      options.remove("db");
    }

    if (outputAction == OutputAction.MERGE || outputAction == OutputAction.REDUCE) {
      Object bSharded = options.get("sharded");
      if (bSharded != null) {
        // sharded may be a Boolean or text; anything except "true", in any case, becomes false.
        mrOut.put("sharded", Boolean.valueOf(Boolean.parseBoolean(bSharded.toString())));
      }
      Boolean bNonAtomic = (Boolean) options.get("nonAtomic");
      if (bNonAtomic != null) {
        mrOut.put("nonAtomic", bNonAtomic);
      }
    }
    // Output keys are removed whether they were used or not, so they never reappear among the
    // quoted leftovers.
    options.remove("outAction");
    options.remove("db");
    options.remove("nonAtomic");
    options.remove("sharded");

    command.append(INDENT).append("out").append(": ").append(FieldLookup.toJson(mrOut)).append(",")
        .append(NEWLINE);
    options.remove("out");

    List toLookup = Arrays.asList("query", "sort");

    toLookup.forEach(s -> {
      if (options.containsKey(s)) {
        // query and sort are written raw, without quotes or escaping, exactly as stored.
        command.append(INDENT).append(s).append(": ").append(options.get(s)).append(",")
            .append(NEWLINE);
        options.remove(s);
      }
    });
    // limit is not converted to json
    if (options.containsKey("limit")) {
      command.append(INDENT).append("limit: ").append(options.get("limit").toString()).append(",")
          .append(NEWLINE);
      options.remove("limit");
    }

    // append rest of options (if present)
    options.forEach((BiConsumer<Object, Object>) (optName, optValue) -> command
      .append(INDENT).append(optName).append(": \"")
      .append(StringEscapeUtils.escapeEcmaScript(optValue.toString())).append("\",").append(NEWLINE));

    // The declared vars come first and the command last, so every name used in the command is
    // already defined.
    prefix.append("db.runCommand({ ").append(command.toString()).append(" });");
    return prefix.toString();
  }
}
