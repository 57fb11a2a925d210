package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu handler that ticks the selected fields.
 */
class CheckSelectedListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    CheckSelectedListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.checkSelected( true );
    }
}
