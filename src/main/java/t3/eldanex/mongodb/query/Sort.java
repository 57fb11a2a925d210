/*
 * One sort entry: a field name, an include flag and an order, defaulting to ascending. toMap and
 * fromMap share the keys fieldName, isIncluded and sortOrder, and the order is saved by its
 * constant name, so a map from toMap reads back into the same values.
 */
package t3.eldanex.mongodb.query;

import java.util.HashMap;
import java.util.Map;

public class Sort {
    String fieldName = "";
    boolean included = true;
    SortOrder sortOrder = SortOrder.ASCENDING;

    public String getFieldName() {
        return fieldName;
    }

    public boolean isIncluded() {
        return included;
    }

    public SortOrder getSortOrder() {
        return sortOrder;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setIncluded(boolean included) {
        this.included = included;
    }

    public void setSortOrder(SortOrder sortOrder) {
        this.sortOrder = sortOrder;
    }

    public Map toMap() {
        Map result = new HashMap<>();
        result.put("fieldName", fieldName);
        result.put("isIncluded", included);
        result.put("sortOrder", sortOrder.name());
        return result;
    }

    /**
     * If isIncluded is missing, unboxing throws NullPointerException. A missing or unknown order
     * keeps the ASCENDING default.
     */
    public static Sort fromMap(Map source) {
        final Sort sort = new Sort();
        sort.setFieldName((String) source.get("fieldName"));
        sort.setIncluded((Boolean) source.get("isIncluded"));
        final SortOrder order = SortOrder.fromString((String) source.get("sortOrder"));
        if (order != null) {
            sort.setSortOrder(order);
        }
        return sort;
    }
}
