package app.utils.connman;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;

/**
 * Edits the settings of a SQL connection: name, server type, host, port, database, user,
 * password and default schema. The connection is changed only on OK.
 */
class SqlConnectionDialog extends Dialog {

    private final SqlConnection connection;
    private Text name;
    private Combo type;
    private Text host;
    private Text port;
    private Text database;
    private Text user;
    private Text password;
    private Text schema;

    SqlConnectionDialog(Shell parent, SqlConnection connection) {
        super(parent);
        this.connection = connection;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("SQL Connection");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));
        name = field(area, "Name:", connection.getName(), SWT.NONE);
        new Label(area, SWT.NONE).setText("Server type:");
        type = new Combo(area, SWT.READ_ONLY);
        for (SqlFormat f : SqlFormat.values()) {
            type.add(f.getDisplayName());
        }
        // The combo lists SqlFormat values in declaration order, so a constant's ordinal is its
        // index. Reading the choice back here and on OK relies on that order.
        type.select(connection.getDatabaseType().ordinal());
        host = field(area, "Host:", connection.getHost(), SWT.NONE);
        port = field(area, "Port:", String.valueOf(connection.getPort()), SWT.NONE);
        // Choosing a server type overwrites the port with that type's default, including a port
        // the user typed.
        type.addListener(SWT.Selection,
                e -> port.setText(String.valueOf(SqlFormat.values()[type.getSelectionIndex()].getDefaultPort())));
        database = field(area, "Database:", connection.getDatabaseName(), SWT.NONE);
        user = field(area, "User:", connection.getUsername(), SWT.NONE);
        // The saved password is never shown. The field starts empty and only hints "(unchanged)"
        // when a password is saved.
        password = field(area, "Password:", "", SWT.PASSWORD);
        password.setMessage(connection.hasPassword() ? "(unchanged)" : "");
        schema = field(area, "Default schema:", connection.getDefaultSchema(), SWT.NONE);
        return area;
    }

    private static Text field(Composite parent, String label, String value, int style) {
        new Label(parent, SWT.NONE).setText(label);
        Text text = new Text(parent, SWT.BORDER | style);
        text.setText(value);
        GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
        // The 260-pixel width hint keeps the dialog from growing to the length of a long value.
        data.widthHint = 260;
        text.setLayoutData(data);
        return text;
    }

    /** Takes the settings; a port that is no number 1..65535 keeps the dialog open. */
    @Override
    protected void okPressed() {
        // Nothing is written to the connection until the port parses, so a rejected OK leaves the
        // connection as it was.
        Integer p = ConnectionConfig.parsePort(port.getText());
        if (p == null) {
            port.setFocus();
            return;
        }
        // All text values are trimmed, and an empty name is not rejected here.
        connection.setName(name.getText().trim());
        connection.setDatabaseType(SqlFormat.values()[type.getSelectionIndex()]);
        connection.setHost(host.getText().trim());
        connection.setPort(p);
        connection.setDatabaseName(database.getText().trim());
        connection.setUsername(user.getText().trim());
        // An empty field keeps the saved password. This dialog cannot clear a password.
        if (!password.getText().isEmpty()) {
            connection.setPassword(password.getText().toCharArray(), true);
        }
        connection.setDefaultSchema(schema.getText().trim());
        super.okPressed();
    }
}
