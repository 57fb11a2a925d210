/*
 * Dialog for adding or editing one SSH credential. createDialogArea places an info line and a
 * ProfileEditorPanel bound to the credential and the given connections. The title and info text
 * switch to edit mode whenever a non-empty connection name was supplied. Pressing Save first asks
 * the panel to validate; a thrown exception is shown to the user and keeps the dialog open,
 * otherwise it closes normally. getCredential reads the result back from the panel, so it works
 * only after the dialog area has been built.
 */
package t3.eldanex.gui.ssh;

import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.credential.SshCredential;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The SSH Profile dialog.
 */
@SuppressWarnings({ "unused", "FieldCanBeLocal", "rawtypes" })
public class SshProfileDialog extends BaseDialog
{
    private final Set connections;
    private final String connectionName;
    private final SshCredential credential;
    private ProfileEditPanel form;

    /**
     * Constructor
     *
     * @param shell The shell of the parent window.
     */
    public SshProfileDialog(Shell shell, Set connections)
    {
        // Add mode: a fresh credential and an empty connection name, which createDialogArea treats
        // as no connection.
        this(shell, new SshCredential(), connections, "");
    }

    /**
     * Constructor
     *
     * @param shell          The shell of the parent window.
     * @param inputSshProfile The SSH profile structure that keeps SSH related properties.
     */
    public SshProfileDialog(Shell shell, SshCredential inputSshProfile, Set connections, String connectionName)
    {
        super(shell, true);
        // A null profile is replaced by an empty one so the panel always has a credential to edit.
        this.credential = inputSshProfile != null ? inputSshProfile : new SshCredential();
        this.connections = connections;
        this.connectionName = connectionName;
    }

    /**
     * Returns the SSH credential.
     *
     * @return The SSH credential.
     */
    public SshCredential getCredential()
    {
        // form is set only in createDialogArea; before that this call has no panel to read from.
        return (SshCredential) form.getCredential();
    }

    /**
     * Fits the dialog to the form's rows after an edit showed or hid some.
     */
    void refreshState()
    {
        // The dialog is not user-resizable, so packing the shell to its preferred size is how it
        // follows rows appearing or disappearing.
        getShell().pack();
    }

    /**
     * Adds info label into the given area.
     *
     * @param area    Parent composite.
     * @param message Info text.
     */
    private void addInfoLabel(Composite area, String message)
    {
        Composite infoPane = new Composite(area, SWT.NONE);
        infoPane.setLayout(LayoutFactory.gridLayout().margins(10, 0).spacing(5, 10).equalWidth(false).create());
        infoPane.setLayoutData(GridDataBuilder.builder().build());

        Label messageLabel = new Label(infoPane, SWT.NONE);
        messageLabel.setText(message);
        messageLabel.setLayoutData(GridDataBuilder.builder().align(GridData.FILL, GridData.CENTER).grab(true, false).build());
    }

    /*
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, "Save", true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    /*
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
    @Override
    protected void okPressed()
    {
        try
        {
            // Validation signals bad input by throwing; the early return skips super.okPressed, so
            // the dialog stays open with the user's entries intact.
            form.validate();
        }
        catch (Exception e)
        {
            MessageDialogs.showError(getShell(), "Invalid Input", e);
            return;
        }

        super.okPressed();
    }

    /*
     * @see org.eclipse.jface.window.Window#isResizable()
     */
    @Override
    protected boolean isResizable()
    {
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite area = (Composite) super.createDialogArea(parent);
        // The line below gives the area a preferred width of 700 pixels, which the shell's pack in
        // refreshState takes into account.
        area.setLayoutData(GridDataBuilder.builder().grab(true, true).build());
        ((GridData) area.getLayoutData()).widthHint = 700;
        area.setLayout(LayoutFactory.gridLayout().margins(10, 10).spacing(5, 10).equalWidth(false).create());

        // A null or empty connection name means add mode; the same test picks the title below.
        addInfoLabel(area, connectionName != null && !connectionName.isEmpty() ?
                "You are updating the SSH profile assigned to " + connectionName :
                "Please enter the authentication details for the SSH tunnel connection.");
        form = new ProfileEditorPanel(this, area, credential, connections);

        setTitle(connectionName != null && !connectionName.isEmpty() ? "Edit SSH Profile" : "Add SSH Profile");

        return area;
    }
}
