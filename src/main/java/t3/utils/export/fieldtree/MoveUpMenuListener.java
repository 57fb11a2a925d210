package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu handler that moves the selected entries up one place.
 */
class MoveUpMenuListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    MoveUpMenuListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.moveUp();
    }
}
