/*
 * Install prompt the user may decline: adds a Skip this version button to the base buttons and
 * wires Remind me later and Skip to listeners that record the choice and close.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import app.utils.OperatingSystem;
import app.utils.online.updates.UpdateManager;
import t3.utils.swt.UiThread;

public class InstallOptionalUpdateDialog extends InstallUpdateDialog {

	/**
	 * Distinct from the base ids 22–24 used for the other buttons.
	 */
	private final int skipButtonId = 25;
	
	//
	// Constructor


	public InstallOptionalUpdateDialog(UpdateManager updateManager, String details) {
		super(updateManager, details);
	}

	//
	// Methods


	@Override
	public void create() {
		super.create();
		getButton(remindLaterButtonId).addSelectionListener(new RemindLaterOnUpdateListener(this));
		getButton(skipButtonId).addSelectionListener(new SkipVersionOnUpdateListener(this));
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Windows appends the skip button after the base buttons; other systems put it first.
		if (OperatingSystem.isWindows()) {
			super.createButtonsForButtonBar(parent);
			createButton(parent, skipButtonId, "Skip this version", false);		
		}
		else {
			createButton(parent, skipButtonId, "Skip this version", false);			
			super.createButtonsForButtonBar(parent);
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(UiThread.scaleX(950), UiThread.scaleY(550));
	}
}
