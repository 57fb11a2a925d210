/*
 * When the details button is pressed, asks the adder's result panel to show its details and passes
 * the panel's shell.
 */
package t3.eldanex.gui.mapreduce;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowDetailsListener extends SelectionAdapter {
	final DetailsButtonAdder adder;

	ShowDetailsListener(DetailsButtonAdder adder) {
        super();
        this.adder = adder;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		super.widgetSelected(e);

		adder.panel.showDetails(adder.panel.getShell());
	}
}
