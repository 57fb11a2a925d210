/*
 * Shared base of the install prompts. It creates Update now, Update on next start and Remind me
 * later buttons, connects the first two to UpdateNowListener and UpdateOnStartListener, and
 * focuses Update now. Subclasses connect Remind me later themselves after this create().
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.AppInfo;
import app.utils.OperatingSystem;
import app.utils.online.updates.UpdateManager;

public abstract class InstallUpdateDialog extends UpdateDialogBase {
	
	/**
	 * Same numbers as the download dialog's ids; each dialog has its own button bar, so they do
	 * not clash.
	 */
	protected final int updateNowButtonId = 22;
	protected final int updateOnNextStartButtonId = 23;
	protected final int remindLaterButtonId = 24;

	//
	// Constructor
	//
	
	public InstallUpdateDialog(UpdateManager updManager, String details) {
		super(updManager, details);
	}

	//
	// Methods
	//
		
	@Override
	public void create() {
		super.create();
		Button updateNowButton = getButton(updateNowButtonId);
		updateNowButton.addSelectionListener(new UpdateNowListener(this));
		updateNowButton.setFocus();
		getButton(updateOnNextStartButtonId).addSelectionListener(new UpdateOnStartListener(this));
	}	
	
	@Override 
	protected void createButtonsForButtonBar(Composite parent) {
		// Windows shows the default Update now button first, other systems show it last, since
		// creation order is layout order.
		if (OperatingSystem.isWindows()) {
			createButton(parent, updateNowButtonId, "Update now", true);		
			createButton(parent, updateOnNextStartButtonId, "Update on next " + AppInfo.getName() + " start", false);
			createButton(parent, remindLaterButtonId, "Remind me later", false);
		}
		else {
			createButton(parent, remindLaterButtonId, "Remind me later", false);
			createButton(parent, updateOnNextStartButtonId, "Update on next " + AppInfo.getName() + " start", false);
			createButton(parent, updateNowButtonId, "Update now", true);
		}
	}
	
	@Override
	protected String getTitle() {
		return "Update Ready";
	}	
	
	@Override
	protected String getDescription() {
		return "A new version of " + AppInfo.getName() + " is ready to be installed.";
	}
}
