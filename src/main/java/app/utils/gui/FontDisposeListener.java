package app.utils.gui;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;

/**
 * Disposes the bold font that a {@link HoverLabel} made, together with its container.
 */
class FontDisposeListener implements DisposeListener {
	final HoverLabel owner;
	final Font font;

	FontDisposeListener(HoverLabel owner, Font font) {
		this.owner = owner;
		this.font = font;
	}

	@Override
	public void widgetDisposed(DisposeEvent event) {
		if (!font.isDisposed()) {
			font.dispose();
		}
	}
}
