package t3.utils.mapreduce;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringEscapeUtils;

import org.bson.Document;
import org.bson.types.Code;

/**
 * Reads a map-reduce command document (as {@link MapReduceScriptBuilder} writes its body) back into
 * job options: "mapReduce", the function sources "map", "reduce" and "finalize", "scope", "query"
 * and "sort" as JSON text, "limit", and the output as "outAction", "out", "db", "sharded" and
 * "nonAtomic".
 */
public class MapReduceCommandParser {

    private static final String RUN_COMMAND = "db.runCommand(";
    private static final Pattern VARIABLE = Pattern.compile("(?m)^var __examplecorp_(\\w+) = ");

    /**
     * @param data the command as JSON, e.g. {mapReduce: "orders", map: function() {...}, out: {inline: 1}},
     *             or a whole script as {@link MapReduceScriptBuilder} writes it: its variables and
     *             its db.runCommand({...}) call
     */
    public static Map parse(String data) {
        Map<String, String> variables = new LinkedHashMap<>();
        Document command = Document.parse(data.contains(RUN_COMMAND) ? commandOfScript(data, variables) : data);
        Map<String, Object> options = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : command.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            switch (key) {
                case "map":
                case "reduce":
                case "finalize":
                    options.put(key, value instanceof Code ? ((Code) value).getCode() : String.valueOf(value));
                    break;
                case "scope":
                case "query":
                case "sort":
                    options.put(key, value instanceof Document ? ((Document) value).toJson() : String.valueOf(value));
                    break;
                case "out":
                    readOut(value, options);
                    break;
                default:
                    options.put(key, value);
            }
        }
        // Variables that the command does not use carry the values of the job's other fields.
        variables.forEach((name, value) -> {
            if (!options.containsKey(name) && value.startsWith("\"") && value.endsWith("\"")) {
                options.put(name, StringEscapeUtils.unescapeEcmaScript(value.substring(1, value.length() - 1)));
            }
        });
        return options;
    }

    /**
     * The command document of the script as JSON: the script's variables (kept in the map, by name)
     * take the places where the command names them, functions as code.
     */
    private static String commandOfScript(String script, Map<String, String> variables) {
        int run = script.indexOf(RUN_COMMAND);
        Matcher m = VARIABLE.matcher(script);
        List<int[]> starts = new ArrayList<>();
        List<String> names = new ArrayList<>();
        while (m.find() && m.start() < run) {
            starts.add(new int[] {m.start(), m.end()});
            names.add(m.group(1));
        }
        for (int i = 0; i < names.size(); i++) {
            int end = i + 1 < names.size() ? starts.get(i + 1)[0] : run;
            String value = script.substring(starts.get(i)[1], end);
            // The next variable's comment line is not part of the value.
            int comment = value.lastIndexOf("// Variable for ");
            if (comment >= 0) {
                value = value.substring(0, comment);
            }
            value = value.strip();
            if (value.endsWith(";")) {
                value = value.substring(0, value.length() - 1).strip();
            }
            variables.put(names.get(i), value);
        }

        String body = script.substring(run + RUN_COMMAND.length(), script.lastIndexOf(')')).strip();
        // A comma before the closing brace is allowed in the script but not in JSON.
        body = body.replaceAll(",\\s*}$", "}");
        for (Map.Entry<String, String> variable : variables.entrySet()) {
            String value = variable.getValue();
            String replacement = value.startsWith("function") || value.contains("=>")
                    ? new Document("$code", value).toJson() : value;
            body = body.replace("__examplecorp_" + variable.getKey(), replacement);
        }
        return body;
    }

    private static void readOut(Object out, Map<String, Object> options) {
        if (out instanceof String) {
            options.put("outAction", OutputAction.REPLACE);
            options.put("out", out);
            return;
        }
        if (!(out instanceof Document)) {
            return;
        }
        for (Map.Entry<String, Object> entry : ((Document) out).entrySet()) {
            OutputAction action = OutputAction.fromString(entry.getKey());
            if (action != null) {
                options.put("outAction", action);
                if (action != OutputAction.INLINE) {
                    options.put("out", String.valueOf(entry.getValue()));
                }
            } else if ("db".equals(entry.getKey())) {
                options.put("db", String.valueOf(entry.getValue()));
            } else if ("sharded".equals(entry.getKey()) || "nonAtomic".equals(entry.getKey())) {
                options.put(entry.getKey(), entry.getValue());
            }
        }
    }
}
