package t3.eldanex.gui.aihelp.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * What the AI helper tells the model about the data: the scanned collections with the fields the
 * user selected and their types. It builds the system prompt text that precedes each question and
 * is saved with the helper's state.
 */
public class PromptData {

    private final List<PromptField> fields;

    public PromptData(List<PromptField> fields) {
        // The list is copied, so later changes to the caller's list don't reach this one; the
        // entries are shared.
        this.fields = new ArrayList<>(fields);
    }

    public List<PromptField> getFields() {
        // The live list; changes through it change what the prompt describes.
        return fields;
    }

    /**
     * @return A deep copy, so that an edit of the copy's selection leaves this one unchanged
     */
    public PromptData copy() {
        return new PromptData(fields.stream().map(PromptField::copy).collect(Collectors.toList()));
    }

    /**
     * The description of the collections and their selected fields; a collection without selected
     * fields is left out, and with none at all the text is empty.
     */
    public String buildSystemPrompt() {
        StringBuilder sb = new StringBuilder();
        for (PromptField field : fields) {
            // Unselected fields stay saved with the scan but are never sent.
            List<FieldTypeInfo> selected = field.getSelectedFields(true);
            if (selected.isEmpty()) {
                continue;
            }
            FieldKey key = field.getKey();
            // E.g. collection "orders" in "shop" with field "total" of type "Double" gives the
            // header line, "- total: Double" and a blank line.
            sb.append("Collection \"").append(key.getCollection()).append("\" in database \"")
                    .append(key.getDatabase()).append("\" has these fields (path: type):\n");
            for (FieldTypeInfo info : selected) {
                sb.append("- ").append(info.getName()).append(": ").append(info.getType()).append('\n');
            }
            sb.append('\n');
        }
        return sb.toString();
    }

    /**
     * The prompt text as it would be sent, for the user to review.
     */
    public String buildPreviewPrompt() {
        return buildSystemPrompt();
    }

    public Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("fields", fields.stream().map(PromptField::toMap).collect(Collectors.toList()));
        return map;
    }

    public static PromptData fromMap(Map<String, Object> map) {
        List<PromptField> fields = new ArrayList<>();
        Object list = map.get("fields");
        // A missing or non-list "fields" value gives prompt data without collections, whose prompt
        // is empty.
        if (list instanceof List) {
            for (Object f : (List<?>) list) {
                fields.add(PromptField.fromMap((Map<?, ?>) f));
            }
        }
        return new PromptData(fields);
    }
}
