/*
 * Column whose cell shows each row field's own name, serving as the row's index inside an array.
 * It has no alt path, cannot be sorted and reports the array sort column, and its document is the
 * table's source whenever that source is an array, whatever cell is asked.
 */
package t3.utils.docsview.tableview;

import java.util.Optional;

import app.utils.docsview.ViewLevelPath;
import app.utils.document.ArrayField;

/**
 * <p>Column showing the name of each row's field, used as array index.</p>
 */
class ArrayIndexColumn extends AbstractColumn {
	ArrayIndexColumn(ColumnFactory owner, DocsViewNode table, ViewLevelPath basePath, ViewLevelPath path) {
		super(table, basePath, path);

		this.owner = owner;
	}

	final ColumnFactory owner;

	@Override
	public String getCellText(CellContext cell) {
		// The field's name is the index for array elements, so no formatting or lookup of a child
		// field is needed.
		return cell.getField().getName();
	}

	@Override
	public ViewLevelPath getAltPath() {
		return null;
	}

	@Override
	public SortColumn getSortColumn() {
		return SortColumn.ArrayIndex;
	}

	@Override
	public boolean isSortable() {
		// Sorting is switched off even though a sort column is reported.
		return false;
	}

	@Override
	public Optional<ArrayField> findDocument(final CellContext cell) {
		// The cell argument is not used; an empty result comes back when the table has no source
		// or the source is not an ArrayField.
		return Optional.ofNullable(getTable().getSource())
				.filter(ArrayField.class::isInstance)
				.map(ArrayField.class::cast);
	}
}
