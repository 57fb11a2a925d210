package t3.utils.export.fieldtree;

import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.MenuItem;

/**
 * Before the field tree's context menu shows, its items are enabled as the toolbar buttons are
 * for the current selection; ticking and unticking need a selection.
 */
class ContextMenuListener extends MenuAdapter
{
    final AbstractFieldTreePanel owner;
    final MenuItem addItem, removeItem, moveUpItem, moveDownItem, checkItem, uncheckItem;

    ContextMenuListener( AbstractFieldTreePanel owner, MenuItem addItem, MenuItem removeItem, MenuItem moveUpItem,
                         MenuItem moveDownItem, MenuItem checkItem, MenuItem uncheckItem )
    {
        this.owner = owner;
        this.addItem = addItem;
        this.removeItem = removeItem;
        this.moveUpItem = moveUpItem;
        this.moveDownItem = moveDownItem;
        this.checkItem = checkItem;
        this.uncheckItem = uncheckItem;
    }

    @Override
    public void menuShown( MenuEvent e )
    {
        // Updated first, so the copied flags match the current selection.
        owner.updateToolbarState();
        addItem.setEnabled( owner.addFieldItem.getEnabled() );
        removeItem.setEnabled( owner.removeFieldItem.getEnabled() );
        moveUpItem.setEnabled( owner.moveUpItem.getEnabled() );
        moveDownItem.setEnabled( owner.moveDownItem.getEnabled() );
        // Ticking and unticking depend only on the selection, not on the toolbar.
        boolean selected = !owner.getSelection().isEmpty();
        checkItem.setEnabled( selected );
        uncheckItem.setEnabled( selected );
    }
}
