package t3.eldanex.gui.sqlmapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.utils.document.Document2;
import app.utils.sqlexport.SqlStatement;
import app.utils.sqlexport.StatementBuilder;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlTable;
import utils.sqlexport.mongomappings.DatabaseSchemaMapping;
import utils.sqlexport.mongomappings.MongoMapping;
import utils.sqlexport.mongomappings.SqlRecordSession;

/**
 * Preview of a unit's mapping in its editor: the tables and columns (summary), the CREATE TABLE
 * statements (details) or the INSERT statements of the sampled documents (sample), each made by
 * the export's own statement builder; during an export, the export's log.
 */
class PreviewPanel extends Composite {

    private final Combo modeCombo;
    private final Label stateLabel;
    private final Text text;
    /**
     * Raw list; showSample casts each element to Document2.
     */
    private List documents = Collections.emptyList();
    private DatabaseSchemaMapping mapping;
    private MongoMapping selected;
    private SqlRecordSession exportSession;
    private Supplier exportStatistics;

    PreviewPanel(Composite parent, int style, boolean pyloBlank, Map pyloIds) {
        super(parent, style);
        setLayout(new GridLayout(2, false));
        modeCombo = new Combo(this, SWT.DROP_DOWN | SWT.READ_ONLY);
        modeCombo.setItems("Tables", "CREATE statements", "Sample INSERT statements");
        modeCombo.select(0);
        modeCombo.addSelectionListener(new ModeSelectionAdapter(this, modeCombo));
        stateLabel = new Label(this, SWT.NONE);
        stateLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text = new Text(this, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        updatePyloIds(pyloBlank, pyloIds);
    }

    void setDocuments(List documents) {
        // Null is stored as an empty list, so showSample can loop without a check.
        this.documents = documents == null ? Collections.emptyList() : documents;
    }

    List getDocuments() {
        return documents;
    }

    void setMapping(DatabaseSchemaMapping mapping) {
        this.mapping = mapping;
        // Dropping the session stops the one-second refresh in showExport, which checks that its
        // session is still the followed one.
        exportSession = null;
    }

    /** Limits the preview to the tables of the mapping's selected part. */
    void showMapping(MongoMapping selection) {
        selected = selection;
        refreshPreview();
    }

    void refreshPreview() {
        // 1 is CREATE statements and 2 is sample INSERTs. Anything else, -1 included, shows the
        // table summary.
        switch (modeCombo.getSelectionIndex()) {
        case 1:
            showDetails();
            break;
        case 2:
            showSample();
            break;
        default:
            showSummary();
        }
    }

    /** Shows the preview again; with a mapping given anew, the whole mapping rather than a part. */
    void refresh(boolean mappingReplaced, boolean haveMapping) {
        if (mappingReplaced) {
            selected = null;
        }
        if (!haveMapping) {
            text.setText("");
            return;
        }
        refreshPreview();
    }

    /** Tells whether an incremental run has recorded its progress, and the ids per table. */
    void updatePyloIds(boolean blank, Map ids) {
        // ids may be null only when blank is true, because the test short-circuits.
        stateLabel.setText(blank || ids.isEmpty() ? "No incremental progress recorded"
                : "Incremental progress (last ids): " + ids);
        layout(true);
    }

    /** Follows a running export: its log and its row counts, until the editor is shown anew. */
    void showExport(SqlRecordSession session, Supplier statistics, boolean follow) {
        exportSession = session;
        exportStatistics = statistics;
        showLog();
        if (follow) {
            // The timer re-arms every 1000 ms while the panel lives and this session is still
            // followed. setMapping or a newer showExport ends it.
            getDisplay().timerExec(1000, () -> {
                if (!isDisposed() && exportSession == session) {
                    showExport(session, statistics, true);
                }
            });
        }
    }

    private void showLog() {
        List<String> lines;
        // Lines are copied while the logger's monitor is held; the join then works on the copy.
        synchronized (exportSession.getLogger()) {
            lines = new ArrayList<>(exportSession.getLogger().getLines());
        }
        text.setText(String.join("\n", lines) + "\n\nRows per table: " + exportSession.getTableCounters()
                + "\n" + exportStatistics.get());
    }

    void showSummary() {
        if (mapping == null) {
            return;
        }
        StringBuilder out = new StringBuilder();
        for (SqlTable table : tables()) {
            out.append(table.getName()).append('\n');
            for (Column column : (List<Column>) table.getColumns()) {
                out.append("    ").append(column.getName()).append(column.isPrimaryKey() ? " (primary key)" : "").append('\n');
            }
        }
        text.setText(out.toString());
    }

    void showDetails() {
        if (mapping == null) {
            return;
        }
        List<String> lines = new ArrayList<>();
        for (SqlStatement statement : new StatementBuilder(mapping).buildCreateTableStatements()) {
            // Only the CREATE statements of the tables in tables() are shown; they are matched by
            // equals.
            if (tables().contains(statement.getDataType())) {
                lines.add(statement.getStatement().toSqlString() + ";");
            }
        }
        text.setText(String.join("\n\n", lines));
    }

    void showSample() {
        if (mapping == null) {
            return;
        }
        List<String> lines = new ArrayList<>();
        // A copy made as the export makes it, so that the sample leaves the edited mapping as it is.
        DatabaseSchemaMapping sampleMapping = DatabaseSchemaMapping.fromMap5(mapping.toMap());
        sampleMapping.notifyAllListeners();
        StatementBuilder builder = new StatementBuilder(sampleMapping);
        // A fresh session for each preview, so the counters of a real export are untouched.
        SqlRecordSession session = new SqlRecordSession("Preview", null, null);
        for (Object document : documents) {
            try {
                for (SqlStatement statement : builder.buildInsertStatements(sampleMapping.execute(session, (Document2) document))) {
                    lines.add(statement.getStatement().toSqlString() + ";");
                }
            } catch (RuntimeException e) {
                Logger.warn(e, "No preview of a sampled document");
                lines.add("-- " + e.getMessage());
            }
        }
        text.setText(String.join("\n", lines));
    }

    /** The tables of the selected part of the mapping, else all of them. */
    private List<SqlTable> tables() {
        List<SqlTable> all = new ArrayList<>((List<SqlTable>) mapping.getTableMapping().getTables());
        // A selection with no relationship name shows every table.
        if (selected == null || selected.getRelationshipName() == null) {
            return all;
        }
        List<SqlTable> part = new ArrayList<>();
        for (SqlTable table : all) {
            if (table.getName().equals(selected.getRelationshipName())) {
                part.add(table);
            }
        }
        // When no table has that name, all tables are shown rather than none.
        return part.isEmpty() ? all : part;
    }
}
