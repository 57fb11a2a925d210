package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu handler that ticks the selected fields.
 */
class ConnectionItem extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    ConnectionItem( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.checkSelected( true );
    }
}
