package t3.eldanex.gui.aihelp.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One entry of the AI helper's conversation: the user's question (shown as plain text) or an
 * answer or error of the service (shown as a snippet that can be copied or inserted). The title
 * tells how long ago the entry was made, so it changes while the entry is shown.
 */
public class ConversationMessage {

    private final String text;
    private final boolean isText;
    private final long timestamp;

    /**
     * @param isText true for the user's question, false for what the service gave back
     */
    public ConversationMessage(String text, boolean isText) {
        this(text, isText, System.currentTimeMillis());
    }

    private ConversationMessage(String text, boolean isText, long timestamp) {
        // A null text is kept as empty text, so getText never returns null and the saved map
        // always holds a string.
        this.text = text == null ? "" : text;
        this.isText = isText;
        this.timestamp = timestamp;
    }

    public String getText() {
        return text;
    }

    public boolean isText() {
        return isText;
    }

    /**
     * @return e.g. "Generated just now", "Generated 5 minutes ago"
     */
    public String getTitle() {
        // Whole minutes elapsed, rounded down; a timestamp in the future counts as zero and reads
        // "just now". E.g. 150,000 ms gives "2 minutes ago".
        long minutes = Math.max(0, System.currentTimeMillis() - timestamp) / 60_000L;
        if (minutes < 1) {
            return "Generated just now";
        }
        if (minutes < 60) {
            return "Generated " + minutes + (minutes == 1 ? " minute ago" : " minutes ago");
        }
        // Rounded down again: 1,500 minutes is 25 hours and shows "1 day ago".
        long hours = minutes / 60;
        if (hours < 24) {
            return "Generated " + hours + (hours == 1 ? " hour ago" : " hours ago");
        }
        long days = hours / 24;
        return "Generated " + days + (days == 1 ? " day ago" : " days ago");
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("text", text);
        map.put("isText", isText);
        map.put("timestamp", timestamp);
        return map;
    }

    public static ConversationMessage fromMap(Map<String, Object> map) {
        Object time = map.get("timestamp");
        // A saved map without a numeric timestamp dates the entry to when it is read; a missing or
        // non-Boolean "isText" reads as false.
        return new ConversationMessage((String) map.get("text"), Boolean.TRUE.equals(map.get("isText")),
                time instanceof Number ? ((Number) time).longValue() : System.currentTimeMillis());
    }
}
