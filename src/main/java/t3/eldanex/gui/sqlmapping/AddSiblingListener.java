/*
 * Menu selection handler that forwards a click to FieldMappingMenu.addSibling, which runs its own
 * feature check and dialog.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddSiblingListener extends SelectionAdapter
{
	final FieldMappingMenu menuView;

	//----------------------------------------------------------
	AddSiblingListener(FieldMappingMenu view)
	//----------------------------------------------------------
	{
		this.menuView=view;
	}

	//----------------------------------------------------------
	@Override
	public void widgetSelected(SelectionEvent e)
	//----------------------------------------------------------
	{
		// The selection event itself is not used; the selected tree mapping that addSibling reads
		// decides where the new field goes.
		menuView.addSibling();
	}
}
