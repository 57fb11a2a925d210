package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that moves the selected entries down one place.
 */
class MoveDownSelectionListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    MoveDownSelectionListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.moveDown();
    }
}
