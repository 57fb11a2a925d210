package t3.utils.mapreduce;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bson.Document;
import org.bson.types.Code;

/**
 * Reads a map-reduce command document (as {@link MapReduceScriptBuilder} writes its body) back into
 * job options: "mapReduce", the function sources "map", "reduce" and "finalize", "scope", "query"
 * and "sort" as JSON text, "limit", and the output as "outAction", "out", "db", "sharded" and
 * "nonAtomic".
 */
public class ExportDialog {

    /**
     * @param data the command as JSON, e.g. {mapReduce: "orders", map: function() {...}, out: {inline: 1}}
     */
    public static Map parse(String data) {
        Document command = Document.parse(data);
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
        return options;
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
