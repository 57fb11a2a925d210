package app.utils.gui;

import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;

/**
 * Styles the popup's title: the bold form of the popup text's font (shared through JFace's
 * resources, so repeated titles make no new fonts).
 */
class BoldTitleStyler extends StyledString.Styler {
	final PopupTip popup;

	BoldTitleStyler(PopupTip popup) {
		this.popup = popup;
	}

	@Override
	public void applyStyles(TextStyle textStyle) {
		if (popup.textWidget == null || popup.textWidget.isDisposed()) {
			return;
		}
		FontDescriptor bold = FontDescriptor.createFrom(popup.textWidget.getFont()).setStyle(SWT.BOLD);
		textStyle.font = JFaceResources.getResources(popup.textWidget.getDisplay()).create(bold);
	}
}
