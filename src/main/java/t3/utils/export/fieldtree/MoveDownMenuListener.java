package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu handler that moves the selected entries down one place.
 */
class MoveDownMenuListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    MoveDownMenuListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.moveDown();
    }
}
