package t3.eldanex.gui.mapping;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.TextUtils;
import app.veltavio.TableMetadataUtils;
import t3.eldanex.gui.banner.BannerType;
import t3.utils.dataset.ColumnNode;
import t3.utils.dataset.FieldReference;
import t3.utils.dataset.GroupNode;
import t3.utils.dataset.Query;
import t3.utils.editor.code.CodeEditor;
import t3.veltavio.column.ColumnMetadata;

/**
 * The query pane's "Create default mapping" button: applies the edited SQL and makes the
 * documents' fields one per column of the query's result.
 */
class CreateDefaultMappingListener extends SelectionAdapter {

    private final QueryMappingEditor editor;
    private final CodeEditor sqlEditor;

    CreateDefaultMappingListener(QueryMappingEditor editor, CodeEditor sqlEditor) {
        this.editor = editor;
        this.sqlEditor = sqlEditor;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        Query query = (Query) editor.model.getQuery();
        query.setQuery(sqlEditor.getText());
        // As with Apply, the SQL goes into the query first, so the columns come from the edited
        // text.
        editor.resultBanner.clearGroup(BannerType.RESULTS_OUT_OF_DATE);
        editor.resultBanner.setVisible(false);
        editor.applyItem.setEnabled(false);
        // Without a metadata provider the fields stay as they are, though the query already holds
        // the new SQL.
        if (editor.getMetadataProvider() == null) {
            editor.showUnavailableColumns();
            return;
        }
        GroupNode fields = editor.model.getRootFields();
        try {
            // Columns are read before any field is removed, so a failing query leaves the old
            // fields in place.
            java.util.List<ColumnMetadata> columns = editor.getMetadataProvider().columnsOf(query);
            for (String name : fields.getFieldNames()) {
                fields.removeField(name);
            }
            for (ColumnMetadata md : columns) {
                // Names are made unique against the fields already added, for results that repeat
                // a column name.
                fields.addField(TextUtils.uniqueName(md.getName(), fields.getFieldNames()), new ColumnNode(
                        new FieldReference(query.getName(), md.getName()),
                        TableMetadataUtils.resolveFieldType(md, TableMetadataUtils.SCALAR_FIELD_TYPES)));
            }
        } catch (Exception ex) {
            editor.showColumnError(ex);
            return;
        }
        // Drops datasets left unused by the new fields. Not reached when reading the columns
        // failed.
        editor.cleanUnused();
    }
}
