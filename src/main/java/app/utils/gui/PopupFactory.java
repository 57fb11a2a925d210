package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.LayoutFactory;
import t3.utils.swt.StyledLabel;

/**
 * Builds the parts of small popups: a borderless info-coloured shell, the read-only text in it, and
 * places the shell next to a point so that it stays on the monitor.
 */
final class PopupFactory {
	/** Shell data key under which the style for the popup's text widget is kept. */
	private static final String TEXT_STYLE = "popup.textStyle";

	private PopupFactory() {
	}

	/**
	 * A hidden popup shell of the given size at the location; the style is added to the text widget
	 * that {@link #createTextWidget(Shell)} makes in it (for example SWT.V_SCROLL).
	 */
	static Shell createShell(Shell parent, String title, int width, int height, boolean resizable, Point location,
			boolean modal, int textStyle) {
		// A popup that cannot be resized also gets no trim, so it has no title bar.
		int style = SWT.ON_TOP | SWT.TOOL | (resizable ? SWT.RESIZE : SWT.NO_TRIM)
				| (modal ? SWT.APPLICATION_MODAL : SWT.MODELESS);
		Shell shell = new Shell(parent, style);
		shell.setText(title);
		// Kept on the shell so that createTextWidget, which is given only the shell, can apply it
		// later.
		shell.setData(TEXT_STYLE, textStyle);
		shell.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		shell.setLayout(LayoutFactory.swtDefaults().numColumns(1).margins(5, 5).spacing(0, 2).build());
		shell.setSize(width, height);
		shell.setLocation(location);
		return shell;
	}

	/** The read-only styled text that fills the popup, in the popup's colours. */
	static StyledLabel createTextWidget(Shell shell) {
		Object style = shell.getData(TEXT_STYLE);
		// Missing or non-Integer data falls back to SWT.NONE.
		StyledLabel text = new StyledLabel(shell, style instanceof Integer ? (Integer) style : SWT.NONE);
		Display display = shell.getDisplay();
		text.setBackground(display.getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		text.setForeground(display.getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		text.setLayoutData(t3.utils.swt.GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).build());
		return text;
	}

	/**
	 * Puts the shell right of and below the point by the offsets; where it would leave the monitor it
	 * goes to the left of or above the point instead, and never past the monitor's top left corner.
	 */
	static void placeOnScreen(Shell shell, Point position, int offsetX, int offsetY) {
		Rectangle area = monitorAt(shell, position).getClientArea();
		Point size = shell.getSize();
		int x = position.x + offsetX;
		int y = position.y + offsetY;
		// For example, position.x 1800, offset 10 and width 300 on a 1920-wide area give 2110,
		// which overflows, so x becomes 1800 - 10 - 300 = 1490.
		if (x + size.x > area.x + area.width) {
			x = position.x - offsetX - size.x;
		}
		if (y + size.y > area.y + area.height) {
			y = position.y - offsetY - size.y;
		}
		// The clamp wins when the shell is larger than the room on either side of the point.
		shell.setLocation(Math.max(x, area.x), Math.max(y, area.y));
	}

	private static Monitor monitorAt(Shell shell, Point position) {
		for (Monitor monitor : shell.getDisplay().getMonitors()) {
			if (monitor.getBounds().contains(position)) {
				return monitor;
			}
		}
		// A point that lies on no monitor falls back to the shell's current monitor.
		return shell.getMonitor();
	}
}
