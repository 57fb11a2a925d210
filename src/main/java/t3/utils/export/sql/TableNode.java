/*
 * Leaf node that wraps one table, labelled with its name and shown with the shared table icon. It
 * never loads children. Equality and hash depend only on the table, which lets the parent's search
 * filtering find nodes with HashSet and contains lookups.
 */
package t3.utils.export.sql;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;

import org.eclipse.swt.graphics.Image;

import t3.veltavio.model.Table;

/**
 * A SQL leaf representing a table node.
 */
class TableNode extends BaseNode {

	/** The table. */
	final Table table;

	/** The model. */
	final TableTreeModel model;

	/**
	 * Constructor.
	 */
	public TableNode(TableTreeModel model, Table table) {
		super();
		this.model = model;
		this.table = table; 
	}

	@Override
	public String getText() {
		return table.getName();
	}

	@Override
	public Image getImage() {
		return (Image) TableTreeModel.tableIcon.get();
	}

	@Override
	public CompletableFuture loadChildren() {
		// A leaf returns no future at all, since there is nothing to load.
		return null;
	}

	@Override
	public boolean isTable() {
		return true;
	}

	@Override
	public boolean hasChildren() {
		// This is always false, because isTable is overridden to return true.
		return !isTable();
	}

	@Override
	public Table getTable() {
		return table;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		final TableNode tableNode = (TableNode) o;
		// The model is ignored here, so two nodes for equal tables match, consistent with
		// hashCode.
		return Objects.equals(table, tableNode.table);
	}

	@Override
	public int hashCode() {
		return Objects.hash(table);
	}
}
