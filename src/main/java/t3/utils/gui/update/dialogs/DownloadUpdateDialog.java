/*
 * Shared base of the two download prompts. It lays out Download now and two reminder buttons,
 * wires Download now to DownloadNowListener and gives it focus. Subclasses add listeners for the
 * reminder buttons after calling this create(). The BannerSink is kept so listeners can show the
 * download banner.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.banner.BannerSink;
import app.utils.AppInfo;
import app.utils.OperatingSystem;
import app.utils.online.updates.UpdateManager;

public abstract class DownloadUpdateDialog extends UpdateDialogBase {
	
	/**
	 * Custom ids outside JFace's OK and Cancel ids, so the default buttonPressed ignores them and
	 * only the added listeners react.
	 */
	protected final int downloadButtonId = 22;
	protected final int remindOnNextStartButtonId = 23;
	protected final int remindLaterButtonId = 24;
	
	protected BannerSink downloadHandler;

	//
	// Constructor
	//
	
	public DownloadUpdateDialog(UpdateManager updManager, String details, BannerSink sink) {
		super(updManager, details);
		downloadHandler = sink;
	}

	//
	// Methods
	//
		
	@Override
	public void create() {
		super.create();
		Button downloadButton = getButton(downloadButtonId);
		downloadButton.addSelectionListener(new DownloadNowListener(this));
		downloadButton.setFocus();
	}	
	
	@Override 
	protected void createButtonsForButtonBar(Composite parent) {
		// Creation order is layout order: Windows puts the default Download now first, other
		// systems last.
		if (OperatingSystem.isWindows()) {
			createButton(parent, downloadButtonId, "Download now", true);		
			createButton(parent, remindOnNextStartButtonId, "Remind me on next " + AppInfo.getName() + " start", false);
			createButton(parent, remindLaterButtonId, "Remind me later", false);
		}
		else {
			createButton(parent, remindLaterButtonId, "Remind me later", false);
			createButton(parent, remindOnNextStartButtonId, "Remind me on next " + AppInfo.getName() + " start", false);
			createButton(parent, downloadButtonId, "Download now", true);
		}
	}
	
    @Override
	protected String getTitle() {
		return "Update Available";
	}	
	
    @Override
	protected String getDescription() {
		return "A new version of " + AppInfo.getName() + " is ready to be downloaded.";
	}
}
