/*
 * Lets the user choose which charts of a ServerStatusChartsTab are shown. A BitSet indexed by
 * metric id mirrors the checkboxes. It is seeded from the tab's selected ids, each toggle updates
 * one bit, and the Select All and Select None buttons set every checkbox and bit together. On OK,
 * an empty selection is refused. Otherwise the bits replace the tab's selectedIds, and the tab
 * persists its state and rebuilds its charts.
 */
package t3.eldanex.gui.server;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Dialog for choosing which server status charts are shown.
 */

class ChartSelectionDialog extends BaseDialog {

	final ServerStatusChartsTab model;

	/**
	 * Bits are metric ids. Select All and OK treat positions 0 to metrics.size()-1 as the ids.
	 */
	BitSet selection;

	private List checkboxes;

	ChartSelectionDialog(final ServerStatusChartsTab model, final Shell parentShell) {
		super(parentShell);
		this.model = model;
		selection = new BitSet(model.metrics.size());
		checkboxes = new ArrayList();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite result = (Composite) super.createDialogArea(parent);
		result.setLayout(LayoutFactory.fillDefaults().create());
		result.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(580, 500).create());
		result.getShell().setText("Select Server Status Charts");

		model.metrics.forEach((Consumer<ChartMetric>) metric -> {
			Composite row = new Composite(result, SWT.NONE);
			row.setLayout(LayoutFactory.swtDefaults().extendedMargins(0, 0, 0, 3).create());
			row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

			Button checkbox = new Button(row, SWT.CHECK);
			checkbox.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
			checkbox.setText(metric.title);
			checkbox.addSelectionListener(new ChartToggleListener(this, metric, checkbox));

			Label descr = new Label(row, SWT.WRAP);
			descr.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).indent(16, 0).create());
			descr.setText(metric.description);

			// Each checkbox and its bit start from the tab's current selection.
			boolean selected = model.selectedIds.contains(metric.id);
			checkbox.setSelection(selected);
			selection.set(metric.id, selected);

			checkboxes.add(checkbox);
		});

		result.pack();
		return result;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		parent.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Ids 18 and 19 are handled in buttonPressed.
		createButton(parent, 18, "Select All", false);
		createButton(parent, 19, "Select None", false);
		// The grab-horizontal spacer takes the free width, placing the inherited buttons at the
		// right. Since it is a plain label, the grid's column count is raised by hand to fit it.
		Label spacer = new Label(parent, SWT.NONE);
		spacer.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		GridLayout gl = (GridLayout) parent.getLayout();
		gl.numColumns++;
		gl.makeColumnsEqualWidth = false;
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == 18) {
			for (Button b : (List<Button>) checkboxes)
				b.setSelection(true);
			for (int i = 0; i < model.metrics.size(); i++)
				selection.set(i);
		} else if (buttonId == 19) {
			for (Button b : (List<Button>) checkboxes)
				b.setSelection(false);
			selection.clear();
		}
		// The base handler still runs for every id, so the standard buttons keep working.
		super.buttonPressed(buttonId);
	}

	@Override
	protected void okPressed() {
		// Returning without calling the base method keeps the dialog open.
		if (selection.cardinality() == 0) {
			MessageDialogs.showError(getShell(), "Invalid Selection", "At least one chart must be selected.");
			return;
		}
		// selectedIds is rebuilt from scratch, so deselected ids are removed.
		model.selectedIds.clear();
		for (int i = 0; i < model.metrics.size(); i++) {
			if (selection.get(i))
				model.selectedIds.add(i);
		}
		// State is persisted before the charts are rebuilt from the new ids.
		model.persistState();
		model.rebuildCharts();
		super.okPressed();
	}

}

// EOF //
