package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu handler that moves the selected entries up one place.
 */
class ComparisonResult extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    ComparisonResult( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.moveUp();
    }
}
