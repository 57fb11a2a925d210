/*
 * Ordered list of Sort entries with include checks and map conversion. getSorts returns the live
 * list, not a copy. The entry maps are stored, in order, under "sortStateMembers".
 */
package t3.eldanex.mongodb.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SortList {
    final List sorts = new ArrayList();

    public List getSorts() {
        return this.sorts;
    }

    public void add(Sort sort) {
        this.sorts.add(sort);
    }

    public void insert(int index, Sort sort) {
        this.sorts.add(index, sort);
    }

    public void remove(Sort sort) {
        this.sorts.remove(sort);
    }

    public void clear() {
        this.sorts.clear();
    }

    /**
     * On an empty list this returns false, while allIncluded returns true.
     */
    public boolean anyIncluded() {
        return (sorts.stream().anyMatch(el -> ((Sort) el).isIncluded()));
    }

    public boolean allIncluded() {
        return (sorts.stream().allMatch(el -> ((Sort) el).isIncluded()));
    }

    public Map toMap() {
        Map result = new HashMap<>();
        List srcList = new ArrayList<>();
        for (Sort sort : (List<Sort>) this.sorts) {
            srcList.add(sort.toMap());
        }
        result.put("sortStateMembers", srcList);
        return result;
    }

    public static SortList fromMap(Map source) {
        SortList sortState = new SortList();
        // If "sortStateMembers" is missing, the loop throws NullPointerException. Each element
        // must be a Map, or the cast throws.
        for (Map map : (List<Map>) source.get("sortStateMembers")) {
            sortState.add(Sort.fromMap(map));
        }
        return sortState;
    }

}
