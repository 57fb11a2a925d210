/*
 * Adds a "Show details" push button to the grid composite it is handed as a Consumer argument. The
 * parent's grid gets one more column so the button sits after the existing controls, and pressing
 * the button goes through ShowDetailsListener to the result panel.
 */
package t3.eldanex.gui.mapreduce;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

class DetailsButtonAdder implements Consumer {
	final MapReduceResultPanel panel;

	DetailsButtonAdder(MapReduceResultPanel resultsPanel) {
        super();
        panel = resultsPanel;
	}

	public void addDetailsButton(Composite parent) {
		final GridLayout oldLayout = (GridLayout) parent.getLayout();
		// The extra column gives the new button a cell of its own beside the existing children.
		parent.setLayout(LayoutFactory.fromLayoutOf(parent).columns(oldLayout.numColumns + 1).toGridLayout());

		final Button editOutputButton = new Button(parent, SWT.PUSH);
		editOutputButton.setText("Show details");
		editOutputButton.setLayoutData(GridDataBuilder.newData().align(SWT.LEFT, SWT.CENTER).toGridData());
		editOutputButton.addSelectionListener(new ShowDetailsListener(this));
	}

	@Override
	public void accept(Object t) {
		// t must be a Composite with a GridLayout, or the casts here and in addDetailsButton fail.
		addDetailsButton((Composite) t);
	}

}
