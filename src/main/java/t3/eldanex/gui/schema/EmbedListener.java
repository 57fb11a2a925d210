package t3.eldanex.gui.schema;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EmbedListener extends SelectionAdapter {

	final ReschemaEditor editor;

	EmbedListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void widgetSelected(SelectionEvent e) {
		editor.embedField();
	}
}
