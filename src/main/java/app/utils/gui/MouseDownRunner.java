/*
 * Mouse listener that acts on press rather than release and hands its action to the owner's
 * runAction instead of running it itself.
 */
package app.utils.gui;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;

class MouseDownRunner extends MouseAdapter {
	final Runnable action;
	final ActionPanel owner;

	MouseDownRunner(ActionPanel owner, Runnable action) {
		this.owner = owner;
		this.action = action;
	}

	@Override
	public void mouseDown(MouseEvent event) {
		owner.runAction(action);
	}
}
