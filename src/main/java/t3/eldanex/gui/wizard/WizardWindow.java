/*
 * The dialog that hosts a WizardFlow. It installs the application icons as default images for all
 * JFace windows and sizes itself with UI scaling. It also exposes next, finish and cancel for the
 * page callbacks.
 */
package t3.eldanex.gui.wizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;

import app.utils.AppInfo;
import t3.utils.gui.wizard.SourceDialog;
import t3.utils.swt.UiThread;

class WizardWindow extends SourceDialog {
	final WizardFlow wizard;

	/**
	 * Create the dialog.
	 */
	public WizardWindow(WizardFlow wizard, WizardDialogAdapter wizardDialogAdapter, int width, int height) {
		super(null, wizardDialogAdapter);

		this.wizard = wizard;
		List<Image> images = new ArrayList<>();
		AppInfo.addWindowImages(images);
		Window.setDefaultImages(images.toArray(new Image[] {} ));
		setDialogSize(UiThread.scaleX(width), UiThread.scaleY(height));
	}

	public void next() {
		pressNext();
	}

	public void finish() {
		pressFinish();
	}

	public void cancel() {
		cancelPressed();
	}

	@Override
	protected boolean isFinishEnabled() {
		// Until the page has a state the base rule decides. After that, Finish is enabled when
		// canFinish allows it or the page's own stored state is final.
		if (((PageWrapper) getCurrentPage()).state == null) {
			return super.isFinishEnabled();
		}
		return canFinish() || ((PageWrapper) getCurrentPage()).state.isFinalState();
	}
}
