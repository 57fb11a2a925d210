/*
 * Computes a snapshot of flags once, from the items of the options' tree and the global connection
 * list. It counts the folders among the items, checks that every item is selectable, and checks
 * the ROBO limit on connections that have a descriptor.
 */
package app.utils.connman;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.swt.widgets.Widget;

import app.explorer.tree.TreeNode;
import app.utils.ByteSwapper;
import app.utils.FeatureFlags;

class ConnectionSelectionState {
    final boolean singleSelection;
    final boolean hasSelection;
    final boolean anyMatched;
    final boolean allMatched;
    final boolean anyNoValue;
    final boolean allEnabled;
    final boolean roboLimitOk;

    final ConnectionFilterController options;

    ConnectionSelectionState(ConnectionFilterController options, boolean containsSelection) {
        this.options = options;

        TreeItem[] items = options.tree.getItems();

        // Both flags need containsSelection; when it is false, both are false whatever the tree
        // holds.
        singleSelection = containsSelection && items.length == 1;
        hasSelection = containsSelection && items.length >= 1;

        boolean anyMatched = false;
        boolean allMatched = false;
        boolean anyNoValue = false;

        // For an empty tree, the three folder flags stay false.
        if (!ByteSwapper.isEmpty(items)){
            // the folders among the items
            List<TreeNode> folders = Arrays.stream(items).map(Widget::getData).filter(TreeNode.class::isInstance).map(TreeNode.class::cast).filter(TreeNode::isFolder).toList();
            long count = folders.size();

            anyMatched = count > 0;
            // Items whose data is not a TreeNode count as non-folders. For example, 3 items with 2
            // folders give anyMatched true and allMatched false.
            allMatched = count == items.length; // true when every item is a folder
            anyNoValue = folders.stream().anyMatch(tn -> tn.getParent() == null); // true when any folder has no parent
        }

        this.anyMatched = anyMatched;
        this.anyNoValue = anyNoValue;
        this.allMatched = allMatched;

        // Non-TreeNode items are skipped, and for an empty tree allMatch yields true.
        this.allEnabled = Arrays.stream(items).map(Widget::getData).filter(TreeNode.class::isInstance).map(TreeNode.class::cast).allMatch(TreeNode::isSelectable);
        // with the ROBO feature enabled, fewer than 3 connections with a descriptor are allowed
        Stream<Connection3> connections = ConnectionManager2.getInstance().getConnections().stream().filter(c -> c.getDescriptor() != null);
        // The count is taken only when ROBO is enabled. For example, 3 descriptor connections give
        // false, while with the flag off the result is always true.
        this.roboLimitOk = !FeatureFlags.ROBO.isEnabled() || connections.count() < 3;
    }
}
