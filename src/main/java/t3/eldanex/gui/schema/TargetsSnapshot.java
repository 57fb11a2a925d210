package t3.eldanex.gui.schema;

import java.util.Map;

import t3.eldanex.gui.fieldtree.SchemaRoot;

/**
 * One state of the Reschema editor's undo history: a copy of every target's field tree, by
 * collection, in target order.
 */
public class TargetsSnapshot {
    private final Map<CollectionInfo, SchemaRoot> targets;

    public TargetsSnapshot(Map targets) {
        this.targets = targets;
    }

    public Map<CollectionInfo, SchemaRoot> getTargets() {
        return targets;
    }
}
