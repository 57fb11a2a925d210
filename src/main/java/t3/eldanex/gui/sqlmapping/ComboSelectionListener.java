/*
 * Combo selection handler for MappingEditDialog that reports a change of mapping type only when
 * the chosen index actually differs.
 */
package t3.eldanex.gui.sqlmapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter
{
	final MappingEditDialog dialog;

	//-----------------------------------------------------
	ComboSelectionListener(MappingEditDialog dlg)
	//-----------------------------------------------------
	{
		dialog=dlg;
	}

	//-----------------------------------------------------
	@Override
	public void widgetSelected(SelectionEvent e)
	//-----------------------------------------------------
	{
		// Reselecting the current entry does nothing; the dialog's stored index is updated before
		// onMappingTypeChanged runs, so the handler already sees the new index.
		if (dialog.mappingCombo.getSelectionIndex()!=dialog.mappingTypeIndex)
		{
			dialog.mappingTypeIndex=dialog.mappingCombo.getSelectionIndex();
			dialog.onMappingTypeChanged();
		}
	}
}
