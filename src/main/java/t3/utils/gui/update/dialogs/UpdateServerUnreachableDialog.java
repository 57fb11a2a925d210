/*
 * Error dialog shown when the update server cannot be reached: the system error icon and a message
 * Link sit side by side in two columns, with a single OK button. The message names the application
 * via AppInfo.getFullName() and shows AppInfo2.supportEmail as link text, styled by
 * UiThread.applyLinkStyle.
 */
package t3.utils.gui.update.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import app.utils.AppInfo2;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class UpdateServerUnreachableDialog extends Dialog {

	//
	// Constructor
	//
	
	public UpdateServerUnreachableDialog(Shell shell) {
		super(shell);
	}

	//
	// Methods
	//
		
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Failed to reach update server");
	}
	
	@Override
    protected Control createDialogArea(Composite parent) {
		// Reuses the standard dialog composite from super.createDialogArea and replaces its
		// layout, here with wider margins than UpdateFailedDialog and a spacing of 10 each way.
		Composite area = (Composite)super.createDialogArea(parent);
		area.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
		area.setLayout(LayoutFactory.swtDefaults().numColumns(2).extendedMargins(20, 20, 20, 10).spacing(10, 10).create());
		
		Label icon = new Label(area, SWT.NONE);
		icon.setImage(getShell().getDisplay().getSystemImage(SWT.ICON_ERROR));
		icon.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.BEGINNING, SWT.CENTER).create());

		createLinkArea(area);
		return area;
	}
	
	private void createLinkArea(Composite parent) {
		Link link = new Link(parent, SWT.NONE);
		link.setText(AppInfo.getFullName() + " failed to reach the update server. Please check your connection and try again later.\n\n" +
			"If the issue persists, please contact us at <a href=\"mailto:support@nimbus.example\">" + AppInfo2.supportEmail + "</a>.");
		link.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.CENTER, SWT.CENTER).create());
		UiThread.applyLinkStyle(link);		
	}
		
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Only OK is created, and JFace's default handling closes the dialog with that code.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
