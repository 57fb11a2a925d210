package app.utils.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/** A small window with a notice, placed below a control and closed when it loses the focus. */
public final class InfoPopup {

    private InfoPopup() {
    }

    /** Makes the (not yet visible) popup of at most the given size below the anchor. */
    public static Shell create(Shell parent, String text, int maxWidth, int maxHeight, Control anchor) {
        Shell shell = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.BORDER);
        FillLayout layout = new FillLayout();
        layout.marginWidth = 8;
        layout.marginHeight = 8;
        shell.setLayout(layout);
        Label label = new Label(shell, SWT.WRAP);
        label.setText(text);
        // Height is measured with the label wrapped at maxWidth, then cut to maxHeight, so long
        // text is clipped rather than scrolled.
        Point size = shell.computeSize(maxWidth, SWT.DEFAULT);
        shell.setSize(Math.min(size.x, maxWidth), Math.min(size.y, maxHeight));
        Rectangle bounds = anchor.getBounds();
        // The anchor's bounds are in its parent's coordinates, so the parent converts their bottom
        // left corner to display coordinates.
        Point at = anchor.getParent().toDisplay(bounds.x, bounds.y + bounds.height);
        shell.setLocation(at);
        // Losing activation disposes the popup, so each notice needs a new create call.
        shell.addListener(SWT.Deactivate, e -> shell.dispose());
        return shell;
    }
}
