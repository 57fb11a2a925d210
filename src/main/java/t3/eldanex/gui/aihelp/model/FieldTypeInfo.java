package t3.eldanex.gui.aihelp.model;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * One scanned field of a collection for the AI helper's prompt: its dot path, the type that most
 * documents hold in it, and whether the user lets it be sent with the prompt.
 */
public class FieldTypeInfo {

    private final String name;
    private final String type;
    /**
     * New fields start selected, so the prompt describes every scanned field until the user
     * deselects some.
     */
    private boolean selected = true;

    public FieldTypeInfo(String name, String type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    FieldTypeInfo copy() {
        FieldTypeInfo copy = new FieldTypeInfo(name, type);
        // The copy has its own flag; selecting in it leaves this one unchanged.
        copy.selected = selected;
        return copy;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("type", type);
        map.put("selected", selected);
        return map;
    }

    static FieldTypeInfo fromMap(Map<?, ?> map) {
        FieldTypeInfo info = new FieldTypeInfo((String) map.get("name"), (String) map.get("type"));
        // Only an explicit false deselects; a missing key reads as selected, like the default.
        info.selected = !Boolean.FALSE.equals(map.get("selected"));
        return info;
    }

    @Override
    public boolean equals(Object o) {
        // Selection is not compared, so a selected and a deselected copy of one field are equal.
        return o instanceof FieldTypeInfo && Objects.equals(((FieldTypeInfo) o).name, name)
                && Objects.equals(((FieldTypeInfo) o).type, type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, type);
    }

    @Override
    public String toString() {
        return name + ": " + type;
    }
}
