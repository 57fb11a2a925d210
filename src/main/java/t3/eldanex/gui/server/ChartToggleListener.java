/*
 * Whenever its checkbox is toggled, copies that checkbox's state into the selection bit for its
 * metric's id. This keeps the dialog's BitSet in step with the clicks before OK reads it.
 */
package t3.eldanex.gui.server;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Updates the dialog's selection when a chart checkbox is toggled.
 */

class ChartToggleListener extends SelectionAdapter {

	final ChartMetric metric;

	final Button checkbox;

	final ChartSelectionDialog dialog;

	ChartToggleListener(final ChartSelectionDialog dialog, final ChartMetric metric, final Button checkbox) {
		super();
		this.dialog = dialog;
		this.metric = metric;
		this.checkbox = checkbox;
	}

	@Override
	public void widgetSelected(final SelectionEvent e) {
		dialog.selection.set(metric.id, checkbox.getSelection());
	}

}

// EOF //
