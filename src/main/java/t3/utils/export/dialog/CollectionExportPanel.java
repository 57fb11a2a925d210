package t3.utils.export.dialog;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import app.utils.document.Document2;
import t3.utils.codec.DocumentConverter;
import t3.utils.editor.CodeFormat;
import t3.utils.export.InsertionMode;
import t3.utils.export.format.DocumentsExportFormat;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.ExportSource;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.WidgetFactory;

/**
 * Panel to configure an export into another collection: the target connection, database and
 * collection, and what happens to documents whose _id is already there.
 */
public class CollectionExportPanel extends ExportEditor {

    /**
     * Relaxed extended JSON keeps the preview readable: numbers appear plainly rather than inside
     * type wrappers.
     */
    private static final JsonWriterSettings JSON = JsonWriterSettings.builder().outputMode(JsonMode.RELAXED).build();

    final DocumentsExportFormat exportUnit;
    private List<Connection3> connections;
    private Combo connectionCombo;
    private Text databaseText;
    private Text collectionText;

    public CollectionExportPanel(Composite parent, DocumentsExportFormat format, Runnable runExport, Runnable updateSource, Function getMappings,
            Supplier getSource, Supplier getSourceType, Consumer handleSourceChange) {
        super(parent, SWT.NONE, runExport, updateSource, getMappings, getSource, CodeFormat.NO_LANGUAGE, getSourceType, handleSourceChange);
        this.exportUnit = format;
        // Called only after exportUnit is set, because createContents reads it; from the super
        // constructor it would still be null.
        initialize();
    }

    @Override
    protected void createContents(Composite parent) {
        createSourceSection(parent, exportUnit);
        createTargetSection(parent);
        addSeparator(parent);
        createPreviewSection(parent);
        parent.layout();
    }

    /** The target collection, by default a copy beside the source, and the insertion mode. */
    @Override
    protected void createTargetSection(Composite parent) {
        addTitle(parent, "Target collection");
        Composite grid = new Composite(parent, SWT.NONE);
        grid.setLayout(LayoutFactory.create().margins(0, 0).columns(2).equalWidth(false).build());
        grid.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

        // Only a collection target is reused; any other kind of target falls back to defaults
        // beside the source.
        CollectionSelection target = exportUnit.getTarget() != null && exportUnit.getTarget().isCollection()
                ? exportUnit.getTarget().getCollection() : null;
        UUID connectionId = target != null ? target.getConnectionId() : exportUnit.getSource().getConnectionId();
        new Label(grid, SWT.NONE).setText("Connection:");
        connectionCombo = WidgetFactory.INSTANCE.createCombo(grid);
        connectionCombo.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        // Kept so a combo index maps to the same index in this list; the items are added in its
        // order.
        connections = ConnectionManager2.getInstance().getConnections();
        for (Connection3 connection : connections) {
            connectionCombo.add(connection.getName());
            if (connection.getId().equals(connectionId)) {
                // If no connection matches, nothing is selected and applyTarget falls back to the
                // source's connection.
                connectionCombo.select(connectionCombo.getItemCount() - 1);
            }
        }
        new Label(grid, SWT.NONE).setText("Database:");
        databaseText = new Text(grid, SWT.BORDER);
        databaseText.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        databaseText.setText(target != null ? target.getDatabaseName() : exportUnit.getSource().getDatabaseName());
        new Label(grid, SWT.NONE).setText("Collection:");
        collectionText = new Text(grid, SWT.BORDER);
        collectionText.setLayoutData(GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.CENTER).build());
        // Default target: the source's database with the collection name suffixed, e.g. "orders"
        // becomes "orders_copy".
        collectionText.setText(target != null ? target.getSelectionName() : exportUnit.getSource().getCollectionName() + "_copy");

        new Label(grid, SWT.NONE).setText("Insertion mode:");
        Combo modeCombo = WidgetFactory.INSTANCE.createCombo(grid);
        for (InsertionMode mode : InsertionMode.values()) {
            modeCombo.add(mode.name());
        }
        // The items were added in values() order, so the ordinal is the combo index.
        modeCombo.select(exportUnit.getInsertionMode().ordinal());
        modeCombo.addListener(SWT.Selection, e -> {
            exportUnit.setInsertionMode(InsertionMode.values()[modeCombo.getSelectionIndex()]);
            changeCallback.run();
        });
        // The listeners are added after the fields are filled, so the initial setText calls do not
        // each replace the target.
        connectionCombo.addListener(SWT.Selection, e -> applyTarget());
        databaseText.addListener(SWT.Modify, e -> applyTarget());
        collectionText.addListener(SWT.Modify, e -> applyTarget());
        // Applied once so the unit holds the shown defaults even if the user edits nothing; this
        // also runs the change callback.
        applyTarget();
    }

    /** The chosen connection, database and collection as the unit's target. */
    @Override
    protected void applyTarget() {
        // Overrides the folder-based base version, which would fail on the null folderText. Since
        // fileLabel is null, a source change never re-applies this target.
        int index = connectionCombo.getSelectionIndex();
        UUID connectionId = index < 0 ? exportUnit.getSource().getConnectionId() : connections.get(index).getId();
        // The names are trimmed; empty fields give empty names.
        exportUnit.setTarget(new ExportSource(new CollectionSelection(connectionId, databaseText.getText().trim(),
                collectionText.getText().trim())));
        changeCallback.run();
    }

    @Override
    public ExportUnit getSource() {
        return exportUnit;
    }

    @Override
    protected String exportRecords(List records) {
        StringBuilder text = new StringBuilder();
        for (Document2 record : (List<Document2>) records) {
            // One JSON document per line.
            text.append(DocumentConverter.toDocument(record).toJson(JSON)).append('\n');
        }
        return text.toString();
    }
}
