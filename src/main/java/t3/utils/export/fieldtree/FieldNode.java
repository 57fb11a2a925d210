/*
 * A tree entry that pairs a document field with an SQL column mapping built from it, so each node
 * carries both the source field and its target column name and type. Serialization flattens all
 * descendants into a list of path-keyed maps, and fromMap2 rebuilds a tree from such a list under
 * an unnamed root. A node built with a null field also has a null mapping. Its name and column
 * getters return "" or null in that case, but setColumnName and setColumnType need a mapping to
 * exist.
 */
package t3.utils.export.fieldtree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import t3.eldanex.gui.schema.CheckState;
import veltavio.tosql.SqlType;
import app.utils.TextUtils;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.export.SqlColumnMapping;

public class FieldNode extends TreeEntry
{
    /**
     * Null only for nodes built with a null field, such as the root made by fromMap2.
     * getFieldName, getTypeSummary and setFieldName guard against this.
     */
    private DocumentField field;
    private SqlColumnMapping mapping;

    public FieldNode(DocumentField field) {
        this(field, false);
    }

    /**
     * The mapping is derived from the field only when a field is given; otherwise both stay null.
     */
    public FieldNode(DocumentField field, boolean custom) {
        super(CheckState.UNCHECKED, custom);
        if (field != null) {
            this.field = field;
            this.mapping = new SqlColumnMapping(field);
        }
    }


    @Override
    public String getFieldName() {
        if (field == null) return "";
        return field.getName();
    }


    @Override
    public String getDisplayName() {
        // This reads field without a null check, so it needs a node that has a field.
        return field.getName() + (isCustom() ? " (custom field)" : "");
    }

    public DocumentField getDocumentField() {
        return field;
    }


    @Override
    public void setFieldName(String name)
    {
        if (this.field == null)
            return;
        field.setName(name);
    }

    @Override
    public boolean isSameAs(TreeEntry t) {
        if (t instanceof FieldNode) {
            FieldNode other = (FieldNode) t;
            // Two nodes match when their field name, custom flag, check state, type summary,
            // column name and column type all agree. Children are not compared, and a null
            // argument fails the instanceof test and gives false.
            return other.getFieldName().equals(getFieldName()) &&
                    other.isCustom() == isCustom() &&
                    other.getCheckState() == this.getCheckState() &&
                    Objects.equals(other.getFieldName(), getFieldName()) &&
                    Objects.equals(other.getTypeSummary(), getTypeSummary()) &&
                    Objects.equals(other.getColumnName(), getColumnName()) &&
                    Objects.equals(other.getColumnType(), getColumnType());
        }
        else return false;
    }


    public void setMapping(SqlColumnMapping mapping)
    {
        this.mapping = mapping;
    }

    /**
     * Sorts depth first: each child's subtree is sorted before this node's own child list, so the
     * comparator applies at every level. Children are cast to FieldNode.
     */
    public void sortChildren(Comparator comparator) {
        if (getChildren().isEmpty())
            return;
        for (TreeEntry child : (List<TreeEntry>)getChildren()) {
            ((FieldNode)child).sortChildren(comparator);
        }
        getChildren().sort(comparator);
    }

    public String getTypeSummary() {
        if (this.field == null)
            return null;

        // Uses the first entry from getWeightedTypes and formats it as its key followed by the
        // formatted count in parentheses. With no entries the result is "[No Data]"; with no field
        // it is null.
        return SqlColumnMapping.getWeightedTypes(this.field).stream()
                .findFirst()
                .map(es -> es.getKey() + " (" + TextUtils.formatNumber(es.getValue()) + ")")
                .orElse("[No Data]");
    }

    public SqlColumnMapping getMapping() {
        return mapping;
    }

    public void setColumnName(String newName)
    {
        // Needs a mapping: on a node built without a field, mapping is null and this throws
        // NullPointerException.
        mapping.name = newName;
    }

    public String getColumnName()
    {
        return this.mapping == null ? "" : this.mapping.name;
    }

    public void setColumnType(SqlType type)
    {
        mapping.type = type;
    }


    public SqlType getColumnType() {
        return this.mapping == null ? null : this.mapping.type;
    }

    /**
     * Each entry from getAllDescendants becomes one flat map holding its path, field type
     * description, checked flag, mapping map and custom flag. Nesting is recovered later from the
     * paths, not from nested maps.
     */
    @Override
    public Map toMap() {
        Map result = new HashMap();
        result.put("type", "SQLFieldTreeEntry");
        List array = new ArrayList();
        for (TreeEntry entry : (List<TreeEntry>)getAllDescendants()) {
            if (!(entry instanceof FieldNode))
                continue;
            Map item = new HashMap();
            item.put("path", entry.getPath());
            item.put("typeName", ((FieldNode) entry).getDocumentField().getType().getDescription());
            item.put("isChecked", entry.getCheckState() == CheckState.CHECKED);
            item.put("mapping", ((FieldNode)entry).mapping.toMap());
            item.put("isCustom", entry.isCustom());
            array.add(item);
        }
        result.put("treeEntries", array);
        return result;
    }

    @Override
    public TreeEntry copy()
    {
        // Starts from a round trip through toMap and fromMap. It then overwrites the check state
        // and custom flag, takes the field from deepCopy and rebuilds the mapping from its own
        // map, so the copy does not hold this node's mapping object.
        FieldNode copy = (FieldNode) fromMap(toMap());
        copy.checkState = this.checkState;
        copy.custom = this.custom;
        copy.field = this.field == null ? null : this.field.deepCopy();
        copy.mapping = this.mapping == null ? null : SqlColumnMapping.fromMap(this.mapping.toMap());
        // Re-applies this node's field name to the copy's field after the field was replaced.
        copy.setFieldName(getFieldName());
        return copy;
    }

    /**
     * For a path such as "a.b.c", the segments a, b and c are walked from nullRoot, and each
     * missing segment is created with the current item's checked flag, custom flag, mapping and
     * type name. An intermediate parent created for a longer path therefore takes the attributes
     * of the first item that reached it. Empty segments, such as one from a leading dot, are
     * skipped.
     */
    public static FieldNode fromMap2(Map map) {
        // Maps do not store a 'root' node.
        // Therefore we create a nullRoot node and add to that all of the TreeEntries found in the map
        FieldNode nullRoot = new FieldNode(null);

        List entries = (List)map.get("treeEntries");

        for (Map item : (List<Map>)entries) {
            String path = (String) item.get("path");
            List<String> elements = Arrays.asList(path.split("\\."));
            FieldNode currentNode;
            FieldNode previousNode = nullRoot;
            for (String element : elements) {
                if (element.isEmpty())
                    continue;
                // Reuses an existing child for the segment, so entries that share a prefix end up
                // under the same parent.
                currentNode = (FieldNode) previousNode.getChild(element);
                if (currentNode == null) {
                    // "isChecked" and "isCustom" must be present as booleans; unboxing a missing
                    // value throws NullPointerException.
                    CheckState checkstate = (Boolean)item.get("isChecked") ? CheckState.CHECKED : CheckState.UNCHECKED;
                    boolean custom = (boolean)item.get("isCustom");
                    SqlColumnMapping mapping = SqlColumnMapping.fromMap((Map)item.get("mapping"));
                    String fieldType = (String)item.get("typeName");
                    DocumentField df = new DocumentField(element, FieldType.fromString(fieldType));
                    currentNode = new FieldNode(df, custom);
                    currentNode.setMapping(mapping);
                    currentNode.setCheckState(checkstate);
                    previousNode.addChild(currentNode);
                }
                previousNode = currentNode;
            }
        }
        return nullRoot;
    }

}
