package t3.utils.jsoneditor;

import org.apache.commons.lang3.StringUtils;

/**
 * The text of a query as the JSON editor hands it on.
 */
public final class ScriptText {

    private ScriptText() {
    }

    /**
     * The query text to run: the JSON when it has any, otherwise the script; "{}" when both are
     * blank.
     */
    public static String merge(String json, String script) {
        // JSON wins over the script even when both are given, and the result is trimmed.
        if (StringUtils.isNotBlank(json)) {
            return json.trim();
        }
        return StringUtils.isNotBlank(script) ? script.trim() : "{}";
    }
}
