/*
 * Tells the user a new version exists and that receiving it needs a renewed license. The message
 * is a Link whose anchor text is AppInfo2.renewLicenseAddress; selecting it runs
 * LaunchUrlListener, which opens the renewal URL. Only an OK button is offered.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.AppInfo2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

public class UpdateAvailableLinkDialog extends Dialog {

	// Fields
	
	private String version;

	//
	// Constructor
	//
	
	public UpdateAvailableLinkDialog(Shell shell, String version) {
		super(shell);
		this.version = version;
	}

	//
	// Methods
	//
		
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Update Available");
	}
	
	@Override
    protected Control createDialogArea(Composite parent) {
		Composite area = (Composite)super.createDialogArea(parent);
		area.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		area.setLayout(LayoutFactory.swtDefaults().numColumns(2).margins(10, 10).create());
		
		createLinkArea(area);
		
		return area;
	}
	
	private void createLinkArea(Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		String name = AppInfo.getFullName();
		// An empty version drops the parentheses, giving "A new version of X has been released."
		// instead of "A new version (v) of X ...". version must not be null, since isEmpty() is
		// called on it.
		link.setText(
			"A new version " + (version.isEmpty() ? "" : "(" + version + ") ") + "of " + name + " has been released.\n\n" +
			"To continue receiving updates for " + name + ",\n" +
			"please renew your license at <a href=\"#internal-link\">" + AppInfo2.renewLicenseAddress + "</a>");
		link.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).create());
		// The href is not read; the listener always opens the same URL.
		link.addSelectionListener(new LaunchUrlListener(this));
	}
		
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
