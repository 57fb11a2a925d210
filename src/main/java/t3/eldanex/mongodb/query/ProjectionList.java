/*
 * Ordered list of Projection entries with include checks and map conversion. getProjections
 * returns the live list, so changes made through it change this object. toMap puts the entry maps,
 * in order, under the key "projectionStateMembers", which is the key fromMap reads.
 */
package t3.eldanex.mongodb.query;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProjectionList {
    final List projections = new ArrayList();

    public List getProjections() {
        return this.projections;
    }

    public void add(Projection projection) {
        this.projections.add(projection);
    }

    public void insert(int index, Projection projection) {
        this.projections.add(index, projection);
    }

    public void remove(Projection projection) {
        this.projections.remove(projection);
    }

    public void clear() {
        this.projections.clear();
    }

    /**
     * On an empty list this returns false, while allIncluded returns true.
     */
    public boolean anyIncluded() {
        return (projections.stream().anyMatch(el -> ((Projection) el).isIncluded()));
    }

    public boolean allIncluded() {
        return (projections.stream().allMatch(el -> ((Projection) el).isIncluded()));
    }

    public Map toMap() {
        Map result = new HashMap<>();
        List srcList = new ArrayList<>();
        // Any element that is not a Projection, added through the live list, makes this cast
        // throw.
        for (Projection projection : (List<Projection>) this.projections) {
            srcList.add(projection.toMap());
        }
        result.put("projectionStateMembers", srcList);
        return result;
    }

    public static ProjectionList fromMap(Map source) {
        ProjectionList projectionState = new ProjectionList();
        // If the key is missing, get returns null and the loop throws NullPointerException.
        for (Map map : (List<Map>) source.get("projectionStateMembers")) {
            projectionState.add(Projection.fromMap(map));
        }
        return projectionState;
    }

}
