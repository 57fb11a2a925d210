package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that ticks every field.
 */
class SelectAllListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    SelectAllListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // The argument is the check state given to every field.
        owner.checkAll( true );
    }
}
