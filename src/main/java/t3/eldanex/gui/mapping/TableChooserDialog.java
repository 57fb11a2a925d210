package t3.eldanex.gui.mapping;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.veltavio.connection.SqlConnection;
import t3.veltavio.objects.ServerTable;

/**
 * Lists the tables (and, when asked, the views) of a SQL connection and lets the user pick one;
 * {@link #getSelectedTable()} gives the pick after OK.
 */
public class TableChooserDialog extends Dialog {

    private final SqlConnection connection;
    private final boolean includeViews;
    private final java.util.List<ServerTable> tables = new ArrayList<>();
    private final java.util.List<String> catalogs = new ArrayList<>();
    private String message = "Select a table";
    private String title = "Select table";
    private String selectedCatalog;
    private List list;
    private ServerTable selectedTable;

    public TableChooserDialog(Shell parent, SqlConnection connection) {
        this(parent, connection, false);
    }

    public TableChooserDialog(Shell parent, SqlConnection connection, boolean includeViews) {
        super(parent);
        this.connection = connection;
        this.includeViews = includeViews;
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The table picked, with its catalog, or null
     */
    public t3.veltavio.meta.TableInfo getSelected() {
        if (selectedTable == null) {
            return null;
        }
        return new t3.veltavio.meta.TableInfo(selectedCatalog, selectedTable.getSchemaName(), selectedTable.getTableName());
    }

    public ServerTable getSelectedTable() {
        return selectedTable;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        new Label(area, SWT.WRAP).setText(message);
        list = new List(area, SWT.BORDER | SWT.SINGLE | SWT.V_SCROLL);
        GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
        data.heightHint = 300;
        data.widthHint = 400;
        list.setLayoutData(data);
        try {
            tables.addAll(readTables());
        } catch (SQLException e) {
            Logger.warn(e, "list the tables of {}", connection.getName());
            new Label(area, SWT.WRAP).setText("The tables could not be read: " + e.getMessage());
        }
        tables.forEach(t -> list.add(t.getName()));
        list.addListener(SWT.DefaultSelection, e -> okPressed());
        return area;
    }

    private java.util.List<ServerTable> readTables() throws SQLException {
        java.util.List<ServerTable> result = new ArrayList<>();
        String[] types = includeViews ? new String[] {"TABLE", "VIEW"} : new String[] {"TABLE"};
        try (Connection jdbc = connection.openConnection();
                ResultSet rs = jdbc.getMetaData().getTables(jdbc.getCatalog(), null, "%", types)) {
            while (rs.next()) {
                result.add(new ServerTable(rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME")));
                catalogs.add(rs.getString("TABLE_CAT"));
            }
        }
        return result;
    }

    @Override
    protected void okPressed() {
        int index = list.getSelectionIndex();
        selectedTable = index < 0 ? null : tables.get(index);
        selectedCatalog = index < 0 ? null : catalogs.get(index);
        super.okPressed();
    }
}
