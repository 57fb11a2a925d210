/*
 * Shows a fixed-size modal dialog listing pending shared-folder invitations in an InvitationTable.
 * Toolbar buttons accept or decline every invitation at once through the InvitationManager
 * singleton, while the table handles single invitations. Widgets are added to the dialog area in
 * order: description, toolbar, table area, then a closing note.
 */
package sharing.invitations;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.sharing.InvitationTable;
import t3.utils.gui.dialogs.ModalDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.WidgetFactory;

public class JoinSharedFoldersDialog extends ModalDialog {

	public JoinSharedFoldersDialog(final Shell shell) {
		super(shell);
		setDialogSize(500, 400);
		setDialogTitle("Join shared folders");
	}

	@Override
	protected Control createDialogArea(final Composite parent) {

		final var area = (Composite) super.createDialogArea(parent);
		addDescription(area, "You have been invited to join the following shared folders:\n");

		final var toolbar = WidgetFactory.TOOLBAR.create(area);
		// The toolbar stretches horizontally only, leaving spare height to the invitation area,
		// which grabs space in both directions.
		toolbar.setLayoutData(GridDataBuilder.create().grab(true, false).build());
		final var acceptAll = new ToolItem(toolbar, SWT.PUSH);
		// In SWT the ampersand marks the next letter as the keyboard mnemonic, here A for accept
		// and D for decline.
		acceptAll.setText("&Accept all");
		acceptAll.setImage(IconManager.getIcon(IconKey.TickGreen));
		acceptAll.addListener(SWT.Selection, e -> InvitationManager.INSTANCE.acceptAllSharedFolderInvitations());

		final var declineAll = new ToolItem(toolbar, SWT.PUSH);
		declineAll.setText("&Decline all");
		declineAll.setImage(IconManager.getIcon(IconKey.DeclineColour));
		declineAll.addListener(SWT.Selection, e -> InvitationManager.INSTANCE.declineAllSharedFolderInvitations());

		final var invitationArea = new Composite(area, SWT.NONE);
		invitationArea.setLayout(LayoutFactory.create().build());
		invitationArea.setLayoutData(GridDataBuilder.create().grab(true, true).build());
		// The table is not kept in a field; as a child of invitationArea it is disposed along with
		// that composite.
		new InvitationTable(invitationArea);

		addNote(area, "Shared folder invites can be managed at any time through My resources pane.");

		return area;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		// Replaces the default button set with a single button that shows the Close label, uses
		// the OK id and is the default button.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.CLOSE_LABEL, true);
	}
}
