/*
 * Removes the first selected custom SQL object from the registry of the currently chosen format,
 * then refreshes the viewer and the panel's state.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.sqlexport.SqlObjectDefinition;

class RemoveItemListener extends SelectionAdapter
{
	final MappingsEditor panel;

	//---------------------------------------------------
	RemoveItemListener(MappingsEditor panel)
	//---------------------------------------------------
	{
		this.panel=panel;
	}

	//---------------------------------------------------
	@Override
	public void widgetSelected(SelectionEvent e)
	//---------------------------------------------------
	{
		// With an empty selection nothing happens.
		if (!panel.viewer.getSelection().isEmpty())
		{
			// Only the first selected element is removed from the dialect's registry, and it must be an
			// SqlObjectDefinition.
			var sel=(SqlObjectDefinition)panel.viewer.getStructuredSelection()
				.getFirstElement();
			// The registry is looked up by the format selector's current value, so the object is
			// removed only from that format's registry.
			panel.registries.get(panel.formatSelector.getSelectedValue()).removeCustomObject(sel);
			panel.viewer.refresh();

			// refreshState runs after the viewer refresh, so it sees the list without the removed
			// object.
			panel.refreshState();
		}
	}
}
