package t3.utils.indextree.nodes;

import java.util.ArrayList;
import java.util.List;

import app.utils.indextree.CollectionItem;
import app.utils.indextree.SelectableItem;

/**
 * A tree node that holds labelled child nodes (its children add themselves).
 */
public class FolderNode extends CollectionItem {

    private final List<CollectionItem> children = new ArrayList<>();

    public FolderNode(final String text, final SelectableItem parent) {
        super(text, parent);
    }

    public synchronized void addChild(final CollectionItem child) {
        children.add(child);
    }

    @Override
    public synchronized List<CollectionItem> getChildren() {
        return new ArrayList<>(children);
    }

    @Override
    public boolean isFolder() {
        return true;
    }
}
