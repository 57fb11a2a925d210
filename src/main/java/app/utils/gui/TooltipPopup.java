package app.utils.gui;

import java.util.function.Supplier;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

import t3.utils.swt.StyledLabel;

/**
 * A small popup with (styled) text below a control. Either shown at once ({@link #show(String)})
 * or, given content and the bounds of an area of the control (such as a tab), shown while the
 * pointer is over that area.
 */
public class TooltipPopup {

    /**
     * The owner receives the MouseMove and MouseExit listeners, and its coordinates position the
     * popup.
     */
    private final Control owner;
    private final int style;
    private Shell popup;
    private StyledString content;
    private Supplier<Rectangle> bounds;
    private Font font;
    private Listener hoverListener;

    public TooltipPopup(Control owner) {
        this(owner, SWT.NONE);
    }

    public TooltipPopup(Control owner, int style) {
        this.owner = owner;
        this.style = style;
    }

    public void setBoundsSupplier(Supplier<Rectangle> bounds) {
        this.bounds = bounds;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    /** The text to show while the pointer is over the item's bounds; disposed with the item. */
    public void setContent(StyledString text, Item item) {
        this.content = text;
        // Listeners are added on the first call only. Later calls just replace the content, which
        // the listener reads each time it opens the popup. Only the first item's disposal disposes
        // this popup.
        if (hoverListener == null) {
            hoverListener = e -> {
                // A MouseExit event never counts as over, so leaving the control hides the popup.
                // The bounds are asked for on every move, so they follow layout changes.
                boolean over = e.type == SWT.MouseMove && bounds != null && bounds.get().contains(e.x, e.y);
                if (over && !isVisible()) {
                    open(content, bounds.get());
                } else if (!over && isVisible()) {
                    hide();
                }
            };
            owner.addListener(SWT.MouseMove, hoverListener);
            owner.addListener(SWT.MouseExit, hoverListener);
            item.addDisposeListener(e -> dispose());
        }
    }

    public boolean hasStyledText() {
        return content != null && content.length() > 0;
    }

    public StyledString getStyledText() {
        return content;
    }

    /** Shows the text below the whole control at once. */
    public void show(String text) {
        open(new StyledString(text == null ? "" : text), new Rectangle(0, 0, owner.getSize().x, owner.getSize().y));
    }

    private void open(StyledString text, Rectangle area) {
        // Any open popup is disposed first, so each instance has at most one shell.
        hide();
        if (owner.isDisposed() || text == null) {
            return;
        }
        // NO_FOCUS keeps keyboard focus on the owner while the popup shows.
        popup = new Shell(owner.getShell(), SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS | style);
        popup.setLayout(new FillLayout());
        StyledLabel label = new StyledLabel(popup, SWT.NONE);
        if (font != null) {
            label.setFont(font);
        }
        label.setStyledText(text);
        label.setMargins(6, 4, 6, 4);
        popup.setBackground(label.getBackground());
        Point size = popup.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        // The popup is a separate shell, so the point is turned into display coordinates, 2 pixels
        // below the area. An area of (10, 0, 80, 24) gives the control point (10, 26).
        Point at = owner.toDisplay(area.x, area.y + area.height + 2);
        // The width is capped at 500 pixels; the height keeps the computed size.
        popup.setBounds(at.x, at.y, Math.min(size.x, 500), size.y);
        popup.setVisible(true);
    }

    private void hide() {
        if (popup != null && !popup.isDisposed()) {
            popup.dispose();
        }
        popup = null;
    }

    public boolean isVisible() {
        return popup != null && !popup.isDisposed() && popup.isVisible();
    }

    public void dispose() {
        hide();
        if (hoverListener != null && !owner.isDisposed()) {
            owner.removeListener(SWT.MouseMove, hoverListener);
            owner.removeListener(SWT.MouseExit, hoverListener);
        }
        // Clearing the listener lets a later setContent add the listeners again.
        hoverListener = null;
    }
}
