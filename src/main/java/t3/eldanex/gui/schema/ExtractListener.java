package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ExtractListener extends SelectionAdapter {

	final ReschemaEditor editor;

	ExtractListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		// The editor's Extract toolbar button: extracts the selected field to another collection
		// (the editor has no relateSelectedCollection; Relate has its own listener).
		editor.extractSelectedField();
	}
}
