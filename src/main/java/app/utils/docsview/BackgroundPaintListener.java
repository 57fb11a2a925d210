/*
 * Paints the selection background of items in theme colors when custom selection painting is
 * enabled in the owning view stack's settings. Items that are not selected are left to the default
 * drawing.
 */
package app.utils.docsview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import t3.utils.gui.theming.ThemeColors;

class BackgroundPaintListener implements Listener {
	
	final DocumentViewStack owner;

	BackgroundPaintListener(DocumentViewStack owner) {
		this.owner = owner;
	}

	@Override
	public void handleEvent(Event event) {
		
		// Custom selection painting only when enabled
		if (owner.settings.isSelectionPaintEnabled()) {
		
			// Clear HOT flag
			event.detail &= ~SWT.HOT;
	
			// Only selected items are painted here
			if ((event.detail & SWT.SELECTED) == 0) {
				return;
			}
			
			GC gc = event.gc;
			
			gc.setForeground(ThemeColors.selectionForeground());
			gc.setBackground(ThemeColors.selectionBackground());
			Rectangle bounds = event.getBounds();
			// The fill starts one pixel above the item bounds but keeps their height, so the band
			// covers y-1 to y+height-1.
			gc.fillRectangle(bounds.x, bounds.y - 1, bounds.width, bounds.height);
			
			// Selection already painted
			event.detail &= ~SWT.SELECTED;
			
		}
		
	}

}
