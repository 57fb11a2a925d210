package t3.utils.ar.tabs;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.jetbrains.annotations.Nullable;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection2;
import app.utils.gui.ImageLoader;
import t3.utils.swt.ResultHandler;
import t3.utils.swt.SplitPane;
import t3.utils.swt.UiThread;

/**
 * Paints per-tab colour markers and an outline around the selected tab, and computes split pane
 * sizes.
 */
public class TabPainter
{
    /**
     * Makes tab colors visible.
     *
     * @param tabFolder tab folder object
     * @param e         the paint event object
     */
    public static void paintTabColors(final TabFolder tabFolder, final PaintEvent e)
    {
        ContentTabItem selectedItem = tabFolder.getSelectedContent();
        Color selectedColor = null;
        // Returns early when tab colouring is off, so nothing is painted.
        if (!AppInfo.hasFeature(AppFeature.TAB_COLORING)) {
            return;
        }
        for (final ContentTabItem item : tabFolder.getContents()) {
            if (UiThread.isDisposed(item.getContent())) {
                continue;
            }
            Color color = getTabColor(item);
            if (color != null) {
                drawColorBar(e, item, color);
                // Only the selected tab's colour gets the outline; when the selected tab has no
                // colour, no outline is drawn.
                if (selectedItem == item) {
                    selectedColor = color;
                }
            }
        }
        if (selectedColor != null) {
            drawColorOutline(tabFolder, e, selectedColor, selectedItem);
        }
    }

    private static void drawColorBar(final PaintEvent e, final ContentTabItem tabItem, final Color color)
    {
        // draws color bar
        final Rectangle bounds = tabItem.getBounds();
        if (bounds.width <= 0) {
            return;
        }
        // Converts the width back to unscaled units for the image loader. A result of 0 or less is
        // clamped to 1, giving a bar at least 1 wide and 3 high.
        int w = UiThread.unscale(bounds.width - 1);
        /* draws color marker on top of the item */
        Image image = ImageLoader.createColorImage(color, w > 0 ? w : 1, 3);
        e.gc.drawImage(image, bounds.x + 1, bounds.y);
    }

    /**
     * Gets tab color that has custom color or associated either with {@link ResultHandler}
     * or with {@link ConnectionTabContent} instance.
     *
     * @param item item to get color from
     * @return color or null if none is found
     */
    @Nullable
    private static Color getTabColor(final ContentTabItem item)
    {
        Color color = null;
        /* custom color takes precedence */
        if (item.getTabColor() != null) {
            return item.getTabColor();
        }
        final TabContent content = item.getContent();

        // Precedence is custom colour, then the result handler's colour, then the colour scheme of
        // the connection's database.
        if (content instanceof ResultHandler) {
            color = ((ResultHandler)content).getColor();
        }
        /* otherwise uses color associated with a database */
        if (color == null && content instanceof ConnectionTabContent) {
            final ConnectionTabContent dbitem = (ConnectionTabContent)content;
            final Connection2 info = dbitem.getConnection();
            if (info != null) {
                color = info.getColorScheme().getColor(dbitem.getDatabaseName());
            }
        }
        return color;
    }

    private static void drawColorOutline(
        final TabFolder tabFolder, final PaintEvent e, final Color color,
        final ContentTabItem selectedItem)
    {
        e.gc.setBackground(color);
        e.gc.setForeground(color);
        final Rectangle folderBounds = tabFolder.getBounds();
        final Rectangle selectedTabBounds = selectedItem.getBounds();
        final int minY = selectedTabBounds.height;
        final int selIndex = tabFolder.indexOf(selectedItem);
        /* draw gap before and after selected tab */
        if (selIndex > 0) {
            // The top line is left out to the left of the first tab, so the outline meets the
            // folder edge there.
            e.gc.drawLine(0, minY - 1, selectedTabBounds.x, minY - 1);
        }
        e.gc.drawLine(selectedTabBounds.x, 0, selectedTabBounds.x, minY - (selIndex == 0 ? 0 : 1));
        e.gc.drawLine(
            selectedTabBounds.x + selectedTabBounds.width,
            0,
            selectedTabBounds.x + selectedTabBounds.width,
            minY - 1);
        e.gc.drawLine(
            selectedTabBounds.x + selectedTabBounds.width,
            minY - 1,
            folderBounds.width,
            minY - 1);
        // Line width in device pixels; for example, a scale factor of 1.5 rounds to 2.
        final int w = (int)Math.round(1.0 * UiThread.getScaleFactor());
        /* draw outline around tab content */
        e.gc.drawLine(0, selectedTabBounds.height, 0, folderBounds.height);
        e.gc.drawLine(folderBounds.width - w, selectedTabBounds.height, folderBounds.width - w, folderBounds.height);
        e.gc.drawLine(0, folderBounds.height - w, folderBounds.width - w, folderBounds.height - w);
    }

    /**
     * Copies the weights of the split pane and appends their average as an extra entry;
     * if there are no weights, the single entry is 1.
     *
     * @param splitPane splitpane instance
     */
    public static int[] computeSizes(final SplitPane splitPane)
    {
        // For example, weights {2, 4} give {2, 4, 3}; an empty array gives {1}. The average uses
        // integer division.
        final int[] weights = splitPane.getWeights();
        final int[] sizes = new int[weights.length + 1];
        if (weights.length < 1) {
            sizes[0] = 1;
        } else {
            int sum = 0;
            int i;
            for (i = 0; i < weights.length; i ++) {
                sizes[i] = weights[i];
                sum += weights[i];
            }
            sizes[i] = sum / weights.length;
        }
        return sizes;
    }
}
