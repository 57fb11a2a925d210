package t3.export.dialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.docsview.tableview.SortOrder;

/**
 * Selection listener that maps the selected sort order label to a {@link SortOrder} and updates the dialog state.
 */
class SortOrderSelectionListener extends SelectionAdapter {

	/** Dialog holding the selection combo box. */
	final ExportFieldsDialog owner;

	/**
	 * Creates the listener that forwards selection events to the owning dialog.
	 * @param dialog dialog where the sort order combo lives
	 */
	SortOrderSelectionListener(ExportFieldsDialog dialog) {
		// Keeps the dialog, whose combo text is read on each event.
		owner = dialog;
	}//SortOrderSelectionListener()

	/**
	 * Parses the combo text into a {@link SortOrder} and instructs the dialog to adjust its settings.
	 * @param event selection event fired when the combo contents change
	 */
	@Override
	public void widgetSelected(SelectionEvent event) {
		// The combo text must equal a SortOrder constant name exactly; any other text makes
		// valueOf throw IllegalArgumentException.
		owner.setSortOrder(SortOrder.valueOf(owner.sortOrderCombo.getText()));
	}//widgetSelected()

}//class SortOrderSelectionListener
