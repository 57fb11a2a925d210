package t3.eldanex.gui.schema.model;

import java.util.ArrayList;

import t3.eldanex.gui.fieldtree.ObjectNode;
import t3.eldanex.gui.fieldtree.SchemaNode;
import t3.eldanex.gui.fieldtree.SchemaRoot;
import t3.eldanex.gui.schema.CollectionInfo;

/**
 * The root of a target collection filled by unwinding a source array or object: each of its
 * elements becomes a document of the collection.
 */
public class ExtractRoot extends ObjectNode {

    private boolean array;

    public ExtractRoot(CollectionInfo ci) {
        super(ci);
    }

    /** The source field whose elements are unwound. */
    public void setSourcePath(String sourcePath) {
        setGroupName(sourcePath);
    }

    @Override
    public String getSourcePath() {
        // No source path reads as "", the "none" of SchemaElement.getSourcePath().
        return getGroupName() == null ? "" : getGroupName();
    }

    public void setArray(boolean array) {
        this.array = array;
    }

    @Override
    public boolean isArray() {
        return array;
    }

    @Override
    public SchemaRoot copy() {
        ObjectNode group = copyGroup();
        ExtractRoot copy = new ExtractRoot(group.getCollectionInfo());
        // Loops over a snapshot because removeChild changes the group's list while it is walked.
        for (SchemaNode child : new ArrayList<>(group.getChildren())) {
            // Each child leaves the temporary group before it joins the copy, so it is never held
            // by both.
            group.removeChild(child);
            copy.addChild(child);
        }
        copy.setGroupName(getGroupName());
        copy.setKeepPrefixSegment(isKeepPrefixSegment());
        // The array flag is not part of the group, so it is copied separately.
        copy.array = array;
        return copy;
    }
}
