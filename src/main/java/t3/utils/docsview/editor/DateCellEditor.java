/*
 * Inline cell editor for date fields: it reuses ValidatingCellEditor's text box and swaps in a
 * DateValidator to parse and format values.
 */
package t3.utils.docsview.editor;

import org.eclipse.swt.widgets.Composite;

public class DateCellEditor extends ValidatingCellEditor {

	public DateCellEditor(Composite parent) {
		super(parent);
	}

	@Override
	protected t3.utils.docsview.editor.validation.ValueValidator createHandler() {
		return new t3.utils.docsview.editor.validation.DateValidator();
	}
}
