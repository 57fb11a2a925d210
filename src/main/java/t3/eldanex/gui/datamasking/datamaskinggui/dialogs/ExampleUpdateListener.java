/*
 * Selection listener that tells the owning subtract-number editor's event listener to refresh the
 * example, sending EXAMPLE_UPDATE with no payload. It changes no editor state itself; the event
 * listener decides what to redraw.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;

/**
 * Update example display on method change.
 */
class ExampleUpdateListener extends SelectionAdapter
{
    final SubtractNumberSubstitutionEditor owner;
    
    ExampleUpdateListener(SubtractNumberSubstitutionEditor owner)
    {
        super();
        this.owner=owner;
    }
    
    @Override
    public void widgetSelected(SelectionEvent e) 
    {
        owner.eventListener.handleEvent(MaskingEvent.EXAMPLE_UPDATE, null);
    }
}
