/*
 * Selectable side tab whose title is drawn by a RotatedLabel turned -90 degrees. The label's
 * height hint is derived from the measured text width, and clicks on the label run the action
 * through SideTabClickListener.
 */
package t3.eldanex.gui.panels;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.widgets.Composite;

import app.utils.gui.RotatedLabel;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public class SideTab extends SelectablePanel
{

    public SideTab(Composite parent, String title, Supplier selectedSupplier, Runnable action)
    {
        super(parent, selectedSupplier, SWT.NONE);
        this.setLayoutData(GridDataBuilder.horizontal().grab(true, false).build());
        RotatedLabel label = new RotatedLabel(this, title, -90f);
        label.setFont(FontFactory.getFont(ThemeFont.SIDEBAR_TAB_FONT, UiThread.getDisplay()));
        label.setLayout(LayoutFactory.fill().build());
        // The tab font is set before this GC measures the title, so the width is measured in that
        // font. The GC is disposed right after, as it holds a native resource.
        GC gc = new GC(label);
        // Because the text runs vertically, its width plus 20 becomes the height hint; an 80 px
        // wide title gives a 100 px tall tab.
        label.setLayoutData(GridDataBuilder.horizontal().grab(true, false).hint(-1, gc.textExtent(title).x + 20).build());
        gc.dispose();
        label.addMouseListener(new SideTabClickListener(this, action));
        // The label covers the panel and receives mouse events itself, so it needs its own cursor
        // and hover listener.
        label.setCursor(handCursor);
        label.addMouseTrackListener(createTrackListener());
    }

}
