/*
 * Puts text on the system clipboard and reads it back through SWT. Each read or write opens a new
 * Clipboard on the display from UiThread and disposes it in a finally block, even when setContents
 * or getContents throws.
 */
package app.utils;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.pmw.tinylog.Logger;

import t3.utils.swt.UiThread;

public class ClipboardUtils {

	/**
	 * Any Exception is logged here and not passed to the caller, including the
	 * NullPointerException a null string causes.
	 */
	public static void copyTextQuietly(String txt) {
		try {
			copyText(txt);
		}
		catch (Exception e) {
			Logger.error(e, "Failed to copy text to clipboard");
		}
	}

	public static void copyText(String txt) {
		// An empty string leaves the clipboard unchanged, and a null string throws at this check.
		if (txt.isEmpty()) {
			return;
		}
		setClipboardContents(new Object[] { txt }, new Transfer[] { TextTransfer.getInstance() });
	}

	public static void setClipboardContents(Object[] value, Transfer[] dataType) {
		Clipboard clipboard = null;
		try {
			clipboard = new Clipboard(UiThread.getDisplay());
			clipboard.setContents(value, dataType);
		}
		finally {
			if (clipboard != null && !clipboard.isDisposed()) {
				clipboard.dispose();
			}
		}
	}

	public static String getClipboardText() {
		// Returns null when the clipboard holds no text.
		return (String) readClipboard(TextTransfer.getInstance());
	}

	public static Object getClipboardObject() {
		return readClipboard(TextTransfer.getInstance());
	}

	public static Object readClipboard(Transfer dataType) {
		Clipboard clipboard = null;
		try {
			clipboard = new Clipboard(UiThread.getDisplay());
			return clipboard.getContents(dataType);
		}
		finally {
			if (clipboard != null && !clipboard.isDisposed()) {
				clipboard.dispose();
			}
		}
	}
}
