/*
 * Focus handler that makes the owning editor show its target details whenever the watched control
 * gains focus.
 */
package t3.eldanex.gui.schema;

import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class EditorFocusListener extends FocusAdapter {

	final ReschemaEditor editor;

	EditorFocusListener(ReschemaEditor owner) {
		super();
		this.editor = owner;
	}

	public void focusGained(FocusEvent e) {
		this.editor.showTargetDetails();
	}
}
