/*
 * Resize handler that hides the welcome tab's popup whenever the watched control changes size.
 */
package t3.eldanex.gui.tips;

import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;

class TabResizeListener extends ControlAdapter {
	
	final WelcomeTab tab;

	TabResizeListener(WelcomeTab tab) {
		super();
		this.tab = tab;
	}

	public void controlResized(ControlEvent e) {
		tab.popup.setVisible(false);
	}
}
