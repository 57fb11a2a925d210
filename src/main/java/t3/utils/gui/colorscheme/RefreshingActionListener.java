/*
 * Applies a chosen ColorPreset to one row when a selection fires, then refreshes the owner's
 * viewer so the table shows the change.
 */
package t3.utils.gui.colorscheme;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshingActionListener extends SelectionAdapter {

	// Fields
	
	final Object target;	
	final ColorPreset launcher;
	final ColorEditingSupport owner;

	//
	// Constructor
	//
	
	RefreshingActionListener(ColorEditingSupport owner, Object target, ColorPreset launcher)	{
		this.owner = owner;
		this.target = target;
		this.launcher = launcher;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent dce) {
		((ColorRow) target).setOption(launcher);
		// Refresh after setOption; without it the viewer keeps showing the row's old option.
		owner.editor.viewer.refresh();
	}
}
