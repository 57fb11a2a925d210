/*
 * Rebuilds the result tree's context menu each time it is shown, based on the first selected tree
 * item. Old items are disposed first, then an edit-comment entry and a separator are added, then
 * explore entries that depend on whether the element is an ArrayNode, FieldNode or TypeNode. Each
 * entry gets its own listener holding this menu and the element, and the listeners reach the
 * result page through the view field.
 */
package app.schema.docgen;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;

import app.scheme.analysis.ArrayNode;
import app.scheme.analysis.CommentedNode;
import app.scheme.analysis.FieldNode;
import t3.schema.model.TypeNode;
import app.utils.document.FieldType;
import app.utils.gui.ContextMenuItem;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

class TreeContextMenu extends MenuAdapter {
    final ResultPage view;

    TreeContextMenu(ResultPage view) {
        this.view = view;
    }

    @Override
    public void menuShown(MenuEvent e) {
        // With no analysis loaded, the method returns before disposing anything, so the existing
        // items stay.
        if(view.analysis == null) return;

        // Items are disposed first so entries do not pile up across repeated showings.
        MenuItem[] menuItems0 = view.contextMenu.getItems();
        for(int i = 0; i < menuItems0.length; i++)
            menuItems0[i].dispose();

        TreeItem[] items = view.resultTree.getSelection();
        // With no selection, or a non-CommentedNode element, the menu is left empty.
        if(items == null || items.length < 1) return;
        // Only the first selected item is used, even when several are selected.
        Object element = items[0].getData();
        if(!(element instanceof CommentedNode)) return;

        // Every CommentedNode gets the edit entry, whatever its subtype.
        MenuItem editItem = new MenuItem(view.contextMenu, SWT.NONE);
        editItem.setText("Edit Comment (see right pane after clicking)");
        editItem.setImage(IconManager.getIcon(IconKey.Edit));
        editItem.addSelectionListener(new EditCommentListener(this, element));
        new MenuItem(view.contextMenu, SWT.SEPARATOR);
        // ArrayNode is tested before FieldNode, so an element that is both gets only the array
        // entries.
        if(element instanceof ArrayNode) {
            ArrayNode arrayNode = (ArrayNode)element;

            MenuItem menuItem2 = new MenuItem(view.contextMenu, SWT.NONE);
            menuItem2.setText("Explore documents with selected field of type " + FieldType.ARRAY.toString());
            menuItem2.setImage(IconManager.getIcon(IconKey.InTableSearch));
            menuItem2.addSelectionListener(new ExploreContainingListener(this, element));

            // One entry per child type of the array's summary; for example, elements seen as
            // string and int give two "... with elements of type" entries.
            for(TypeNode subType : Collections.unmodifiableCollection(arrayNode.getSummary().getChildren())) {
                MenuItem menuItem3 = new MenuItem(view.contextMenu, SWT.NONE);
                menuItem3.setText("... with elements of type " + subType.getFieldType().toString());
                menuItem3.setImage(IconManager.getIcon(IconKey.Blank));
                menuItem3.addSelectionListener(new ExploreElementListener(this, subType));
            }
        } else if(element instanceof FieldNode) {
            MenuItem menuItem2 = new MenuItem(view.contextMenu, SWT.NONE);
            menuItem2.setText("Explore documents containing selected field");
            menuItem2.setImage(IconManager.getIcon(IconKey.InTableSearch));
            menuItem2.addSelectionListener(new ExploreContainingListener(this, element));

            ContextMenuItem menuItem3 = new ContextMenuItem(view.contextMenu, SWT.NONE);
            menuItem3.setText("Explore documents not containing selected field");
            menuItem3.setImage(IconManager.getIcon(IconKey.InTableSearch));
            // Unlike the plain MenuItems, this ContextMenuItem is given a separator before it.
            menuItem3.setSeparatorBefore();
            menuItem3.addSelectionListener(new ExploreNotContainingListener(this, element));

            FieldNode fieldNode = (FieldNode)element;
            Collection<TypeNode> types = Collections.unmodifiableCollection(fieldNode.getChildren());
            // Per-type entries appear only when a field has more than one type; for example, a
            // field seen as string and null gets two, and a field with one type gets none.
            if(types.size() > 1) {
                for(TypeNode subType : types) {
                    MenuItem menuItem4 = new MenuItem(view.contextMenu, SWT.NONE);
                    menuItem4.setText("... of type " + subType.getFieldType().toString());
                    menuItem4.setImage(IconManager.getIcon(IconKey.Blank));
                    menuItem4.addSelectionListener(new ExploreElementListener(this, subType));
                }
            }
        } else if(element instanceof TypeNode) {
            // A type node gets a single explore entry for its own field type.
            TypeNode typeNode = (TypeNode)element;
            MenuItem menuItem2 = new MenuItem(view.contextMenu, SWT.NONE);
            menuItem2.setText("Explore documents with selected field of type " + typeNode.getFieldType().toString());
            menuItem2.setImage(IconManager.getIcon(IconKey.Blank));
            menuItem2.addSelectionListener(new ExploreElementListener(this, typeNode));
        }
    }
}
