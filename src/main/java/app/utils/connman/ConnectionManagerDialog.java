package app.utils.connman;

import java.util.List;
import java.util.Objects;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.MenuHelper;
import app.explorer.tree.ConnectionRoot;
import app.resource.ConnectionContext;
import t3.utils.gui.dialogs.ModalDialog;
import t3.utils.swt.GridDataBuilder;

/**
 * The Connection Manager: the saved connections in the {@link ConnectionManagerView} (a tree with
 * a filter box); the user picks the one to connect to, adds a new one or edits one in the
 * {@link ConnectionEditorDialog}, or deletes the selected ones (Delete, or the tree's context menu,
 * which offers these actions too). While it is open, {@link ConnectionManager2#getView()} gives its view.
 */
public class ConnectionManagerDialog extends ModalDialog {

    private static final int NEW_CONNECTION_ID = IDialogConstants.CLIENT_ID + 1;
    private static final int EDIT_CONNECTION_ID = IDialogConstants.CLIENT_ID + 2;

    private final ConnectionManager2 manager;
    private ConnectionManagerView view;
    private Connection3 result;

    public ConnectionManagerDialog(Shell shell, ConnectionManager2 manager) {
        super(shell, "ConnectionManagerDialog_", true);
        this.manager = manager;
        setDialogSize(800, 500);
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Connection Manager");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        view = new ConnectionManagerView(area, true, ConnectionContext.MONGODB_CONNECTION) {
            @Override
            public ConnectionConfig resolveNode(ConnectionRoot node) {
                return manager.getResolver().resolve(node);
            }
        };
        view.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, true).build());
        view.setSelectionHandler(selected -> updateConnectButton());
        view.setDoubleClickAction(this::okPressed);
        view.setDeleteAction(this::deleteSelected);
        view.setItemHandler(menu -> fillMenu((Menu) menu));
        view.refreshModel();
        manager.setView(view);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, NEW_CONNECTION_ID, "&New Connection...", false);
        createButton(parent, EDIT_CONNECTION_ID, "&Edit...", false);
        createButton(parent, IDialogConstants.OK_ID, "&Connect", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
        updateConnectButton();
    }

    /** Connect is enabled while the selection stands for a saved connection. */
    private void updateConnectButton() {
        Button connect = getButton(IDialogConstants.OK_ID);
        if (connect != null) {
            connect.setEnabled(selectedConnection() != null);
        }
        Button edit = getButton(EDIT_CONNECTION_ID);
        if (edit != null) {
            edit.setEnabled(selectedConnection() != null);
        }
    }

    private Connection3 selectedConnection() {
        ConnectionConfig selected = view.getSelectedNode();
        return selected == null ? null : manager.findById(selected.getId());
    }

    /** The tree's context menu: the dialog's actions on the selection. */
    private void fillMenu(Menu menu) {
        final boolean selected = selectedConnection() != null;
        MenuHelper.clearItems(menu);
        MenuHelper.addItem(menu, "&New Connection...", () -> buttonPressed(NEW_CONNECTION_ID), SWT.PUSH);
        MenuHelper.addItem(menu, "&Edit...", () -> buttonPressed(EDIT_CONNECTION_ID), SWT.PUSH).setEnabled(selected);
        MenuHelper.addItem(menu, "&Connect", this::okPressed, SWT.PUSH).setEnabled(selected);
        MenuHelper.addItem(menu, "&Delete", this::deleteSelected, SWT.PUSH).setEnabled(selected);
    }

    /** Deletes the selected saved connections once the user confirms, and lists the rest. */
    private void deleteSelected() {
        final List<Connection3> selected = ((List<?>) view.getSelectedValues()).stream()
                .map(c -> manager.findById(((ConnectionConfig) c).getId())).filter(Objects::nonNull).toList();
        manager.deleteConnections(selected, getShell());
        view.refreshModel();
        updateConnectButton();
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == NEW_CONNECTION_ID) {
            Connection3 connection = manager.promptNewConnection();
            if (connection != null && manager.addConnection(connection)) {
                view.refreshModel();
                view.selectConnection(connection);
            }
            return;
        }
        if (buttonId == EDIT_CONNECTION_ID && selectedConnection() != null) {
            Connection3 edited = manager.editConnection(selectedConnection());
            if (edited != null && manager.addConnection(edited)) {
                view.refreshModel();
            }
            return;
        }
        super.buttonPressed(buttonId);
    }

    @Override
    protected void okPressed() {
        result = selectedConnection();
        if (result != null) {
            super.okPressed();
        }
    }

    @Override
    public boolean close() {
        // The view hands focus to its filter box, which is disposed before the tree: focus leaves
        // the view first, so closing doesn't ask a disposed box for it.
        Button cancel = getButton(IDialogConstants.CANCEL_ID);
        if (cancel != null && !cancel.isDisposed()) {
            cancel.setFocus();
        }
        manager.setView(null);
        return super.close();
    }

    /** The saved connection picked to connect to, null when the dialog was cancelled. */
    public Connection3 getResult() {
        return result;
    }
}
