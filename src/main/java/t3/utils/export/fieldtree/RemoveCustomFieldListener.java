package t3.utils.export.fieldtree;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Context menu handler that removes the selected custom fields.
 */
class RemoveCustomFieldListener extends SelectionAdapter
{
    final AbstractFieldTreePanel owner;

    RemoveCustomFieldListener( AbstractFieldTreePanel owner )
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected( SelectionEvent e )
    {
        // Nothing is read from the event; the owner acts on its current tree selection.
        owner.removeCustomField();
    }
}
