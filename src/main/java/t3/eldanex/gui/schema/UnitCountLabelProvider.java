/*
 * Column label that shows each schema row's count as a decimal string; each element must be a
 * SchemaRow.
 */
package t3.eldanex.gui.schema;

import org.eclipse.jface.viewers.ColumnLabelProvider;

class UnitCountLabelProvider extends ColumnLabelProvider {
	final SchemaListView owner;

	UnitCountLabelProvider(SchemaListView owner) {
		super();
		this.owner = owner;
	}

	public String getText(Object element) {
		SchemaRow r = (SchemaRow)element;
		return Integer.toString(r.getCount());
	}
}
