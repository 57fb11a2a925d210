/*
 * Column whose kind is set by two flags: useDocumentId makes it the document-id column, otherwise
 * isArrayValue makes it an array-value column, else a plain data column. Field and document lookup
 * go through ColumnFactory's static helpers, which receive this column.
 */
package t3.utils.docsview.tableview;

import java.util.Optional;

import app.utils.document.ArrayField;
import app.utils.docsview.ViewLevelPath;
import app.utils.document.DocumentField;

class FlexibleColumn extends AbstractColumn {

    final boolean useDocumentId;
    final boolean isArrayValue;
    final ColumnFactory owner;

    FlexibleColumn( ColumnFactory owner, DocsViewNode table, ViewLevelPath basePath, ViewLevelPath altPath, boolean useDocumentId, boolean isArrayValue ) {
        super( table, basePath, altPath );
        this.owner = owner;
        this.useDocumentId = useDocumentId;
        this.isArrayValue = isArrayValue;
    }

    @Override
    public Optional< ArrayField > findDocument( CellContext rowCtx ) {
        return ColumnFactory.findDocumentColumn( this, rowCtx );
    }

    @Override
    public Optional< DocumentField > findField( CellContext rowCtx ) {
        return ColumnFactory.findColumnValue( this, rowCtx );
    }

    @Override
    public ViewLevelPath getAltPath() {
        // For the id column the alternate path is the table's own field path; otherwise it is the
        // base path's parent.
        if ( useDocumentId ) {
            return getTable().getFieldPath();
        }
        return getBasePath().getParent();
    }

    @Override
    public SortColumn getSortColumn() {
        // useDocumentId is checked first, so (true, true) gives DocumentId.
        if ( useDocumentId ) {
            return SortColumn.DocumentId;
        } else if ( isArrayValue ) {
            return SortColumn.ArrayValue;
        }
        return SortColumn.Data;
    }

    @Override
    public boolean isSortable() {
        // Sorting is offered only while the table's state shows embedded fields for this column.
        return getTable().getNode().getState().isShowingEmbeddedFields( getTable(), this );
    }
}
