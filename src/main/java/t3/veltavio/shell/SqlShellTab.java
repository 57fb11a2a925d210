package t3.veltavio.shell;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.pmw.tinylog.Logger;

import app.utils.connman.SqlKind;
import t3.utils.ar.tabs.TabContent;
import t3.veltavio.connection.SqlConnection;

/**
 * A tab for running SQL on a saved SQL connection: the statement above, its rows (or update
 * count, or error) below.
 */
public class SqlShellTab extends TabContent {

    private final StyledText editor;
    private final Label status;
    private final Table results;
    private SqlConnection connection;

    /** A tab for the given engine kind; with OTHER the connection set later gives the engine. */
    public SqlShellTab(Composite parent, SqlKind kind) {
        super(parent, SWT.NONE);
        // Two grid columns: the button and the status share a row, and the editor and the results
        // span both.
        setLayout(new GridLayout(2, false));
        setTitle("SQL");

        editor = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL);
        GridData editorData = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1);
        // The editor keeps its 120-pixel hint and grabs no extra height, so the results table
        // takes the rest.
        editorData.heightHint = 120;
        editor.setLayoutData(editorData);

        Button run = new Button(this, SWT.PUSH);
        run.setText("Execute");
        run.addListener(SWT.Selection, e -> execute());
        status = new Label(this, SWT.NONE);
        status.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

        results = new Table(this, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);
        results.setHeaderVisible(true);
        results.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
    }

    /** The connection the statements run on (null for none); the tab title shows its name. */
    public void setConnection(SqlConnection connection) {
        this.connection = connection;
        setTitle(connection == null ? "SQL" : "SQL: " + connection.getName());
        // The tab item may not exist yet. The title is then shown when the tab is created.
        if (getTabItem() != null) {
            getTabItem().setText(getTitle());
        }
    }

    /** Runs the statement of the editor on the connection and shows its rows or update count. */
    public void execute() {
        String sql = editor.getText().trim();
        // With no connection or a blank statement nothing runs, and the previous results stay.
        if (connection == null || sql.isEmpty()) {
            status.setText(connection == null ? "No SQL connection" : "");
            return;
        }
        // The old rows and columns are cleared before running, so a failing statement leaves an
        // empty table.
        results.removeAll();
        for (TableColumn column : results.getColumns()) {
            column.dispose();
        }
        // A new connection is opened for every run and closed with the statement afterwards.
        // Nothing is kept between runs.
        try (Connection jdbc = connection.openConnection(); Statement statement = jdbc.createStatement()) {
            // True means the first result is a result set. Only that first result is shown.
            if (statement.execute(sql)) {
                try (ResultSet rs = statement.getResultSet()) {
                    status.setText(showRows(rs) + " row(s)");
                }
            } else {
                status.setText(statement.getUpdateCount() + " row(s) affected");
            }
        } catch (SQLException e) {
            Logger.warn(e, "SQL statement failed");
            status.setText("Error: " + e.getMessage());
        }
        // The status text changes length, so the layout is redone.
        layout(true);
    }

    private int showRows(ResultSet rs) throws SQLException {
        ResultSetMetaData meta = rs.getMetaData();
        int columns = meta.getColumnCount();
        // JDBC columns count from 1, and the table's from 0, hence i - 1 below.
        for (int i = 1; i <= columns; i++) {
            TableColumn column = new TableColumn(results, SWT.NONE);
            column.setText(meta.getColumnLabel(i));
            column.setWidth(120);
        }
        int rows = 0;
        // Every row is read into the table.
        while (rs.next()) {
            TableItem item = new TableItem(results, SWT.NONE);
            for (int i = 1; i <= columns; i++) {
                // SQL NULL shows as "null".
                item.setText(i - 1, String.valueOf(rs.getObject(i)));
            }
            rows++;
        }
        return rows;
    }
}
