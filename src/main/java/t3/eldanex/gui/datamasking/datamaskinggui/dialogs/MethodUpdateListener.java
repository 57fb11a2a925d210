/*
 * Selection listener that fires METHOD_UPDATE with a null payload on the boolean editor's event
 * listener. It reads and changes no editor state, so any refresh happens in that listener.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;

/**
 * Fires a method update event on selection.
 */
class MethodUpdateListener extends SelectionAdapter
{
	final BooleanSubstitutionEditor owner;
	
	MethodUpdateListener(BooleanSubstitutionEditor editor)
	{
		super();
		owner=editor;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) 
	{
		owner.eventListener.handleEvent(MaskingEvent.METHOD_UPDATE, null);
	}
}
