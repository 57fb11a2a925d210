/*
 * Moves an existing content composite out of its dock into a standalone top-level shell and back
 * again. The constructor records the content's current parent, and open() creates the shell, sizes
 * and places it near the mouse pointer, reparents the content into it and then runs the onDock
 * callback. dock() reverses this by reparenting the content to the recorded parent, running
 * onUndock and disposing the shell. Closing the shell from the window frame is routed through
 * dock(), so the content always returns to its dock before the shell goes away.
 */
package t3.eldanex.gui.aihelp;

import static t3.utils.swt.LayoutFactory.equalGridLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import app.utils.AppInfo;
import t3.eldanex.gui.aihelp.PromptUtil;
import t3.utils.swt.UiThread;
import t3.utils.store.PropertyStore;
import t3.utils.store.PropertyStoreProvider;

/**
 * DetachedHelperWindow
 *
 * Allows the AI Helper content to be moved from its dock location
 * into a standalone window, and re-docked when the user closes the window
 * or {@link #dock()} is called.
 */
public class DetachedHelperWindow
{
    private final Composite originalParent;
    Shell shell;
    private final Composite content;
    private final Runnable onDock;
    private final Runnable onUndock;
    private final String tabTitle;
    final PropertyStore windowState;


    public DetachedHelperWindow(Composite content, String tabTitle, Runnable onDock,Runnable onUndock)
    {
        windowState = PropertyStoreProvider.getInstance().getStore( "AI_Helper_UnDocked_Window" );
        this.content = content;
        // The parent is captured once here, so dock() always returns the content to where it was
        // when this object was built.
        this.originalParent = content.getParent();
        this.tabTitle = tabTitle;
        this.onDock = onDock;
        this.onUndock = onUndock;
    }


    public void open(Display display)
    {
        if (display == null) return;
        // A live shell means the window is already open, so calling open() twice never creates a
        // second shell.
        if (!UiThread.isDisposed( shell )) return;// Already open
        if ((UiThread.isDisposed( content )) || (UiThread.isDisposed( originalParent ))) return;

        // Create shell
        shell = new Shell(display, SWT.SHELL_TRIM);
        shell.setText( tabTitle );
        shell.setLayout( equalGridLayout().build());
        // The minimum height follows the current height of the application's root shell, so the
        // window cannot be made shorter than it.
        shell.setMinimumSize( 500, UiThread.getRootShell( this.content.getShell() ).getSize().y );

       positionWindow( display );

        // Re-dock on close
        shell.addListener(SWT.Close, e -> { e.doit = false; dock(); });

        shell.addControlListener(new DetachedWindowResizeListener(this));

        // Move the panel into the new shell
        content.setParent(shell);
        shell.layout();
        setShellIcon();

        shell.open();

        // onDock runs only after the content has been reparented and the shell is open.
        onDock.run();
    }

    /** Returns the control to its original dock location and closes this shell.  */
    public void dock()
    {
        if (originalParent == null || UiThread.isDisposed( content )) return;
        if (UiThread.isDisposed( shell )) return;

        // The content is reparented before disposeShell(), because disposing the shell disposes
        // its children.
        content.setParent(originalParent);
        originalParent.layout();

        onUndock.run();

        disposeShell();
    }

    public void positionWindow(Display display)
    {
        // Index 0 is used as the width and index 1 as the height, with 400 and 600 passed
        // alongside the stored window state.
        int[] wndSize = PromptUtil.getWindowSize( windowState, 400, 600 );
        int wd = wndSize[0];
        int hg = wndSize[1];
        shell.setSize( wd, hg );

        // --- position near mouse pointer --------------------------------------
        Point mouse = display.getCursorLocation();
        Rectangle mon = PromptUtil.getMonitorBounds( display, mouse );

        final int margin = 20;  // app window distance to mouse
        int x = mouse.x + margin;
        int y = mouse.y + margin;

        // keep within monitor bounds
        x = Math.min( x, mon.x + mon.width - wd );
        // Only the right and bottom edges are clamped. For example, with the mouse at (1800, 900),
        // a 1920x1080 monitor at the origin and a 400x600 window, x becomes min(1820, 1520) = 1520
        // and y becomes min(920, 480) = 480.
        y = Math.min( y, mon.y + mon.height - hg );

        shell.setLocation( x, y );
    }


    public void disposeShell()
    {
        if (!UiThread.isDisposed( shell ))
        {
            shell.dispose();
            // The field is cleared after disposal, and open() then treats the window as closed.
            shell = null;
        }
    }

    public void setShellIcon()
    {
        List<Image> icons = new ArrayList<>();
        AppInfo.collectIcons(icons);
        if (CollectionUtils.isNotEmpty( icons))
        {
           // Only the first collected icon is used; when none are collected the shell keeps its
           // default image.
           shell.setImage( icons.get(0) );
        }
    }

    public void show()
    {
        if (!UiThread.isDisposed( shell ))
        {
            shell.open();
        }
    }
}
