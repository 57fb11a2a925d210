/*
 * Renders the copy-mode column of a CopyModeTree, showing each node's copy-mode label for the
 * chosen connection context and painting only rows the tree considers checkable.
 */
package app.sharing;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Event;

import app.resource.ConnectionContext;
import app.explorer.tree.TreeNode;
import t3.utils.widgets.StyledLabelProviderBase;

public class SharedFolderLabelProvider extends StyledLabelProviderBase {

    final CopyModeTree owner;
    /**
     * Null, as set by the one-argument constructor, selects connection labels, since
     * getDisplayString treats anything but TASK that way.
     */
    ConnectionContext mode;

    public SharedFolderLabelProvider(CopyModeTree owner) {
        this(owner, null);
    }

    public SharedFolderLabelProvider(CopyModeTree owner, ConnectionContext mode) {
        super();
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    protected boolean isSelectable(Object loadedItem) {
        // A row is selectable only while the tree widget is enabled and the row is checked.
        return owner.tree.isEnabled() && owner.isChecked(loadedItem);
    }

    @Override
    protected void paint(Event event, Object element) {
        if (owner.isCheckable(element)) {
            super.paint(event, element);
        }
    }

    @Override
    protected StyledString getStyledText(Object element) {
        // This local shadows the field, which is read below as this.mode.
        CopyMode mode = null;
        if (element instanceof TreeNode) {
            TreeNode label = (TreeNode) element;
            mode = owner.getCopyMode(label);
        }

        // The label gets a leading space and non-tree elements get empty text; reading a mode
        // above also records the inherited value for nodes that had none.
        return mode != null ? new StyledString(" " + mode.getDisplayString(this.mode)) : new StyledString("");
    }
}
