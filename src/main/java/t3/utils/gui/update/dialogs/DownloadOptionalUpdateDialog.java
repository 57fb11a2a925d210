/*
 * Download prompt for an update the user may decline. On top of the base buttons it adds Skip this
 * version, and it wires each non-download button to a listener that records the choice in the
 * UpdateManager and closes.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.banner.BannerSink;
import app.utils.OperatingSystem;
import app.utils.online.updates.UpdateManager;
import t3.utils.swt.UiThread;

public class DownloadOptionalUpdateDialog extends DownloadUpdateDialog {
	
	/**
	 * Must differ from the base ids 22–24 so getButton finds the right button.
	 */
	private final int skipButtonId = 25;

	//
	// Constructor
	//
	
	public DownloadOptionalUpdateDialog(UpdateManager updManager, String details, BannerSink sink) {
		super(updManager, details, sink);
	}

	//
	// Methods
	//
		
	@Override
	public void create() {
		super.create();
		Button remindOnNextStartButton = getButton(remindOnNextStartButtonId);
		Button remindLaterButton = getButton(remindLaterButtonId);
		getButton(skipButtonId).addSelectionListener(new SkipVersionListener(this));	
		remindOnNextStartButton.addSelectionListener(new RemindOnNextStartOptionalListener(this));
		remindLaterButton.addSelectionListener(new RemindLaterListener(this));
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// On Windows the skip button goes after the base buttons, elsewhere before them, since
		// buttons are laid out in creation order.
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
		return new Point(UiThread.scaleX(1050), UiThread.scaleY(550));
	}
}
