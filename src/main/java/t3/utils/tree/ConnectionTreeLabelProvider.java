package t3.utils.tree;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import app.utils.indextree.IndexFolderNode;
import app.utils.indextree.ItemNode;
import app.utils.indextree.SelectableItem;
import app.utils.indextree.ViewNode;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/** Names and icons of connection tree nodes: server, database, collection, view, indexes, index. */
public class ConnectionTreeLabelProvider extends LabelProvider implements IStyledLabelProvider {

    @Override
    public StyledString getStyledText(Object element) {
        StyledString text = new StyledString(getText(element));
        if (element instanceof DatabaseNode) {
            String decoration = ((DatabaseNode) element).getDecoration();
            if (decoration != null && !decoration.isEmpty()) {
                text.append(" " + decoration, StyledString.DECORATIONS_STYLER);
            }
        }
        return text;
    }

    @Override
    public String getText(Object element) {
        if (element instanceof SelectableItem) {
            String name = ((SelectableItem) element).getName();
            return name == null ? "" : name;
        }
        return element == null ? "" : element.toString();
    }

    @Override
    public Image getImage(Object element) {
        IconKey key = null;
        if (element instanceof ServerNode) {
            key = IconKey.OpenConnectionsTreeConnection;
        } else if (element instanceof DatabaseNode) {
            key = IconKey.OpenConnectionsTreeDatabase;
        } else if (element instanceof CollectionTreeNode) {
            key = IconKey.OpenConnectionsTreeCollection;
        } else if (element instanceof ViewNode) {
            key = IconKey.OpenConnectionsTreeView;
        } else if (element instanceof IndexFolderNode) {
            key = IconKey.OpenConnectionsTreeFolder;
        } else if (element instanceof ItemNode) {
            key = IconKey.OpenConnectionsTreeIndex;
        }
        return key == null ? null : IconManager.getIcon(key);
    }
}
