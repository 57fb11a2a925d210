/*
 * Base for mappings that hold child mappings. fieldMappings keeps the children in export order,
 * and fieldsByName indexes them by field name for lookup, path resolution and name checks.
 * Insertion goes through insertAfter, which detaches a child from its old parent, places it after
 * an anchor and registers it. Removal clears both structures and may reset the relationship's key.
 * Public mutators notify listeners after the internal step, and the Internal variants do not;
 * subclasses decide which children are accepted, whether they can move and how a new child is
 * made.
 */
package utils.sqlexport.mongomappings;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import app.utils.FieldLookup;
import app.utils.NameStatus;
import app.utils.sqlexport.SqlTypeRegistry;
import app.veltavio.SqlFormat;
import t3.utils.sqlexport.fieldtypes.MappingContext;

public abstract class MongoObjectMapping extends MongoMapping {

    /**
     * Order used for export, serialization and moves.
     */
    private List fieldMappings;

    /**
     * Name index; a later child with the same name replaces the earlier entry here, while both
     * stay in fieldMappings.
     */
    private Map fieldsByName;

    public MongoObjectMapping(MappingContext f) {
        super(f);
        fieldMappings = new LinkedList();
        fieldsByName = new HashMap();
    }

    public MongoObjectMapping(MongoObjectMapping other) {
        super(other);
        fieldMappings = new LinkedList();
        // A copy starts with no children.
        fieldsByName = new HashMap();
    }

    public abstract List<MappingContext> getChildContexts();

    /**
     * Hands the registries on to the fields.
     */
    @Override
    public void setSqlFormatRegistries(Map<SqlFormat, SqlTypeRegistry> registries) {
        for (MongoMapping field : getFields()) {
            field.setSqlFormatRegistries(registries);
        }
    }

    @Override
    protected void exportDetails(SqlRecordSession session) {
        fieldMappings.forEach((Consumer<MongoMapping>) f -> f.exportTo(session));
    }

    public void initChildren(ObjectRelationKind strategy) { }

    public List<MongoMapping> getFields() {
        // Read-only view; changes must go through the insert and remove methods so that the list
        // and the name index stay in step.
        return Collections.unmodifiableList(fieldMappings);
    }

    public MongoMapping getFieldByName(String name) {
        return (MongoMapping) fieldsByName.get(name);
    }

    /**
     * Walks the path one name per level, and every step but the last must be an object mapping.
     * For ["a", "b"], a is found and becomes the parent, then b is returned. An empty path yields
     * null.
     */
    public MongoMapping findFieldByPath(List fieldPath) {
        MongoObjectMapping parent = this;
        MongoMapping result = null;
        int index = 1;
        for (String key : (List<String>) fieldPath) {
            result = parent.getFieldByName(key);
            if (result == null) {
                return null;
            }
            if (index < fieldPath.size()) {
                if (!(result instanceof MongoObjectMapping)) {
                    return null;
                }
                parent = (MongoObjectMapping) result;
            }
            index++;
        }
        return index > fieldPath.size() ? result : null;
    }

    public boolean containsField(MongoMapping cm) {
        return fieldsByName.containsValue(cm);
    }

    public void putField(String fieldName, MongoMapping cm) {
        putFieldInternal(fieldName, cm);
        notifyChanged();
    }

    protected void putFieldInternal(String fieldName, MongoMapping cm) {
        // Replaces a same-named child in its place: for [a, b, c], putting a new b removes the old
        // b and inserts the new one after a. At position 0 the anchor stays null, which inserts at
        // the front, and a new name is appended. A null mapping only removes the old one.
        MongoMapping former = (MongoMapping) fieldsByName.get(fieldName);
        int index = -1;
        if (former != null) {
            index = fieldMappings.indexOf(former);
        }
        if (index >= 0) {
            removeFieldInternal(former);
        }
        MongoMapping insertAfter = null;
        if (index < 0) {
            insertAfter = lastField();
        } else if (index > 0) {
            insertAfter = (MongoMapping) fieldMappings.get((index - 1));
        }
        if (cm != null) {
            insertAfter(cm, insertAfter);
        }
    }

    protected MongoMapping lastField() {
        MongoMapping result = null;
        // Null when there are no fields, which insertAfter treats as insert at the front.
        if (!fieldMappings.isEmpty()) {
            result = (MongoMapping) fieldMappings.get((fieldMappings.size() - 1));
        }
        return result;
    }

    protected void registerField(MongoMapping cm) {
        MappingContext f = cm.getField();
        fieldsByName.put(f.getName(), cm);
        // Also makes this mapping the child's parent.
        cm.setParent(this);
    }

    protected void unregisterField(MongoMapping cm) {
        String fieldName = cm.getField().getName();
        // Touches only the name index; callers remove the list entry.
        fieldsByName.remove(fieldName);
    }

    public abstract boolean isArrayLike();

    /**
     * @return {@code true} for objects whose fields come from a schema's named children
     */
    public boolean isGroup() {
        return false;
    }

    public abstract MongoMapping createChildField();

    /**
     * @return whether a new child field can be added: this mapping accepts a freshly made child
     */
    public boolean canAddChildren() {
        // Creates a throwaway child only to ask acceptsField about it.
        return acceptsField(createChildField());
    }

    public boolean addField(MongoMapping cm) {
        if (appendFieldInternal(cm)) {
            notifyChanged();
            return true;
        } else {
            return false;
        }
    }

    public boolean insertField(MongoMapping cm, MongoMapping insertAfter) {
        if (insertAfter(cm,insertAfter)) {
            notifyChanged();
            return true;
        } else {
            return false;
        }
    }

    public void addFields(List fields) {
        addFieldsAfter(fields, null);
        notifyChanged();
    }

    public void addFieldsAfter(List fields, MongoMapping insertAfter) {
        // Going backwards and inserting each mapping after the same anchor keeps the list order:
        // [x, y] after a gives a, y and then a, x, y. A null anchor places them at the front, and
        // mappings already present are skipped.
        for (int i = (fields.size() - 1); i >= 0; i--) {
            MongoMapping m = (MongoMapping) fields.get(i);
            insertAfter(m, insertAfter);
        }
        // addFields notifies a second time after this.
        notifyChanged();
    }

    protected boolean appendFieldInternal(MongoMapping cm) {
        return insertAfter(cm, lastField());
    }

    protected boolean insertAfter(MongoMapping cm, MongoMapping insertAfter) {
        // A mapping already among the fields is left in place, and false is returned.
        if (fieldMappings.contains(cm)) {
            return false;
        } else {
            MongoObjectMapping parent = cm.getParent4();
            // The mapping leaves its previous parent's name index and list before being registered here.
            if (parent != null) {
                parent.unregisterField(cm);
                parent.fieldMappings.remove(cm);
            }
            // indexOf gives -1 for a null or unknown anchor, so the mapping then goes to the
            // front.
            int index = fieldMappings.indexOf(insertAfter) + 1;
            if (fieldMappings.size() >= index) {
                fieldMappings.add(index, cm);
            } else {
                fieldMappings.add(cm);
            }
            registerField(cm);
            return true;
        }
    }

    public abstract boolean acceptsField(MongoMapping candidate);

    /**
     * @return Whether this mapping may be placed under the given parent mapping; any by default
     */
    public boolean acceptsParent(MongoMapping parentMapping) {
        return true;
    }

    /**
     * @return Whether the key value names the given field of the table; by default only the field
     *         itself does
     */
    protected boolean matchesKey(MongoMapping tableField, MongoMapping valueForKey) {
        // Compared by identity, not by equality.
        return tableField != null && tableField == valueForKey;
    }

    public boolean removeField(MongoMapping cm) {
        if (removeFieldInternal(cm)) {
            notifyChanged();
            return true;
        } else {
            return false;
        }
    }

    public boolean removeFields(List fields) {
        boolean result = true;
        for (MongoMapping m : (List<MongoMapping>) fields) {
            // Keeps going after a failure; the result is false if any removal failed, and
            // listeners are notified either way.
            if (!removeFieldInternal(m)) {
                result = false;
            }
        }
        notifyChanged();
        return result;
    }

    protected boolean removeFieldInternal(MongoMapping f) {
        if (f == null) {
            return false;
        } else {
            RelationalMapping rm = getRelationship();
            // If the relationship's key references this field by its dot path from the root, the
            // key is replaced by an auto-increment key starting at the default value, so it does
            // not point to a removed field.
            if ((rm.getLink() instanceof ReferenceMapping) && ((ReferenceMapping) rm.getLink()).getReferenceFieldName().equals(f.buildPath(".", f.getRootNode()))) {
                rm.setLink(new AutoIncrementMapping(getDefaultPrimaryKeyValue()));
            }
            unregisterField(f);
            fieldMappings.remove(f);
            MappingContext ctx = f.getField();
            if (ctx != null) {
                fieldsByName.remove(ctx.getName());
            }
            // Any non-null mapping counts as removed, whether or not it was a child.
            return true;
        }
    }

    public abstract boolean canMoveUp(MongoMapping f);

    public final void moveFieldUp(MongoMapping cm) {
        if (!canMoveUp(cm)) {
            return;
        } else {
            shiftField(cm, -1);
        }
        // Listeners hear of it only when the move was allowed.
        notifyChanged();
    }

    public abstract boolean canMoveDown(MongoMapping f);

    public void moveFieldDown(MongoMapping cm) {
        if (!canMoveDown(cm)) {
            return;
        } else {
            shiftField(cm, 1);
        }
        notifyChanged();
    }

    protected void shiftField(MongoMapping cm, int offset) {
        int index = fieldMappings.indexOf(cm);
        int indexNew = index + offset;
        if (!(index < 0 || indexNew < 0 || indexNew >= fieldMappings.size())) {
            // Rotating the two-element sublist swaps the neighbours: for [a, b, c], moving c up
            // rotates [b, c] to [c, b], giving [a, c, b]. A move past either end does nothing.
            Collections.rotate(fieldMappings.subList(Math.min(index, indexNew), Math.max(index, indexNew) + 1), -1 * offset);
        }
    }

    protected String uniqueFieldName(String baseName) {
        Set fieldNames = (Set) getFields().stream().map(MongoMapping::getField).map(MappingContext::getName).collect(Collectors.toSet());
        int suffix = 0;
        String fieldName = baseName;
        while (fieldNames.contains(fieldName)) {
            // Tries baseName, then baseName_1, baseName_2 and so on until a name is unused.
            fieldName = baseName + "_" + (++suffix);
        }
        return fieldName;
    }

    @Override
    protected Map toMap() {
        Map map = super.toMap();
        // Children are saved in list order, which fromMap restores.
        map.put("fieldMappings", (List) fieldMappings.stream().map(f -> ((MongoMapping) f).toMap()).collect(Collectors.toList()));
        return map;
    }

    @Override
    protected void fromMap(Map map) {
        super.fromMap(map);
        // Expects a list under fieldMappings. Children go straight into the list and the name
        // index, bypassing insertAfter, so any subclass bookkeeping there does not run; entries
        // that createFromMap cannot build are dropped.
        for (Map fieldMap : (List<Map>) map.get("fieldMappings")) {
            MongoMapping m = MongoMapping.createFromMap(this, fieldMap);
            if (m != null) {
                fieldMappings.add(m);
                String fieldName = m.getField().getName();
                fieldsByName.put(fieldName, m);
            }
        }
    }

    public abstract MappingChecker createChecker();

    protected CheckResult validateFieldName(MongoMapping f, MongoMapping rename) {
        MappingContext ctxOld = null;
        if (f != null) {
            String oldName = f.getField().getName();
            MongoMapping other = (MongoMapping) fieldsByName.get(oldName);
            // f is the mapping being renamed and rename carries the wanted name; ctxOld is the
            // context registered under f's current name.
            ctxOld = (other == null) ? null : other.getField();
        }
        String newName = rename.getField().getName();
        if (FieldLookup.checkName(newName) != NameStatus.IS_VALID) {
            return MappingChecker.INVALID_NAME;
        } else {
            if (fieldsByName.containsKey(newName)) {
                // A taken name passes only when it is the one already registered for f, so keeping
                // a name unchanged is valid, while taking another child's name gives NAME_IN_USE.
                if (ctxOld == null || !ctxOld.getName().equals(newName)) {
                    return MappingChecker.NAME_IN_USE;
                }
            }
            return MappingChecker.VALID;
        }
    }

}
