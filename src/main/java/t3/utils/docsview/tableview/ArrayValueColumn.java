/*
 * Column whose cell value is each row's own field rather than one found by path. It sorts as the
 * ArrayValue column. Its parent document is the factory's current view-state source, kept only
 * when that source is an ArrayField.
 */
package t3.utils.docsview.tableview;

import java.util.Optional;

import app.utils.docsview.ViewLevelPath;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;

class ArrayValueColumn extends AbstractColumn {

    final ColumnFactory owner;

    ArrayValueColumn( ColumnFactory owner, DocsViewNode table, ViewLevelPath basePath, ViewLevelPath altPath ) {
        super( table, basePath, altPath );
        this.owner = owner;
    }

    @Override
    public Optional< DocumentField > findField( CellContext rowCtx ) {
        if ( rowCtx == null ) {
            return Optional.empty();
        }
        return Optional.ofNullable( rowCtx.getField() );
    }

    @Override
    public ViewLevelPath getAltPath() {
        // Replaces the alternate path given to the constructor with the parent of the base path.
        return getBasePath().getParent();
    }

    @Override
    public SortColumn getSortColumn() {
        return SortColumn.ArrayValue;
    }

    @Override
    public boolean isSortable() {
        return getTable().getNode().getState().isShowingEmbeddedFields( getTable(), this );
    }

    @Override
    public Optional< ArrayField > findDocument( CellContext rowCtx ) {
        // The row is not consulted, so every row gets the same document; a null or non-array
        // source gives empty.
        return Optional.ofNullable( owner.rows.getViewState().getSource() )
                .filter( ArrayField.class::isInstance )
                .map( ArrayField.class::cast );
    }
}
