package app.utils.connman;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import t3.veltavio.connection.SqlConnection;

/**
 * Lists the saved SQL connections, to add, edit, delete them or open a SQL shell on one.
 */
public class SqlConnectionsDialog extends Dialog {

    private final SqlConnectionManager manager;
    private final SqlConnection newDefaults;
    /**
     * Written in full because java.util.List is imported too.
     */
    private org.eclipse.swt.widgets.List list;

    /** newDefaults: the settings a new connection starts from. */
    public SqlConnectionsDialog(Shell parent, SqlConnectionManager manager, SqlConnection newDefaults) {
        super(parent);
        this.manager = manager;
        this.newDefaults = newDefaults;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("SQL Connections");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        list = new org.eclipse.swt.widgets.List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.widthHint = 300;
        data.heightHint = 200;
        list.setLayoutData(data);
        Composite buttons = new Composite(area, SWT.NONE);
        buttons.setLayout(new GridLayout(1, true));
        buttons.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false));
        button(buttons, "&New...", () -> {
            // The given defaults serve the first new connection; later ones start from fresh defaults.
            SqlConnection c = manager.findById(newDefaults.getId()) == null ? newDefaults : manager.getDefaultConfig();
            manager.editConnection(c.getId(), c);
        });
        button(buttons, "&Edit...", () -> {
            SqlConnection c = selected();
            if (c != null) {
                manager.editConnection(c.getId(), c);
            }
        });
        button(buttons, "&Delete", () -> {
            SqlConnection c = selected();
            if (c != null) {
                manager.deleteConnections(List.of(c), getShell());
            }
        });
        button(buttons, "&Open SQL Shell", () -> {
            SqlConnection c = selected();
            if (c != null) {
                manager.openShell(getParentShell(), null, false, false, c, SqlKind.OTHER);
                // The dialog closes after the shell opens, so the new tab is not left behind this
                // dialog.
                close();
            }
        });
        refresh();
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // There is only a Close button. buttonPressed closes for any id, so there is no OK or
        // Cancel outcome.
        createButton(parent, IDialogConstants.CLOSE_ID, IDialogConstants.CLOSE_LABEL, true);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        close();
    }

    private void button(Composite parent, String text, Runnable action) {
        Button button = new Button(parent, SWT.PUSH);
        button.setText(text);
        button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        button.addListener(SWT.Selection, e -> {
            action.run();
            // An action may close the dialog (Open SQL Shell), which disposes the list, and a
            // refresh would then fail on a disposed widget.
            if (!list.isDisposed()) {
                refresh();
            }
        });
    }

    private SqlConnection selected() {
        int i = list.getSelectionIndex();
        // The rows are added in getConnections() order, and every action refreshes them, so the
        // selection index is an index into that list. -1 means nothing is selected.
        return i < 0 ? null : manager.getConnections().get(i);
    }

    private void refresh() {
        // The list is rebuilt in full, so the selection is lost after every action.
        list.removeAll();
        manager.getConnections().forEach(c -> list.add(c.describe(true)));
    }
}
