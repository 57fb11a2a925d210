/*
 * Contract for one table column: how a cell maps to a field, its text and type, sorting and lock
 * and edit rules. Most methods have defaults built on findField, which by default finds nothing,
 * so a column that does not override it shows blank text and no type. getDominantType counts the
 * cell types over the table's children to choose the type for editing.
 */
package t3.utils.docsview.tableview;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multisets;

import java.util.Optional;

import app.utils.docsview.ViewLevelPath;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;

/**
 * Column of a viewed table.
 *
 */
public interface ColumnDefinition {
	DocsViewNode getTable();

	/**
	 * Returning empty makes getCellText give "" and getCellType give empty unless those are
	 * overridden too.
	 */
	default Optional<DocumentField> findField(CellContext cell) {
		return Optional.empty();
	}

	default String getCellText(CellContext cell) {
		return findField(cell).map(DocumentField::getName).orElse("");
	}

	default Optional<FieldType> getCellType(CellContext cell) {
		return findField(cell).map(DocumentField::getFieldType);
	}

	String getName();

	/**
	 * Counts only in-place-editable types across the table's children by key and picks the most
	 * frequent; two cells of one type and one of another yield the first type, while ties follow
	 * HashMultiset's iteration order, which Guava leaves unspecified. With no countable cells the
	 * default type is used.
	 */
	default FieldType getDominantType() {
		final HashMultiset<FieldType> fieldTypeMs = HashMultiset.create(FieldType.values().length);
		getTable().getChildrenByKey().forEach(field -> getCellType(field)
			.filter(FieldType::isInPlaceEditable)
			.ifPresent(fieldTypeMs::add));

		return Multisets.copyHighestCountFirst(fieldTypeMs).stream().findFirst().orElse(getDefaultType());
	}

	default FieldType getDefaultType() {
		return FieldType.STRING;
	}

	ViewLevelPath getBasePath();
	ViewLevelPath getAltPath();
	boolean isSortable();
	SortColumn getSortColumn();
	Optional<ArrayField> findDocument(CellContext cell);

	default boolean isDocumentIdColumn() {
		// Needs both an id sort column and this exact display name, so renaming the column changes
		// the result.
		return getSortColumn().isIdColumn() && getName().equals("{Document id}");
	}

	/**
	 * True only for the "_id" column at the top level: an id sort column, a table without a parent
	 * and a base path equal to "_id" with no parent path.
	 */
	default boolean isDefaultIdColumn() { return getSortColumn().isIdColumn() && !getTable().getParent().isPresent() && getBasePath().equals(ViewLevelPath.ofName("_id", null)); }

	boolean isHidden();

    /**
     * Only hidden columns can be locked, and only when the table has an id column.
     */
    default boolean isLocked() {
        if(!isHidden()) return false;

        return getTable().hasIdColumn();
    }

	/**
	 * Whether the column cannot be edited: non-data columns, columns of read-only
	 * nodes and hidden columns are read-only.
	 *
	 * @return is the column not writable.
	 */
	default boolean isReadOnly() {
		return !getSortColumn().isDataColumn() || getTable().getNode().isReadOnly() ||
				// Do not allow hidden columns editing.
				isHidden();
	}
}
