/*
 * Column base class that holds the owning table node, a fixed base path and a replaceable display
 * path, plus the view flags and types that subclasses share. Subclasses supply the cell-specific
 * parts of ColumnDefinition, such as the alt path, sort column and document lookup, while names,
 * hidden state, field type and default type are kept here. getName, getArrayPath and isExpanded
 * are derived on each call from the current path, the alt path and the table state, so a later
 * setPath changes them too.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.utils.docsview.ViewLevelPath;
import app.utils.document.FieldType;

/**
 *
 * Abstract column linked to a particular table.
 *
 */
abstract class AbstractColumn implements ColumnDefinition {
	/**
	 * All three arguments are checked with Guava preconditions, so a null fails here with a
	 * NullPointerException instead of later inside getName or toString.
	 */
	public AbstractColumn(DocsViewNode table, ViewLevelPath basePath, ViewLevelPath path) {
		Preconditions.checkNotNull(basePath);
		Preconditions.checkNotNull(path);
		Preconditions.checkNotNull(table);

		this.table = table;
		this.basePath = basePath;
		this.path = path;
	}

	private final DocsViewNode table;
	final ViewLevelPath basePath;
	/**
	 * Not final because setPath may replace it; basePath stays fixed and is what toString reports.
	 */
	private ViewLevelPath path;

    boolean hidden;

	@Override
	public DocsViewNode getTable() {
		return table;
	}

	@Override
	public ViewLevelPath getBasePath() {
		return basePath;
	}

	@Override
	public String getName() {
		// Paths at least two levels deep get the full path appended, so a nested field reads as
		// its last name followed by the whole path in parentheses; top-level and second-level
		// fields show only their name.
		String name = getPath().getName();
		if(getPath().hasParent() && getPath().getParent().hasParent())
			name += " (" + getPath().pathRelativeTo(null) + ")";

		return name;
	}

	public ViewLevelPath getPath() {
		return path;
	}

	/** The path of the array that holds this column's values (its alt path). */
	public ViewLevelPath getArrayPath() {
		return getAltPath();
	}

	/** Whether the table's state shows this column's embedded fields as columns of their own. */
	public boolean isExpanded() {
		// Asks the state reached through the table's node, passing both the table and this column,
		// so the answer can differ per table for the same column.
		return getTable().getNode().getState().isShowingEmbeddedFields(getTable(), this);
	}

    @Override
    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public List getChildren() {
        return children;
    }

    private final List children = new ArrayList();

	public void setPath(ViewLevelPath path) {
		this.path = path;
	}

	private FieldType fieldType;

	public void setFieldType(FieldType fieldType) {
		this.fieldType = fieldType;
	}

	/**
	 * Empty until setFieldType is called with a non-null value.
	 */
	public Optional<FieldType> findFieldType() {
		return Optional.ofNullable(fieldType);
	}

	@Override
	public FieldType getDefaultType() {
		// A null set through setDefaultType falls back to the interface default instead of being
		// returned.
		if(defaultType != null)
			return defaultType;

		return ColumnDefinition.super.getDefaultType();
	}

	public void setDefaultType(final FieldType defaultType) {
		this.defaultType = defaultType;
	}

	/**
	 * Starts as STRING, the same value the interface default gives.
	 */
	private FieldType defaultType = FieldType.STRING;

	@Override
	public String toString() {
		// Reports the base path, not the current display path, so a column whose path was replaced
		// still prints its original location.
		return "{ name='" + getName() + "', path='" + basePath.pathRelativeTo(null) + "'}";
	}
}
