package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Toolbar handler that adds a custom field to the tree.
 */
class AddCustomFieldListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    AddCustomFieldListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        owner.addCustomField();
    }
}
