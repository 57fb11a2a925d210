package t3.utils.ar.tabs;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.swt.UiThread;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Tracks a press, move and release on tab folders so a tab can be dragged to another folder or
 * dropped in open space.
 */
public final class TabDragListener implements Listener {

    /**
     * Distance in pixels the mouse must move with button pressed before drag is taken as a drag
     */
    private static final int DRAG_THRESHOLD = 10;

    /**
     * The manager that owns this drag listener
     */
    private final EditorContainer owner;

    /**
     * Start location of the drag
     */
    private Point dragStart;

    /**
     * State of whether drag has begun or not
     */
    private boolean dragging;

    /**
     * The tab folder where the drag originates
     */
    private TabFolder dragSourceTab;

    /**
     * The tab folder that is currently the drop target
     */
    private TabFolder dropTargetTab;

    /**
     * The position on the drop target tab that is a drop target
     */
    private Point dropPoint;

    /**
     * Index of the tab folder the tab is dragged from
     */
    private int sourceTabIndex;

    /**
     * The tab item that we attempt to move
     */
    private int sourceItemIndex;

    /**
     * The index we would like to drop at
     */
    private int dropIndex;

    /**
     * Saved cursor instances for drag
     */
    private HashMap dragCursors = new HashMap();

    /**
     * The shell last activated while dragging over it
     */
    private Shell activeShell = null;

    /**
     * Constructor - attach to the given owner
     *
     * @param owner - the manager that owns this drag listener
     */
    public TabDragListener(EditorContainer owner) {
        super();
        this.owner = owner;
    }

    /**
     * Handle event of dragging the tab
     *
     * @param event - an event from SWT - check this type see if we should proceed
     */
    @Override
    public void handleEvent(Event event) {

        //on mouse down, test for drop point validity
        if(event.type == SWT.MouseDown) {
            // Only the left button can start a drag; any other press, or a press while a drag is
            // in progress, clears the state.
            if(event.button != 1 || !beginDrag(event)) {
                resetDrag();
            }
        }

        //on mouse move, if a drag was started, proceed with the drag
        else if(event.type == SWT.MouseMove) {
            // A move with no button held or without a recorded press ends any drag.
            if(event.stateMask == 0 || dragStart == null) {
                resetDrag();
            }
            else {
                updateDrag(event);
            }
        }

        //on mouse up event, finalize drag
        else if(event.type == SWT.MouseUp) {
            if(event.button == 1) {
                finishDrag(event);
            }
            else {
                resetDrag();
            }
        }
    }

    /**
     * If the drag is ended for any reason, either through the drag
     * scope changing from the source tab folder to something else
     * or from a mouse up event, reset the drag
     */
    private void resetDrag() {

        if(dragSourceTab != null) {
            // The cursor and capture are released only on a live widget, but the reordering flag
            // is cleared even if the folder is disposed.
            if(!dragSourceTab.isDisposed()) {
                dragSourceTab.setCursor(null);
                dragSourceTab.setCapture(false);
            }
            dragSourceTab.setReordering(false);
            dragSourceTab = null;
        }

        if(dropTargetTab != null) {
            dropTargetTab.clearDropIndicator();
            dropTargetTab = null;
        }
        dropPoint = null;
        dragStart = null;
        dragging = false;
        // -1 marks no source tab, no item and no drop position.
        sourceTabIndex = -1;
        sourceItemIndex = -1;
        dropIndex = -1;
        activeShell = null;
    }

    /**
     * Attach this drag listener to the given tab folder
     *
     * @param tabFolder - the tab folder to attach to
     */
    public void register(TabFolder tabFolder) {
        tabFolder.addListener(SWT.MouseDown, this);
        tabFolder.addListener(SWT.MouseMove, this);
        tabFolder.addListener(SWT.MouseUp, this);
    }

    /**
     * Start the drag
     *
     * @param event - a mouse down event
     * @return true if valid drag source, false otherwise
     */
    private boolean beginDrag(Event event) {

        TabFolder tabSrc = (TabFolder) event.widget;
        if(!tabSrc.isReordering() && dragSourceTab == null) {
            dragStart = new Point(event.x, event.y);
            // Capture keeps mouse events on this folder while the pointer leaves it.
            tabSrc.setCapture(true);

            return true;
        }
        return false;

    }

    /**
     * Once drag has begun, respond to movement of the mouse
     * @param event - a mouse move event
     */
    private void updateDrag(Event event) {

        if( !dragging ) {

            int dx = dragStart.x - event.x;
            int dy = dragStart.y - event.y;
            // Squared distances avoid a square root; with a threshold of 10 the drag starts once
            // the squared distance reaches 100, e.g. dx=6, dy=8.
            int moveDistanceSquared = dx*dx + dy*dy;
            int thresholdSquared = DRAG_THRESHOLD * DRAG_THRESHOLD;

            if( moveDistanceSquared < thresholdSquared ) {
                return;
            }

            TabFolder tabSrc = (TabFolder) event.widget;
            ContentTabItem sourceTabItem = tabSrc.getContentAt(dragStart);
            // The tab under the press point, not under the current pointer, is what gets dragged;
            // a press off a draggable tab cancels.
            if(sourceTabItem != null && sourceTabItem.isCloseEnabled() ) {

                dragSourceTab = tabSrc;
                dragSourceTab.setReordering(true);

                // Indices are kept rather than the item itself, and are checked again at drop
                // time.
                sourceTabIndex = tabSrc.getController().getFolders().indexOf(tabSrc);
                sourceItemIndex = tabSrc.indexOf(sourceTabItem);
                dragging = true;
            }
            else {
                resetDrag();
                return;
            }
        }

        Display thisDisplay = event.display;
        Control testDropCtrl = thisDisplay.getCursorControl();
        if(testDropCtrl != null) {
            Shell shell = testDropCtrl.getShell();
            // A shell under the pointer is activated once per change, so shells are raised as the
            // drag passes over them.
            if(shell != null && shell != activeShell) {
                shell.setActive();
                activeShell = shell;
            }
        }

        Control ctrl = testDropCtrl;
        TabFolder targetFolder = null;
        // The walk stops at the first TabFolder ancestor or at a shell boundary.
        while(ctrl != null && !(ctrl instanceof Shell) ) {
            if(ctrl instanceof TabFolder) {
                targetFolder = (TabFolder) ctrl;
                break;
            }
            ctrl = ctrl.getParent();
        }

        // The pointer is mapped to display coordinates so it can be compared with folders in other
        // shells.
        Point winSource = event.display.map((Control) event.widget, null, event.x, event.y);
        if ( targetFolder != null ) {

            Point tabRelativePoint = targetFolder.getScreenLocation();
            tabRelativePoint.x = winSource.x - tabRelativePoint.x;
            tabRelativePoint.y = winSource.y - tabRelativePoint.y;

            int pad = targetFolder.getTabHeight();
            Rectangle myRect = targetFolder.getBounds();
            // The hit area starts one tab height above and left of the folder and is two tab
            // heights tall; e.g. a 24 px tab height gives y from -24 to 24, around the tab strip.
            myRect.width += pad;
            myRect.height = 2 * pad;
            myRect.x = -pad;
            myRect.y = -pad;

            if(myRect.contains(tabRelativePoint)) {
                // Straight from one tab strip to another, the strip left behind loses its marker.
                if(dropTargetTab != null && dropTargetTab != targetFolder) {
                    dropTargetTab.clearDropIndicator();
                }
                dropIndex = targetFolder.updateDropTarget(tabRelativePoint);
                dropTargetTab = targetFolder;
                dropPoint = tabRelativePoint;
                dragSourceTab.setCursor(getDragCursor(event.display));
                return;
            }
        }
        // Off any tab strip, the drop point stays in display coordinates and the drop is handled
        // as a move to a point.
        if(dropTargetTab != null) {
            dropTargetTab.clearDropIndicator();
            dropTargetTab = null;
        }
        dragSourceTab.setCursor(getDragCursor(event.display));
        dropPoint = winSource;
    }

    /**
     * Dispose of the listener
     */
    public void dispose() {
        // Cursors are created per display and disposed only here; errors during disposal are
        // ignored so the rest are still freed.
        Iterator cursors = dragCursors.values().iterator();
        while(cursors.hasNext()) {
            Cursor c = (Cursor) cursors.next();
            Logger.debug("disposing drag cursor");
            try {
                c.dispose();
            }
            catch(Exception excp) {
                // ignore
            }
        }
    }

    /**
     * Get the cursor used while performing the drag operation.
     *
     * @param display - display to create the cursor on
     * @return the created drag cursor
     */
    @SuppressWarnings("unchecked")
    private Cursor getDragCursor(Display display) {

        Cursor c = (Cursor) dragCursors.get(display);
        if(c == null) {
            Logger.debug("Creating drag cursor");
            Image img = IconManager.getIcon(IconKey.File);
            // One cursor per display, made from the file icon with its hotspot at the top-left.
            c = new Cursor(display, img.getImageData(), 0, 0);
            dragCursors.put(display, c);
        }
        return c;
    }

    /**
     * Finish the drag
     *
     * @param event - a mouse release event
     */
    private void finishDrag(Event event) {

        // release the mouse capture
        if(event.widget instanceof TabFolder && !UiThread.isDisposed(event.widget)) {
            ((TabFolder) event.widget).setCapture(false);
        }

        // A release without a started drag only clears the state.
        if(dragSourceTab == null || !dragSourceTab.isReordering() || !dragging) {
            resetDrag();
            return;
        }
        TabFolder thisFolder = owner.getFolders().get(sourceTabIndex);
        ContentTabItem tabs[] = thisFolder.getContents();

        // The item may have been removed during the drag, so the stored index is checked again.
        if(tabs.length <= sourceItemIndex) { // the source item no longer exists
            resetDrag();
            return;
        }
        ContentTabItem tab = tabs[sourceItemIndex];
        if(dropTargetTab != null && dropPoint != null) {
            owner.moveTab(tab, dropTargetTab, dropIndex);
        }
        else {
            owner.detachTab(tab, dropPoint);
        }

        dragSourceTab.setReordering(false);
        resetDrag();
    }
}
