package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu handler that unticks the selected fields.
 */
class UncheckSelectedListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    UncheckSelectedListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.checkSelected( false );
    }
}
