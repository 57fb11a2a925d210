/*
 * Tree viewer that orders its elements with an ItemComparator, installed by each constructor. It
 * hides items whose data is a CollectionItem or an ItemNode that is flagged as hidden.
 */
package app.eldanex.gui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import t3.utils.tree.IndexTreeViewer;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.ItemNode;

/**
 * Sorts elements of this IndexTreeViewer
 */
public class SortableFilterTree extends IndexTreeViewer
{
    public SortableFilterTree(Composite parent)
    {
        super(parent);
        initComparator();
    }

    public SortableFilterTree(Composite parent, int style)
    {
        super(parent, style);
        initComparator();
    }

    public SortableFilterTree(Tree tree)
    {
        super(tree);
        initComparator();
    }

    /**
     * Called after each super constructor so all three constructors sort the same way.
     */
    private void initComparator()
    {
        setComparator(new ItemComparator(this));
    }

    /**
     * Data of any other type falls back to the base viewer's rule.
     */
    @Override
    public boolean isItemHidden(TreeItem i)
    {
        Object data = i.getData();
        if (data instanceof CollectionItem) {
            return ((CollectionItem) data).isHidden();
        } else if (data instanceof ItemNode) {
            return ((ItemNode) data).isHidden();
        }
        return super.isItemHidden(i);
    }
}
