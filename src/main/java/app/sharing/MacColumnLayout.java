package app.sharing;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.swt.widgets.Scrollable;

import app.utils.OperatingSystem;

/**
 * Tree column layout that leaves room for the vertical scroll bar on macOS.
 */
public class MacColumnLayout extends TreeColumnLayout {

    protected MacColumnLayout() {
    }

    @Override
    protected void setColumnWidths(Scrollable tv, int[] widths) {
        // Width taken off the first column on macOS, in pixels.
        final int Background_Scroller_Width = 17;

        // Skipped when there are no columns, so an empty array is never indexed.
        if (OperatingSystem.isMac() && widths.length > 0) {
            widths[0] -= Background_Scroller_Width;
        }

        super.setColumnWidths(tv, widths);
    }
}
