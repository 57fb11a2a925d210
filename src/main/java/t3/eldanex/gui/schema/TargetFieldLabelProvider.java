package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider.IStyledLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.graphics.Image;

import t3.eldanex.gui.fieldtree.ForeignKeyNode;
import t3.eldanex.gui.fieldtree.SchemaRoot;
import t3.eldanex.gui.fieldtree.SchemaTreeNode;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * The target tree's "Fields" column: each target's collection and its fields by name, with an
 * icon for collections and foreign keys.
 */
class TargetFieldLabelProvider extends LabelProvider implements IStyledLabelProvider {
    final ReschemaEditor editor;

    TargetFieldLabelProvider(ReschemaEditor owner) {
        this.editor = owner;
    }

    @Override
    public StyledString getStyledText(Object element) {
        // The styled name is shown in the column; getText gives the plain name.
        return ((SchemaTreeNode) element).getStyledName();
    }

    @Override
    public String getText(Object element) {
        return ((SchemaTreeNode) element).getName();
    }

    @Override
    public Image getImage(Object element) {
        // Roots are checked first and get the collection icon. Foreign keys get a link icon. For
        // any other node, null means no icon is shown.
        if (element instanceof SchemaRoot) {
            return IconManager.getIcon(IconKey.Collection);
        }
        if (element instanceof ForeignKeyNode) {
            return IconManager.getIcon(IconKey.Link);
        }
        return null;
    }
}
