/*
 * Modal prompt shown after an export unit's source changes. It offers four radio choices about
 * updating the target path, plus OK and Cancel buttons. Each radio gets its own listener that
 * holds this dialog. Callers read the outcome through getUpdatePolicy and isAutoUpdate once the
 * dialog has closed.
 */
package t3.utils.export.dialog;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.LayoutFactory;
import t3.utils.export.UpdatePolicy;
import t3.utils.gui.dialogs.BaseDialog;

public class ChangeSourceDialog extends BaseDialog {
	/**
	 * These defaults stand for the first radio, which starts selected: setSelection fires no
	 * selection event, so these values are what the getters return if the user never clicks
	 * another choice.
	 */
	UpdatePolicy updatePolicy = UpdatePolicy.ASK_NEXT_TIME;

	boolean autoUpdate = true;

	public ChangeSourceDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite panel = (Composite) super.createDialogArea(parent);
		panel.setLayout(LayoutFactory.create().padding(14, 14, 16, 15).build());

		String explanation = "You have changed the source of this export unit.\n" +
				"Would you like Acme Workbench to automatically update the target path to match the new source?\n" +
				"\nYou may change this at any time in \"General export settings\".\n";

		new Label(panel, SWT.WRAP).setText(explanation);

		Button autoUpdateThenAskAgain = new Button(panel, SWT.RADIO);
		autoUpdateThenAskAgain.setText("Update and ask again next time");
		autoUpdateThenAskAgain.addSelectionListener(new UpdateAskAgainListener(this));
		// Preselected programmatically, so its listener does not run until the user clicks it.
		autoUpdateThenAskAgain.setSelection(true);

		Button dontAutoUpdateThenAskAgain = new Button(panel, SWT.RADIO);
		dontAutoUpdateThenAskAgain.setText("Don't update and ask again next time");
		dontAutoUpdateThenAskAgain.addSelectionListener(new AskAgainListener(this));

		Button alwaysAutoUpdate = new Button(panel, SWT.RADIO);
		alwaysAutoUpdate.setText("Always update");
		alwaysAutoUpdate.addSelectionListener(new AlwaysUpdateListener(this));

		Button neverAutoUpdate = new Button(panel, SWT.RADIO);
		neverAutoUpdate.setText("Never update");
		neverAutoUpdate.addSelectionListener(new NeverUpdateListener(this));

		return panel;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is created as the default button, so pressing Enter confirms the current choice.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	public UpdatePolicy getUpdatePolicy() {
		return updatePolicy;
	}

	public boolean isAutoUpdate() {
		return autoUpdate;
	}
}
