/*
 * Manages a scrollable popup shell that shows an optional bold title, styled text and an optional
 * Refresh link. showText or setText sets the content, packs the shell, places it near the stored
 * position and then lets layoutPopup shrink it when it fits neither below nor above. Focus on the
 * Refresh link reaches fireRefresh, which runs onShow at most once per half second. close disposes
 * the shell first and then runs onClose.
 */
package app.utils.gui;

import com.google.common.base.Strings;

import java.util.Date;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;

import app.utils.OperatingSystem;

public class PopupTip {
	Shell shell;
	t3.utils.swt.StyledLabel textWidget;

	private String title;
	Link refreshLink;
	private Point position = new Point(0, 0);
	private Runnable onShow;
	private Runnable onClose;
	/**
	 * Epoch milliseconds of the last refresh that was accepted; zero lets the first one through.
	 */
	private long lastShowTime = 0;
	private MouseTrackAdapter mouseTrackListener = null;
	private static final long DELAY_MS = 500;

	public PopupTip(Point position, Shell parent, Control anchorControl, Runnable onShow, Runnable onClose, boolean showRefresh,
			boolean updatesOnHover, String title) {
		this.position.x = position.x;
		this.position.y = position.y;
		this.onShow = onShow;
		this.onClose = onClose;
		this.title = Strings.nullToEmpty(title);
		// This shifts the caller's Point, not the stored copy, so the shell is created 10 scaled
		// pixels to the right of the request, while later placement uses the unshifted copy.
		position.x = position.x + t3.utils.swt.UiThread.scale(10);

		this.shell = PopupFactory.createShell(parent, "", 150, 50, false, position, false, SWT.V_SCROLL);

		if (updatesOnHover) {
			shell.addMouseTrackListener(new PopupExitListener(this, anchorControl));
		}

		textWidget = PopupFactory.createTextWidget(shell);
		textWidget.setLineSpacing(3);
		textWidget.setDragDetect(false);
		textWidget.setDoubleClickEnabled(false);

		textWidget.addMouseListener(new TextMouseListener(this));

		if (updatesOnHover) {
			mouseTrackListener = new PopupHoverListener(this, anchorControl);
			textWidget.addMouseTrackListener(mouseTrackListener);
		}

		if (showRefresh) {
			refreshLink = new Link(shell, SWT.RIGHT);
			refreshLink.setText("<a>Refresh</a>");
			refreshLink.setBackground(shell.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));

			refreshLink.setLayoutData(t3.utils.swt.GridDataBuilder
					.swtDefaults()
					.align(SWT.RIGHT, SWT.FILL)
					.span(1, 1)
					.grab(false, false)
					.build());

			refreshLink.addSelectionListener(new RefreshLinkSelectionListener(this));
			refreshLink.addMouseListener(new RefreshLinkMouseListener(this));
			refreshLink.addFocusListener(new FocusRefreshListener(this));
		}
	}

	public void layoutPopup() {
		Monitor primaryMonitor = shell.getMonitor();
		Rectangle monitorArea = primaryMonitor.getClientArea();
		Rectangle trim = shell.getBounds();
		int bottomMargin = 10;
		// Example: a monitor at y=0 with height 1000 and the shell at y=700 gives bottomSize
		// 1000-10-700=290 and topSize 710.
		int bottomSize = monitorArea.y + monitorArea.height - bottomMargin - trim.y;
		int topSize = monitorArea.height - bottomSize;

		// only when the popup fits neither below nor above
		if (bottomSize <= trim.height && topSize <= trim.height) {
			int height = bottomSize;
			var popupLocation = new Point(trim.x, trim.y);

			// With those numbers and a shell 800 high, neither side fits, so the shell moves to
			// y=10 and gets height 710.
			if (topSize > bottomSize) {
				// more space at top
				height = topSize;
				popupLocation.y = monitorArea.y + bottomMargin;
			}

			if (mouseTrackListener != null)
				textWidget.removeMouseTrackListener(mouseTrackListener);

			shell.setSize(trim.width, height);
			textWidget.setLayoutData(t3.utils.swt.GridDataBuilder
					.swtDefaults()
					.align(SWT.LEFT, SWT.FILL)
					.hint(-1, height - (refreshLink != null ? 30 : 0))
					.span(1, 1)
					.grab(true, false)
					.build());
			setPosition(popupLocation);

			shell.layout(true, true);
			shell.redraw();
		}
	}

	public void setFont(Font font) {
		if (textWidget != null && !textWidget.isDisposed()) {
			textWidget.setFont(font);
		}
	}

	public void showText(StyledString text) {
		if (t3.utils.swt.UiThread.isDisposed(textWidget)) {
			return;
		}
		// The title is always the first segment; the newline is added only for a non-empty title,
		// so an untitled popup starts straight with the text.
		StyledString content = new StyledString(title, new BoldTitleStyler(this));
		if (!title.isEmpty())
			content.append("\n");

		content.append(text);
		textWidget.setStyledText(content);

		shell.layout(true, true);
		if (OperatingSystem.isLinux()) {
			// on Linux, pack once more after the pending events
			shell.getDisplay().asyncExec(() -> {
				if (!shell.isDisposed()) {
					shell.pack();
				}
			});
		}
		shell.pack();
		// Placement uses the stored, unshifted position, and layoutPopup may then resize and move
		// the shell again.
		PopupFactory.placeOnScreen(shell, position, t3.utils.swt.UiThread.scale(10), t3.utils.swt.UiThread.scale(10));

		layoutPopup();
	}

	public void setText(String text) {
		showText(new StyledString(text));
	}

	public void setVisible(boolean visible) {
		shell.setVisible(visible);
	}

	public boolean isVisible() {
		return shell.isVisible();
	}

	public void dispose() {
		if (!t3.utils.swt.UiThread.isDisposed(shell)) {
			shell.dispose();
		}
	}

	public boolean isDisposed() {
		return t3.utils.swt.UiThread.isDisposed(shell);
	}

	public boolean isCursorOver() {
		// Display.getCurrent returns null off the UI thread, so this must be called on the UI
		// thread. Children such as the Refresh link do not count as over.
		Display display = Display.getCurrent();
		Control cursorControl = display.getCursorControl();

		// Check if cursor control is the shell itself or the text widget
		return cursorControl == shell || cursorControl == textWidget;
	}

	public void close() {
		dispose();

		if (onClose != null) {
			onClose.run();
		}
	}

	final void fireRefresh() {
		Date now = new Date();
		// Example: after a refresh accepted at 700 ms, a request at 1000 ms is dropped and one at
		// 1300 ms runs onShow.
		if (now.getTime() - lastShowTime <= DELAY_MS) {
			return;
		}
		lastShowTime = now.getTime();
		if (onShow != null) {
			onShow.run();
		}
	}

	public void setPosition(Point location) {
		this.position = location;
		shell.setLocation(location);
	}

	public Point getSize() {

		return shell.getSize();
	}
}
