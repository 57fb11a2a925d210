package t3.utils.ascii;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.utils.explain2.Annotation;
import t3.utils.explain2.Area;
import t3.utils.explain2.Note;
import t3.utils.explain2.TextViewBase;
import t3.utils.swt.GridDataBuilder;

/**
 * Shows the ASCII plan in a read-only text widget; resting the pointer on an element shows its
 * note as the tooltip. Without a parent it keeps the text only.
 */
public class DocumentTextView extends TextViewBase {
    /**
     * Null when the view was made without a parent; every use then does nothing.
     */
    private final StyledText text;

    public DocumentTextView(Composite parent) {
        super(parent);
        if (parent == null) {
            text = null;
            return;
        }
        text = new StyledText(parent, SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        text.setFont(FontFactory.create(ThemeFont.EXPLAIN_RENDERING_FONT, parent.getDisplay()));
        // The hover listener is only added when the widget exists, so showPopupAt never sees a
        // null widget.
        text.addMouseTrackListener(new HoverTooltipListener(this));
    }

    public void setText(String value) {
        if (text != null && !text.isDisposed()) {
            text.setText(value);
        }
    }

    /** Shows the note of the element under the pixel position x, y as the tooltip. */
    void showPopupAt(int x, int y) {
        Point cell = cellSize();
        // Pixel position plus scroll offset, divided by the cell size; x = 85, margin 5, scroll 0,
        // cell 8 wide gives column 10.
        int column = (x - text.getLeftMargin() + text.getHorizontalPixel()) / Math.max(1, cell.x);
        // Math.max(1, …) avoids dividing by zero when the font measures zero.
        int row = (y + text.getTopPixel()) / Math.max(1, cell.y);
        Area hit = getFactoryHost().getHitTester().hitTest(getFactoryHost().getRootNode(), column, row);
        Annotation note = hit == null ? null : hit.getNote();
        // Only a Note gives a tooltip; anything else clears it with null.
        text.setToolTipText(note instanceof Note ? ((Note) note).getTitle() + ": " + ((Note) note).getText() : null);
    }

    private Point cellSize() {
        // A GC holds a native resource, so it is disposed in finally even when measuring fails.
        GC gc = new GC(text);
        try {
            gc.setFont(text.getFont());
            // Width and height of "X" serve as the cell size, which holds for a monospaced font.
            return gc.textExtent("X");
        }
        finally {
            gc.dispose();
        }
    }

    @Override
    public void dispose() {
        // Does nothing when the view has no widget or it is already disposed.
        if (text != null && !text.isDisposed()) {
            text.dispose();
        }
    }
}
