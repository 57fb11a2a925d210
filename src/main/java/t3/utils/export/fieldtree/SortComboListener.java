package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sorts the tree by the order chosen in the sort combo, whose items are SortOrder names.
 */
class SortComboListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    SortComboListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // valueOf throws IllegalArgumentException unless the combo text is exactly a SortOrder
        // constant name.
        owner.sortBy( t3.utils.docsview.tableview.SortOrder.valueOf( owner.sortCombo.getText() ) );
    }
}
