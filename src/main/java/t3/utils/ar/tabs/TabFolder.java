package t3.utils.ar.tabs;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

import app.utils.FocusedTabSelector;
import app.utils.TabActions;
import app.utils.gui.ColorUtils;
import t3.utils.gui.theming.Theme;
import t3.utils.swt.TabPane;
import t3.utils.swt.UiThread;

/**
 * Tab folder whose items are all ContentTabItem instances; the item accessors are overridden so
 * callers get that type, and it can draw an indicator where a dragged tab would be dropped.
 */
public final class TabFolder extends TabPane implements FocusedTabSelector
{
    /**
     * Shared across all instances and incremented without synchronization, so serials are unique
     * only when folders are created on one thread.
     */
    private static int instanceCounter = 0;
    /* instance serial number, shown by toString */
    private final int serial = instanceCounter ++;
    private final EditorContainer controller;
    /* specifies whether is in reorder state */
    private boolean reordering = false;
    /* field will be used when drawing position of the dragged tab */
    private int indicatorHeight;
    /* position of the dragged image indicator */
    private Point dropPoint = null;

    /**
     * Registers itself on the controller's event bus, so the controller must already have its bus
     * when a folder is built.
     */
    TabFolder(final EditorContainer controller, final Composite composite)
    {
        super(composite, false);
        this.controller = controller;
        // register listener for painting of drop indicator
        addPaintListener(this::drawDropIndicator);
        controller.getEventBus().register(this);
    }

    /**
     * Draws two dots joined by a one-pixel vertical line at the drop point; it draws nothing while
     * no drop target is set.
     */
    private void drawDropIndicator(final PaintEvent e)
    {
        if (dropPoint != null) {
            final GC gc = e.gc;
            gc.setBackground(Theme.getColor("tab-drag-indicator", ColorUtils.rgb(235, 87, 87)));
            final int size = UiThread.scale(5);
            // With a scaled size of 5 the dots are centred on dropPoint.x, one at the bottom edge
            // and one indicatorHeight above it.
            gc.fillArc(dropPoint.x - size / 2, dropPoint.y - size, size, size, 0, 360);
            gc.fillArc(dropPoint.x - size / 2, dropPoint.y - indicatorHeight, size, size, 0, 360);
            gc.fillRectangle(
                dropPoint.x,
                dropPoint.y - indicatorHeight + size / 2, UiThread.scale(1),
                indicatorHeight - size);
        }
    }

    /**
     * Keeps the drop indicator listener last, so it paints over whatever any later listener draws.
     */
    @Override
    public void addPaintListener(final PaintListener listener)
    {
        // This removes a new method reference, which is not equal to the one registered earlier,
        // so earlier indicator listeners stay registered.
        removePaintListener(this::drawDropIndicator);
        super.addPaintListener(listener);
        super.addPaintListener(this::drawDropIndicator);
    }

    /**
     * Returns top-left corner of the folder in the display coordinates
     *
     * @return location relative to the display
     */
    public Point getScreenLocation()
    {
        return getParent().toDisplay(getLocation());
    }
    /**
     * Updates indicator position for drop action
     *
     * @param screenPosition mouse position
     * @return index of the drop position, or -1 if no position is given
     */
    int updateDropTarget(final Point screenPosition)
    {
        // Returns -1 for a null position and 0 for an empty folder; otherwise it returns the
        // insertion index in the range 0..itemCount.
        int location = -1;
        Point dropPoint = null;
        if (screenPosition != null) {
            if (getItemCount() == 0) {
                dropPoint = null;
                location = 0;
            } else {
                final CTabItem item = getContentAt(screenPosition);
                final CTabItem targetItem;
                // A point outside every tab counts as a point on the last tab, so the drop lands
                // beside it.
                if (item == null) {
                    targetItem = getContentByIndex(getItemCount() - 1);
                } else {
                    targetItem = item;
                }
                location = indexOf(targetItem);
                final Rectangle bounds = targetItem.getBounds();
                final int leftHalfWidth = bounds.width / 2;
                final Rectangle leftBounds = new Rectangle(bounds.x, bounds.y, leftHalfWidth, bounds.height);
                // The left half of the target inserts before it; the right half inserts after it,
                // which is why location is incremented.
                if (leftBounds.contains(screenPosition)) {
                    dropPoint = new Point(bounds.x, bounds.y + bounds.height);
                } else {
                    dropPoint = new Point(bounds.x + bounds.width, bounds.y + bounds.height);
                    location ++;
                }
                indicatorHeight = bounds.height;
            }
        }
        // Redraws only when the point really changes, so frequent drag updates do not cause
        // repeated repaints.
        if (this.dropPoint != dropPoint) {
            if (this.dropPoint == null || !this.dropPoint.equals(dropPoint)) {
                this.dropPoint = dropPoint;
                redraw();
            }
        }
        return location;
    }

    void clearDropIndicator()
    {
        // removes indicator immediately
        dropPoint = null;
        redraw();
    }

    @Override
    public String toString()
    {
        return "DTF." + serial;
    }

    public ContentTabItem getSelectedContent()
    {
        // The cast holds only because every item in this folder is a ContentTabItem; any other
        // item type throws ClassCastException.
        return (ContentTabItem)super.getSelection();
    }

    public ContentTabItem getSelectedTab()
    {
        return getSelectedContent();
    }

    public ContentTabItem[] getContents()
    {
        final CTabItem[] tabItems = super.getItems();
        return Arrays.asList(tabItems)
            .stream()
            .map(ContentTabItem.class::cast)
            .collect(Collectors.toList())
            .toArray(new ContentTabItem[tabItems.length]);
    }

    /**
     * Returns null when no tab lies under the point.
     */
    public ContentTabItem getContentAt(final Point location)
    {
        return (ContentTabItem)super.getItem(location);
    }

    public ContentTabItem getContentByIndex(final int index)
    {
        return (ContentTabItem)super.getItem(index);
    }

    /**
     * Marks first tab with focused sub-component in the active composite.
     */
    @Override
    public void selectFocusedContent()
    {
        // Walks up from the focused control through its parents and selects the tab of the first
        // TabContent the controller knows.
        Control comp = Display.getCurrent().getFocusControl();
        ContentTabItem item = null;
        do {
            if ((comp == null) ||
                comp.isDisposed()) {
                break;
            }
            item = comp instanceof TabContent ? controller.findTabFor((TabContent)comp) : null;
            if (item != null) {
                controller.selectTab(item);
                return;
            }
            comp = comp.getParent();
        } while (true);
        // selects the first tab if no target has been found
        final ContentTabItem[] contents = getContents();
        if (contents.length > 0) {
            controller.selectTab(contents[0]);
        }
    }

    public EditorContainer getController()
    {
        return controller;
    }

    /**
     * Returns true for an empty folder; otherwise it is false as soon as any tab refuses to close.
     */
    public boolean allContentsReady()
    {
        for (final ContentTabItem item : getContents()) {
            if (!TabActions.canClose(item)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns tab item associated with the specified content
     *
     * @param content tab content
     * @return parent item of the content, or {@code null} if content hasn't been found
     */
    public ContentTabItem getItemFor(final TabContent content)
    {
        for (final ContentTabItem item : getContents()) {
            // Compares by identity, so only the exact content instance matches.
            if (item.getContent() == content) {
                return item;
            }
        }
        return null;
    }

    boolean isReordering()
    {
        return reordering;
    }

    void setReordering(final boolean reordering)
    {
        this.reordering = reordering;
    }

    /**
     * These base overrides route lookups through the typed accessors, so inherited code also gets
     * ContentTabItem instances.
     */
    @Override
    public ContentTabItem getSelection()
    {
        return getSelectedContent();
    }

    @Override
    public CTabItem[] getItems()
    {
        return getContents();
    }

    @Override
    public CTabItem getItem(final Point point)
    {
        return getContentAt(point);
    }

    @Override
    public CTabItem getItem(final int index)
    {
        return getContentByIndex(index);
    }
}
