/*
 * On every mouse press in a chat panel, first calls the handler's onDispose. Then, for button 3
 * (right), it opens the panel's context menu at the click point, but only when the text widget has
 * no selected text.
 */
package app.utils.docsview;

import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;

class RightClickAdapter extends MouseAdapter {
	
	final DocsViewCallbacks clickHandler;
	final ChatPanel view;

	RightClickAdapter(ChatPanel view, DocsViewCallbacks handler) {
		this.view = view;
		this.clickHandler = handler;
	}

	@Override
	public void mouseDown(MouseEvent e) {
		
		clickHandler.onDispose();
		
		// Right click
		if (e.button == 3) {
			
			Point p = view.textViewer.getTextWidget().getSelectedRange();
			// y of the selected range is its length, so 0 means nothing is selected.
			if (p.y == 0) {
				view.showContextMenu(e.x, e.y, false);
			}

		}

	}

}
