package t3.eldanex.gui.aihelp.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The scanned fields of one collection ({@link FieldKey}) with their types; the user chooses
 * which of them the prompt describes. Two entries are equal when their keys are.
 */
public class PromptField {

    private final FieldKey key;
    private final List<FieldTypeInfo> fields;

    public PromptField(FieldKey key, List<FieldTypeInfo> fields) {
        this.key = key;
        // The list is copied; the field entries themselves are shared with the caller.
        this.fields = new ArrayList<>(fields);
    }

    public FieldKey getKey() {
        return key;
    }

    /**
     * @return Every scanned field of the collection, selected or not
     */
    public List<FieldTypeInfo> getAvailableFields() {
        // The live list; setSelected on its entries changes what buildSystemPrompt describes.
        return fields;
    }

    /**
     * @param selected true for the fields the prompt describes, false for the ones left out
     */
    public List<FieldTypeInfo> getSelectedFields(boolean selected) {
        // A new list in scan order holding the same entries, so selecting through it takes effect
        // here.
        return fields.stream().filter(f -> f.isSelected() == selected).collect(Collectors.toList());
    }

    PromptField copy() {
        // Fields are copied one by one; the key is shared, which is fine as FieldKey has only
        // final fields.
        return new PromptField(key, fields.stream().map(FieldTypeInfo::copy).collect(Collectors.toList()));
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("key", key.toMap());
        map.put("fields", fields.stream().map(FieldTypeInfo::toMap).collect(Collectors.toList()));
        return map;
    }

    static PromptField fromMap(Map<?, ?> map) {
        List<FieldTypeInfo> fields = new ArrayList<>();
        Object list = map.get("fields");
        if (list instanceof List) {
            for (Object f : (List<?>) list) {
                fields.add(FieldTypeInfo.fromMap((Map<?, ?>) f));
            }
        }
        return new PromptField(FieldKey.fromMap((Map<?, ?>) map.get("key")), fields);
    }

    @Override
    public boolean equals(Object o) {
        // Only the key counts, so two scans of one collection with different fields are equal; the
        // key must not be null.
        return o instanceof PromptField && ((PromptField) o).key.equals(key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
