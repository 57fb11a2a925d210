package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu handler that adds a custom field to the tree.
 */
class AddCustomFieldMenuListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    AddCustomFieldMenuListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.addCustomField();
    }
}
