/*
 * Dialog that lets the user pick one or more saved connections from a tree to receive an SSH
 * credential. setCredential must be called before the dialog is opened, because building the
 * dialog area reads the credential's name for the prompt. The tree's selection handler enables the
 * Assign button only when the whole selection resolves to connections. On Assign the resolved
 * values are copied into selectedConnections, which the caller reads through
 * getSelectedConnections after the dialog closes. Expand-all and collapse-all shortcuts are bound
 * to the tree.
 */
package t3.eldanex.gui.ssh;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import t3.eldanex.gui.credential.SshCredential;
import app.resource.ConnectionContext;
import app.utils.connman.ConnectionTreeView;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;

@SuppressWarnings({ "FieldCanBeLocal", "BooleanMethodIsAlwaysInverted", "rawtypes" })
public class AssignCredentialDialog extends BaseDialog
{

    ConnectionTreeView connectionPicker;

    SshCredential credential;

    // Stays null until Assign is pressed, so a cancelled dialog yields null from
    // getSelectedConnections.
    ArrayList selectedConnections = null;

    protected AssignCredentialDialog(Shell parentShell)
    {
        super(parentShell);
        setTitle("Assign to Connections");
    }

    @Override
    protected Control createDialogArea(Composite parent)
    {
        Composite parentContainer = (Composite) super.createDialogArea(parent);
        parentContainer.setLayout(LayoutFactory.fillLayout().create());

        Composite container = new Composite(parentContainer, SWT.NONE);
        container.setLayout(LayoutFactory.fillLayout().spacing(10, 15).margins(15, 15).create());
        container.setLayoutData(GridDataBuilder.builder().grab(true, true).build());

        Label information = new Label(container, SWT.NONE);
        information.setText("Choose which connections to assign to " + this.credential.getName() + ".");

        this.connectionPicker = createConnectionPicker(container);
        // Replaces the layout data set inside createConnectionPicker with one that also requests a
        // 570 by 200 size.
        this.connectionPicker.setLayoutData(GridDataBuilder.builder().size(570, 200).grab(true, true).build());

        // Runs after connectionPicker is assigned above, because it takes the viewer and the tree
        // from it.
        addTreeActions();

        return parentContainer;
    }

    private ConnectionTreeView createConnectionPicker(Composite parent)
    {
        // The single-select flag is false, so the tree allows several connections to be selected
        // at once.
        ConnectionTreeView connectionPicker = new ConnectionPicker(this, parent, false, ConnectionContext.MONGODB_CONNECTION, true);
        connectionPicker.setLayoutData(GridDataBuilder.builder().grab(true, true).build());

        connectionPicker.setFilter(item ->
        {
            return null;
        });

        // OK stays enabled only while every selected tree item maps to a connection
        connectionPicker.setSelectionHandler((Consumer<Boolean>) selection ->
        {
            boolean enabled = connectionPicker.getSelectedItems().length == connectionPicker.getSelectedValues().size();
            getButton(IDialogConstants.OK_ID).setEnabled(enabled);
        });

        return connectionPicker;
    }

    public ArrayList getSelectedConnections()
    {
        return selectedConnections;
    }

    public void setCredential(SshCredential sshCredential)
    {
        this.credential = sshCredential;
    }

    private void addTreeActions()
    {
        ShortcutTable shortcutTable = new ShortcutTable();
        TreeViewer treeViewer = this.connectionPicker.getViewer();
        Tree tree = this.connectionPicker.getTree();

        shortcutTable.bindCommand(ActionId.GENERAL_EXPAND_ALL).onTrigger(() -> treeViewer.expandAll());
        shortcutTable.bindCommand(ActionId.GENERAL_COLLAPSE_ALL).onTrigger(treeViewer::collapseAll);

        ShortcutListeners.attachToControl(tree, shortcutTable);
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent)
    {
        createButton(parent, IDialogConstants.OK_ID, "Assign", true);
        // Starts disabled; only the picker's selection handler turns it on.
        getButton(IDialogConstants.OK_ID).setEnabled(false);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    protected void okPressed()
    {
        // Copies the selection before super.okPressed closes the dialog and disposes the tree,
        // after which it could no longer be read.
        selectedConnections = new ArrayList(this.connectionPicker.getSelectedValues());
        super.okPressed();
    }
}
