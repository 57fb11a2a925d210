package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * A dataset attached to a join: its rows are matched by the keys to the dataset named by the
 * field name (the parent it hangs from), and its fields go into the same object.
 */
public class JoinCondition {

    private String fieldName;
    private Dataset referencedDataset;
    private List<KeyPair> keys;

    public JoinCondition(String fieldName, Dataset referencedDataset, List<KeyPair> keys) {
        this.fieldName = fieldName;
        this.referencedDataset = referencedDataset;
        // Never null, which lets equals call keys.equals directly. The list is copied, so the
        // caller's list stays separate.
        this.keys = keys == null ? new ArrayList<>() : new ArrayList<>(keys);
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Dataset getDataset() {
        return referencedDataset;
    }

    public void setDataset(Dataset dataset) {
        this.referencedDataset = dataset;
    }

    /**
     * The same as {@link #getFieldName()}: the parent dataset the keys refer to.
     */
    public String getTargetName() {
        // getFieldName, getTargetName and getRootKey all read the same field, and setAlias writes
        // it.
        return fieldName;
    }

    /**
     * The same as {@link #setFieldName(String)}.
     */
    public void setAlias(String alias) {
        this.fieldName = alias;
    }

    /**
     * @return The keys, as (parent column, column of the attached dataset) pairs
     */
    public List<KeyPair> getFields() {
        // getFields, getKeyColumns and getKeys all return the same live list.
        return keys;
    }

    public void setFields(List<KeyPair> keys) {
        this.keys = keys == null ? new ArrayList<>() : new ArrayList<>(keys);
    }

    /**
     * @return The name of the parent dataset whose row the keys are read from
     */
    public String getRootKey() {
        return fieldName;
    }

    public List<KeyPair> getKeyColumns() {
        return keys;
    }

    public Dataset getReferencedDataset() {
        return referencedDataset;
    }

    public List<KeyPair> getKeys() {
        return keys;
    }

    Map toMap() {
        Map map = new HashMap();
        map.put("fieldName", fieldName);
        map.put("dataset", referencedDataset.toMap());
        // Keys are always written, possibly empty; fromMap also turns a missing list into an empty
        // one.
        map.put("keys", Join.keysToList(keys));
        return map;
    }

    static JoinCondition fromMap(Map map) {
        return new JoinCondition((String) map.get("fieldName"), Dataset.fromMap((Map) map.get("dataset")),
                Join.keysFromList((List) map.get("keys")));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof JoinCondition)) {
            return false;
        }
        JoinCondition other = (JoinCondition) o;
        // Key order counts. Name, dataset and keys are all mutable, so a condition used as a hash
        // key must be removed before any setter changes it.
        return Objects.equals(fieldName, other.fieldName) && Objects.equals(referencedDataset, other.referencedDataset)
                && keys.equals(other.keys);
    }

    @Override
    public int hashCode() {
        return Objects.hash(fieldName, referencedDataset, keys);
    }
}
