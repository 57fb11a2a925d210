package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that unticks every field.
 */
class DeselectAllListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    DeselectAllListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.checkAll( false );
    }
}
