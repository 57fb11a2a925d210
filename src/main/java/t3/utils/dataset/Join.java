package t3.utils.dataset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A dataset as a model reads it: joined to its parent dataset (named by the alias) by the keys,
 * with further datasets attached by join conditions.
 */
public class Join {

    Dataset dataset;
    String alias;
    /**
     * Null marks a root join; an empty list is a joined dataset with no keys.
     */
    final List<KeyPair> keys;
    final List<JoinCondition> conditions = new ArrayList<>();

    /**
     * A dataset read on its own, as the root of a model.
     */
    public Join(Dataset dataset) {
        this.dataset = dataset;
        this.alias = null;
        this.keys = null;
    }

    /**
     * @param alias the name of the parent dataset the keys refer to
     */
    public Join(Dataset dataset, String alias, List<KeyPair> keys) {
        this.dataset = dataset;
        this.alias = alias;
        // Copied, so later changes to the caller's list don't reach this join.
        this.keys = keys == null ? null : new ArrayList<>(keys);
    }

    public Dataset getDataset() {
        return dataset;
    }

    public void setDataset(Dataset dataset) {
        this.dataset = dataset;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * @return The keys to the parent dataset, or null for a root join
     */
    public List<KeyPair> getKeys() {
        return keys;
    }

    /**
     * @return The name of the parent dataset whose row the keys are read from
     */
    public String getRootKey() {
        return alias;
    }

    /**
     * @return The keys as (parent column, column of this dataset) pairs
     */
    public List<KeyPair> getKeyColumns() {
        // A root join gets a fresh empty list on each call, so adding to it has no effect;
        // otherwise this is the live list.
        return keys == null ? new ArrayList<>() : keys;
    }

    public List<JoinCondition> getConditions() {
        // The live list; changing it changes the join and what toMap writes.
        return conditions;
    }

    /**
     * Attaches a dataset whose rows match the parent's by the keys.
     */
    public void attach(Dataset referenced, String parentName, List<KeyPair> joinKeys) {
        conditions.add(new JoinCondition(parentName, referenced, joinKeys));
    }

    /**
     * Drops the conditions that attach the dataset.
     */
    public void removeReferences(Dataset referenced) {
        // Datasets are compared with equals, and every condition attaching the dataset is dropped.
        conditions.removeIf(c -> c.getReferencedDataset().equals(referenced));
    }

    Map toMap() {
        Map map = new HashMap();
        map.put("dataset", dataset.toMap());
        map.put("alias", alias);
        map.put("keys", keys == null ? null : keysToList(keys));
        List conditionList = new ArrayList();
        for (JoinCondition condition : conditions) {
            conditionList.add(condition.toMap());
        }
        map.put("conditions", conditionList);
        return map;
    }

    static Join fromMap(Map map) {
        List keyList = (List) map.get("keys");
        // A missing or null "keys" stays null, so a root join is still a root after toMap and
        // fromMap; keysFromList alone would give an empty list.
        Join join = new Join(Dataset.fromMap((Map) map.get("dataset")), (String) map.get("alias"),
                keyList == null ? null : keysFromList(keyList));
        List conditionList = (List) map.get("conditions");
        // Conditions are optional in the map; without them the join attaches no datasets.
        if (conditionList != null) {
            for (Object condition : conditionList) {
                join.conditions.add(JoinCondition.fromMap((Map) condition));
            }
        }
        return join;
    }

    static List keysToList(List<KeyPair> keys) {
        List list = new ArrayList();
        for (KeyPair key : keys) {
            list.add(key.toMap());
        }
        return list;
    }

    static List<KeyPair> keysFromList(List list) {
        List<KeyPair> keys = new ArrayList<>();
        if (list != null) {
            for (Object key : list) {
                keys.add(KeyPair.fromMap((Map) key));
            }
        }
        return keys;
    }
}
