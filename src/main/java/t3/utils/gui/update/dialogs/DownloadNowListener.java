/*
 * Starts a background download when Download now is pressed: shows the download banner through the
 * dialog's BannerSink, asks the UpdateManager to download with the fixed arguments below, then
 * closes.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.eldanex.gui.banner.BannerMessages;
import app.utils.online.updates.UpdateTrigger;

class DownloadNowListener extends SelectionAdapter {

	// Fields
	
	final DownloadUpdateDialog dialog;

	//
	// Constructor
	//
	
	DownloadNowListener(DownloadUpdateDialog owner) {
		dialog = owner;
	}

	//
	// Public methods
	//
		
	@Override
	public void widgetSelected(SelectionEvent e) {
	    dialog.downloadHandler.show(BannerMessages.backgroundDownloadBanner());
		dialog.updateManager.downloadUpdates("743", new String[] {"-q", "-Dinstall4j.keepLog=true"}, false, UpdateTrigger.MANUAL);
		
		// OK tells the mandatory dialog's close handler that a choice was made.
		dialog.setReturnCode(Dialog.OK);
		dialog.close();
	}
}
