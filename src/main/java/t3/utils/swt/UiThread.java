package t3.utils.swt;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicReference;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Widget;
import org.pmw.tinylog.Logger;

import t3.utils.gui.theming.Theme;

/**
 * Static helpers for the SWT display thread: running code on it (sync or async, guarded against
 * disposed widgets), disposal checks, DPI scaling, sort directions and a few small widget builders
 * that the screens share.
 */
public final class UiThread {

    /** Controls registered for theme colours, re-coloured while alive. */
    private static final Set<Control> REGISTERED = Collections.newSetFromMap(new WeakHashMap<>());

    private UiThread() {
    }

    // ------------------------------------------------------------------ display and threads

    /** The application display (created on first use by the thread that asks). */
    public static Display getDisplay() {
        // getCurrent is non-null only on a thread that owns a display. Otherwise getDefault is
        // used, and whichever thread creates the default display becomes its UI thread.
        Display d = Display.getCurrent();
        return d != null ? d : Display.getDefault();
    }

    private static boolean onUiThread() {
        return Display.getCurrent() != null;
    }

    /** Runs the code later on the display thread. */
    public static void asyncExec(Runnable r) {
        Display d = getDisplay();
        // Queuing on a disposed display throws, so calls arriving during shutdown are dropped.
        if (!d.isDisposed()) {
            d.asyncExec(r);
        }
    }

    /** Runs the code later on the display thread, only if the widget is still alive then. */
    public static void asyncExec(Widget w, Runnable r) {
        // w.getDisplay() throws on a disposed widget, so the widget is checked before queuing.
        if (isDisposed(w)) {
            return;
        }
        // The widget is checked again when the code runs, because it may be disposed while the
        // runnable waits in the queue.
        w.getDisplay().asyncExec(() -> {
            if (!isDisposed(w)) {
                r.run();
            }
        });
    }

    /** Runs the code on the display thread and waits for it. */
    public static void syncExec(Runnable r) {
        // On a display thread the code runs in place. From any other thread the caller blocks
        // until the display thread has run it, and nothing runs once the display is disposed.
        if (onUiThread()) {
            r.run();
        } else {
            Display d = getDisplay();
            if (!d.isDisposed()) {
                d.syncExec(r);
            }
        }
    }

    /** Runs the code on the display thread and waits for it, only while the widget is alive. */
    public static void syncExec(Widget w, Runnable r) {
        if (isDisposed(w)) {
            return;
        }
        // Here the widget is checked a second time on the display thread, just before the code
        // runs.
        syncExec(() -> {
            if (!isDisposed(w)) {
                r.run();
            }
        });
    }

    public static void runAsync(Runnable r) {
        asyncExec(r);
    }

    public static void runAsync(Viewer v, Runnable r) {
        if (v != null) {
            asyncExec(v.getControl(), r);
        }
    }

    public static void runAsyncOn(Widget w, Runnable r) {
        asyncExec(w, r);
    }

    public static void runAsync(Widget w, Runnable r) {
        asyncExec(w, r);
    }

    public static void runAsyncIfAlive(Widget w, Runnable r) {
        asyncExec(w, r);
    }

    public static void runAsyncOn(Display display, Runnable r) {
        if (display != null && !display.isDisposed()) {
            display.asyncExec(r);
        }
    }

    public static void runLater(Runnable r) {
        asyncExec(r);
    }

    public static void runLater(Widget w, Runnable r) {
        asyncExec(w, r);
    }

    public static void invokeLater(Widget w, Runnable r) {
        asyncExec(w, r);
    }

    public static void invokeLater(Viewer v, Runnable r) {
        runAsync(v, r);
    }

    public static void runOnUiAsync(Runnable r) {
        asyncExec(r);
    }

    public static void runSync(Runnable r) {
        syncExec(r);
    }

    public static void runSync(Widget w, Runnable r) {
        syncExec(w, r);
    }

    public static void runOnUiAndWait(Widget w, Runnable r) {
        syncExec(w, r);
    }

    /** Runs now when already on the display thread, otherwise later on it. */
    public static void execute(Runnable r) {
        // On the display thread the code runs at once, ahead of anything already queued. From
        // another thread the caller does not wait for it.
        if (onUiThread()) {
            r.run();
        } else {
            asyncExec(r);
        }
    }

    /** Runs now when on the display thread, otherwise later; skipped once the widget is disposed. */
    /** Runs the code later on the display's thread (unless the display is disposed). */
    public static void execute(Display display, Runnable r) {
        if (!display.isDisposed()) {
            display.asyncExec(r);
        }
    }

    public static void execute(Widget w, Runnable r) {
        if (isDisposed(w)) {
            return;
        }
        // The test uses the widget's own display thread, not just any display being current.
        if (w.getDisplay().getThread() == Thread.currentThread()) {
            r.run();
        } else {
            asyncExec(w, r);
        }
    }

    public static void run(Runnable r) {
        execute(r);
    }

    public static void run(Widget w, Runnable r) {
        execute(w, r);
    }

    public static void runOnUi(Runnable r) {
        execute(r);
    }

    public static void runOnUi(Widget w, Runnable r) {
        execute(w, r);
    }

    public static void runOnUiThread(Runnable r) {
        execute(r);
    }

    public static void runOnUiThread(Widget w, Runnable r) {
        execute(w, r);
    }

    public static void runInUi(Widget w, Runnable r) {
        execute(w, r);
    }

    /** Runs on the UI thread of the viewer's control (at once when already on it). */
    public static void runInUi(Viewer v, Runnable r) {
        if (v != null) {
            execute(v.getControl(), r);
        }
    }

    /**
     * The label provider for a viewer column, with a failure to label one cell logged instead of
     * breaking the painting of the whole viewer; tooltips come from the provider.
     */
    public static CellLabelProvider wrap(ColumnLabelProvider provider) {
        return new ColumnLabelProvider() {
            @Override
            public void update(ViewerCell cell) {
                // A failure labelling one cell is logged, and the remaining cells and rows still
                // paint.
                try {
                    provider.update(cell);
                } catch (RuntimeException e) {
                    Logger.warn(e, "Cannot label {0}", cell.getElement());
                }
            }

            @Override
            public String getText(Object element) {
                return provider.getText(element);
            }

            @Override
            public Image getImage(Object element) {
                return provider.getImage(element);
            }

            @Override
            public String getToolTipText(Object element) {
                return provider.getToolTipText(element);
            }

            @Override
            public void dispose() {
                // The wrapped provider is disposed along with the wrapper, so its resources go
                // when the viewer drops the wrapper.
                provider.dispose();
                super.dispose();
            }
        };
    }

    public static void execInUi(Widget w, Runnable r) {
        execute(w, r);
    }

    /** Runs on the thread of the viewer's control, as {@link #execute(Widget, Runnable)}. */
    public static void execute(Viewer viewer, Runnable r) {
        execute(viewer.getControl(), r);
    }

    public static void runIfAlive(Widget w, Runnable r) {
        execute(w, r);
    }

    public static void runIfNotDisposed(Widget w, Runnable r) {
        execute(w, r);
    }

    public static void runOn(Display display, Runnable r) {
        if (display == null || display.isDisposed()) {
            return;
        }
        if (display.getThread() == Thread.currentThread()) {
            r.run();
        } else {
            display.asyncExec(r);
        }
    }

    public static void runInShell(Shell shell, Runnable r) {
        execute(shell, r);
    }

    /** Runs the code for the shell, logging instead of throwing any failure. */
    public static void runInShellSafely(Shell shell, Runnable r) {
        execute(shell, () -> {
            try {
                r.run();
            } catch (RuntimeException e) {
                Logger.error(e, "Error running UI action");
            }
        });
    }

    /** Computes a value on the display thread and returns it to the calling thread. */
    public static <T> T call(Callable<T> c) {
        // The references carry the result and the failure from the display thread back to the
        // caller. A runtime exception is rethrown as it is, and a checked one is wrapped in
        // IllegalStateException. If the display is already disposed the code never runs and the
        // result is null.
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        syncExec(() -> {
            try {
                result.set(c.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get() instanceof RuntimeException ? (RuntimeException) error.get()
                    : new IllegalStateException(error.get());
        }
        return result.get();
    }

    /** Completes the future on the display thread, so its UI continuations run there. */
    public static void complete(CompletableFuture<File> future, File value) {
        // Dependent stages that are not async run on the thread that completes the future, which
        // is the display thread here.
        execute(() -> future.complete(value));
    }

    public static void completeExceptionally(CompletableFuture<?> future, Throwable ex) {
        execute(() -> future.completeExceptionally(ex));
    }

    /** Throws unless called on the widget's display thread. */
    public static void checkThread(Widget w) {
        if (w.getDisplay().getThread() != Thread.currentThread()) {
            throw new SWTException(SWT.ERROR_THREAD_INVALID_ACCESS);
        }
    }

    // ------------------------------------------------------------------ disposal

    /** True for null, a disposed widget or display, or a viewer whose control is gone. */
    public static boolean isDisposed(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof Widget) {
            return ((Widget) o).isDisposed();
        }
        if (o instanceof Viewer) {
            Control c = ((Viewer) o).getControl();
            return c == null || c.isDisposed();
        }
        if (o instanceof Display) {
            return ((Display) o).isDisposed();
        }
        // Objects of any other type count as alive.
        return false;
    }

    public static boolean isNullOrDisposed(Object o) {
        return isDisposed(o);
    }

    public static boolean isDisposedOrNull(Object o) {
        return isDisposed(o);
    }

    public static boolean isWidgetDisposed(Object o) {
        return isDisposed(o);
    }

    public static boolean isGone(Object o) {
        return isDisposed(o);
    }

    public static boolean isAlive(Object o) {
        return !isDisposed(o);
    }

    public static boolean anyDisposed(Widget... widgets) {
        for (Widget w : widgets) {
            if (isDisposed(w)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyDisposed(Widget[] widgets) {
        return anyDisposed(widgets);
    }

    /** A display that is alive, or a control that is alive and (for a shell) shown. */
    public static boolean isActive(Object o) {
        if (isDisposed(o)) {
            return false;
        }
        if (o instanceof Shell) {
            // A shell that is hidden counts as inactive.
            return ((Shell) o).isVisible();
        }
        return true;
    }

    /** An alive, enabled control that the user can edit. */
    public static boolean isUsable(Control c) {
        return !isDisposed(c) && c.isEnabled();
    }

    /** A text field that is gone, disabled or read-only. */
    public static boolean isLocked(Text t) {
        return isDisposed(t) || !t.isEnabled() || !t.getEditable();
    }

    // ------------------------------------------------------------------ theme registration

    /** Gives the control the theme colours now and each time the theme changes, until disposed. */
    public static void register(Control c) {
        if (isDisposed(c)) {
            return;
        }
        // WeakHashMap is not thread-safe, so every access to the set holds its lock.
        synchronized (REGISTERED) {
            // add is false when the control is already registered, so a second call adds no second
            // theme listener.
            if (!REGISTERED.add(c)) {
                return;
            }
        }
        // The theme is applied outside the lock, so painting never waits on another thread that is
        // registering.
        applyTheme(c);
        // A theme change may be reported on any thread; the listener moves the recolouring to the
        // control's thread and skips it once the control is disposed.
        Runnable listener = () -> execute(c, () -> applyTheme(c));
        Theme.addChangeListener(listener);
        // Theme keeps the listener, and through it the control, until it is removed here.
        c.addDisposeListener(e -> {
            Theme.removeChangeListener(listener);
            synchronized (REGISTERED) {
                REGISTERED.remove(c);
            }
        });
    }

    public static void install(Control c) {
        register(c);
    }

    public static void initialize(Control c) {
        register(c);
    }

    public static void adapt(Control c) {
        register(c);
    }

    public static void registerForDispose(Control c) {
        register(c);
    }

    /** Applies the theme's background and foreground to the control and its children. */
    public static void applyTheme(Control c) {
        if (isDisposed(c)) {
            return;
        }
        // A null default means a colour missing from the theme leaves the control's current colour
        // untouched.
        Color bg = Theme.getColor("primary-background", (Color) null);
        Color fg = Theme.getColor("text", (Color) null);
        if (bg != null) {
            applyBackground(c, bg);
        }
        if (fg != null) {
            applyForeground(c, fg);
        }
    }

    public static void adaptColors(Composite c) {
        applyTheme(c);
    }

    public static void configureComposite(Composite c) {
        applyTheme(c);
    }

    public static void applyBackground(Control c) {
        Color bg = Theme.getColor("primary-background", c.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        applyBackground(c, bg);
    }

    /** Sets the background on the control and all its descendants. */
    public static void applyBackground(Control c, Color color) {
        if (isDisposed(c)) {
            return;
        }
        // Only children existing now are coloured; a child added later gets the colours at the
        // next call or theme change.
        c.setBackground(color);
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                applyBackground(child, color);
            }
        }
    }

    /** Sets the background on the descendants of the given types only. */
    public static void applyBackgroundToTypes(Control c, Color color, Class<?>[] types) {
        if (isDisposed(c)) {
            return;
        }
        // A control matching several types is set once; the walk goes on into children whether or
        // not the parent matched.
        for (Class<?> t : types) {
            if (t.isInstance(c)) {
                c.setBackground(color);
                break;
            }
        }
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                applyBackgroundToTypes(child, color, types);
            }
        }
    }

    private static void applyForeground(Control c, Color color) {
        c.setForeground(color);
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                applyForeground(child, color);
            }
        }
    }

    // ------------------------------------------------------------------ scaling

    private static Point dpi() {
        return getDisplay().getDPI();
    }

    public static int getDpiX() {
        return dpi().x;
    }

    public static int getDpiY() {
        return dpi().y;
    }

    /** Scales a pixel size given for 96 DPI to the display's horizontal DPI. */
    public static int scaleX(int px) {
        // The float division keeps fractions until the rounding: 10 px at 144 DPI gives 15, and 7
        // px at 120 DPI gives 8.75, rounded to 9.
        return Math.round(px * getDpiX() / 96f);
    }

    /** Scales a pixel size given for 96 DPI to the display's vertical DPI. */
    public static int scaleY(int px) {
        return Math.round(px * getDpiY() / 96f);
    }

    /** Display zoom as a factor (1.0 at 96 DPI). */
    public static double getScaleFactor() {
        // At 144 DPI the factor is 1.5.
        return getDpiX() / 96.0;
    }

    /** A display pixel size back to the size at 96 DPI. */
    public static int unscale(int px) {
        // At 144 DPI, 15 gives back 10. A round trip can drift by a pixel after rounding.
        return (int) Math.round(px / getScaleFactor());
    }

    public static int scale(int px) {
        return scaleX(px);
    }

    public static int scaled(int px) {
        return scaleX(px);
    }

    public static int toPixels(int px) {
        return scaleX(px);
    }

    public static int scaleSize(int px) {
        return scaleX(px);
    }

    public static int scalePadding(int px) {
        return scaleX(px);
    }

    public static int scaleWidth(int px) {
        return scaleX(px);
    }

    public static int scaledWidth(int px) {
        return scaleX(px);
    }

    public static int convertWidth(int px) {
        return scaleX(px);
    }

    public static int scaleHeight(int px) {
        return scaleY(px);
    }

    public static int scaledHeight(int px) {
        return scaleY(px);
    }

    public static int convertHeight(int px) {
        return scaleY(px);
    }

    /** Half of the scaled size, at least one pixel. */
    public static int scaleHalf(int px) {
        // At 96 DPI, 1 px halves to 0, so the minimum keeps it at 1.
        return Math.max(1, scaleX(px) / 2);
    }

    // ------------------------------------------------------------------ sort directions

    /**
     * SWT's sort arrows point the other way on macOS; this maps a logical direction to the one the
     * platform shows (and back: the mapping is its own inverse).
     */
    public static int toPlatformSortDirection(int direction) {
        // "cocoa" is SWT's platform name on macOS; on every other platform the direction passes
        // through unchanged.
        if (!"cocoa".equals(SWT.getPlatform())) {
            return direction;
        }
        if (direction == SWT.UP) {
            return SWT.DOWN;
        }
        if (direction == SWT.DOWN) {
            return SWT.UP;
        }
        return direction;
    }

    public static int toSortDirection(int direction) {
        return toPlatformSortDirection(direction);
    }

    public static int correctSwtSortDirection(int direction) {
        return toPlatformSortDirection(direction);
    }

    /** Anything but UP or DOWN counts as UP. */
    public static int normalizeSortDirection(int direction) {
        // NONE and any other value count as UP.
        return direction == SWT.DOWN ? SWT.DOWN : SWT.UP;
    }

    public static int flipSortDirection(int direction) {
        // Every value other than UP, NONE included, flips to UP.
        return direction == SWT.UP ? SWT.DOWN : SWT.UP;
    }

    public static int reverse(int direction) {
        return flipSortDirection(direction);
    }

    /** UP, then DOWN, then none, then UP again. */
    public static int nextSortState(int direction) {
        if (direction == SWT.UP) {
            return SWT.DOWN;
        }
        if (direction == SWT.DOWN) {
            return SWT.NONE;
        }
        return SWT.UP;
    }

    // ------------------------------------------------------------------ colours and images

    public static int rgbToInt(RGB rgb) {
        // This packs the colour as 0xRRGGBB, so RGB(1, 2, 3) gives 0x010203 = 66051. The
        // components must be in 0 to 255, or their bits overlap.
        return (rgb.red << 16) | (rgb.green << 8) | rgb.blue;
    }

    public static RGB intToRgb(int value) {
        // Bits above the lowest 24 are ignored.
        return new RGB((value >> 16) & 0xFF, (value >> 8) & 0xFF, value & 0xFF);
    }

    public static javafx.scene.paint.Color toFxColor(Color c) {
        // SWT alpha runs from 0 to 255 and JavaFX opacity from 0.0 to 1.0, so 255 maps to 1.0.
        return javafx.scene.paint.Color.rgb(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 255.0);
    }

    public static Image createDisabledImage(Image image) {
        // The caller owns the new image and disposes it.
        return new Image(image.getDevice(), image, SWT.IMAGE_DISABLE);
    }

    /** A copy of the image drawn on the given background (transparent parts take its colour). */
    public static Image withBackground(Image image, Color background) {
        Rectangle b = image.getBounds();
        // The new image has no alpha channel, so transparent pixels end up in the background
        // colour. The caller owns the returned image and disposes it.
        Image result = new Image(image.getDevice(), b.width, b.height);
        GC gc = new GC(result);
        try {
            gc.setBackground(background);
            gc.fillRectangle(0, 0, b.width, b.height);
            gc.drawImage(image, 0, 0);
        } finally {
            // The GC is released even when drawing throws.
            gc.dispose();
        }
        return result;
    }

    // ------------------------------------------------------------------ layout helpers

    public static void relayout(Composite c) {
        if (!isDisposed(c)) {
            c.layout(true, true);
            // The parent is laid out too, so a change in c's size moves its siblings.
            c.getParent().layout(true, true);
        }
    }

    public static void refreshLayout(Composite c) {
        if (!isDisposed(c)) {
            // requestLayout marks the ancestors for a deferred layout, while layout(true, true)
            // lays out this subtree now.
            c.requestLayout();
            c.layout(true, true);
        }
    }

    public static void update(Control c) {
        if (!isDisposed(c)) {
            c.requestLayout();
            c.redraw();
            c.update();
        }
    }

    /**
     * Sizes the composite so its content fits. Its shell is left alone: resized while a dialog is
     * still being built, the dialog would keep that size and lay out none of what is added after.
     */
    public static void fitToContent(Composite c) {
        if (isDisposed(c)) {
            return;
        }
        c.setSize(c.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        c.layout(true, true);
    }

    public static void setVisible(Control c, boolean visible) {
        if (isDisposed(c)) {
            return;
        }
        c.setVisible(visible);
        // Without exclude, GridLayout keeps an empty cell where the hidden control was.
        if (c.getLayoutData() instanceof GridData) {
            ((GridData) c.getLayoutData()).exclude = !visible;
        }
        c.getParent().layout(true, true);
    }

    public static void setLayoutData(Control c, Object data) {
        c.setLayoutData(data);
    }

    public static void applyLayoutData(Control c, Object data) {
        c.setLayoutData(data);
    }

    /** Makes the composite's layout give scrollbars room: a scrolled parent gets the new size. */
    public static void configureScrolling(Composite c) {
        if (c.getParent() instanceof org.eclipse.swt.custom.ScrolledComposite) {
            org.eclipse.swt.custom.ScrolledComposite sc = (org.eclipse.swt.custom.ScrolledComposite) c.getParent();
            sc.setContent(c);
            sc.setExpandHorizontal(true);
            sc.setExpandVertical(true);
            // The minimum size is recomputed at the current client width, so the content wraps to
            // the width and a vertical scrollbar appears once the content is taller.
            sc.addListener(SWT.Resize, e -> sc.setMinSize(c.computeSize(sc.getClientArea().width, SWT.DEFAULT)));
        }
    }

    public static Control lastChild(Composite c) {
        Control[] children = c.getChildren();
        return children.length == 0 ? null : children[children.length - 1];
    }

    public static void setEnabled(Object widget, boolean enabled) {
        if (isDisposed(widget)) {
            return;
        }
        // Widgets of other types are left as they are.
        if (widget instanceof Control) {
            ((Control) widget).setEnabled(enabled);
        } else if (widget instanceof MenuItem) {
            ((MenuItem) widget).setEnabled(enabled);
        } else if (widget instanceof ToolItem) {
            ((ToolItem) widget).setEnabled(enabled);
        }
    }

    public static void setEnabledRecursively(Control c, boolean enabled) {
        if (isDisposed(c)) {
            return;
        }
        // Each descendant gets its own enabled state, so isEnabled checks such as isUsable see it
        // on children too.
        c.setEnabled(enabled);
        if (c instanceof Composite) {
            for (Control child : ((Composite) c).getChildren()) {
                setEnabledRecursively(child, enabled);
            }
        }
    }

    public static void setEnabledRecursive(Control c, boolean enabled) {
        setEnabledRecursively(c, enabled);
    }

    public static void setText(MenuItem item, String text) {
        if (!isDisposed(item)) {
            item.setText(text);
        }
    }

    // ------------------------------------------------------------------ shells

    public static Shell getRootShell(Shell shell) {
        Shell s = shell;
        // The walk stops at the first parent that is not a shell, which for a top-level shell is
        // null.
        while (s.getParent() instanceof Shell) {
            s = (Shell) s.getParent();
        }
        return s;
    }

    public static void activateShell(Shell shell) {
        if (!isDisposed(shell)) {
            // The shell is restored first, because activating it can leave a minimized shell
            // minimized.
            if (shell.getMinimized()) {
                shell.setMinimized(false);
            }
            shell.setActive();
        }
    }

    public static void bringToFront(Control c) {
        if (isDisposed(c)) {
            return;
        }
        Shell shell = c.getShell();
        shell.setVisible(true);
        activateShell(shell);
        // forceActive asks the system to bring the window forward even when another application
        // has the focus.
        shell.forceActive();
    }

    /** Asks whether to close although there are unsaved changes; true to close. */
    public static boolean confirmClose(Shell shell) {
        return t3.utils.gui.dialogs.MessageDialogs.confirm(shell, "Close",
                "There are unsaved changes. Close anyway?");
    }

    /** A validator for names that must not be blank. */
    public static IInputValidator getInputValidator() {
        // JFace takes null as valid input. Blank or whitespace-only text gets the message.
        return text -> text == null || text.trim().isEmpty() ? "Please enter a name." : null;
    }

    /** The user preferences that remember layout (sash weights) for the shell's windows. */
    public static java.util.prefs.Preferences getSettings(Shell shell) {
        // All shells share this one node.
        return java.util.prefs.Preferences.userRoot().node("t3/utils/swt/layout");
    }

    /**
     * Restores the sash's weights saved under the key and saves them again when they change.
     */
    public static void bindSashWeights(java.util.prefs.Preferences settings, String key, SashForm sash) {
        // The key is a prefix, so "main" is stored under "mainweights".
        String saved = settings.get(key + "weights", null);
        if (saved != null) {
            try {
                int[] weights = java.util.Arrays.stream(saved.split(",")).mapToInt(Integer::parseInt).toArray();
                // Saved weights apply only when their count matches the children, so a layout with
                // a different number of panes keeps its defaults. A part that is not a number
                // throws NumberFormatException and is logged.
                if (weights.length == sash.getChildren().length) {
                    sash.setWeights(weights);
                }
            } catch (RuntimeException e) {
                Logger.warn("Ignoring bad sash weights {}", saved);
            }
        }
        for (Control child : sash.getChildren()) {
            // Dragging the sash or resizing the window resizes the children, so the weights are
            // written again on every such event.
            child.addListener(SWT.Resize, e -> {
                if (!sash.isDisposed()) {
                    settings.put(key + "weights", java.util.Arrays.stream(sash.getWeights())
                            .mapToObj(String::valueOf).collect(java.util.stream.Collectors.joining(",")));
                }
            });
        }
    }

    // ------------------------------------------------------------------ tabs

    /** The tab item whose control holds the given control, or null. */
    public static CTabItem findTabItem(Control control) {
        // The walk goes upward, so the innermost tab that holds the control is returned.
        for (Control c = control; c != null; c = c.getParent()) {
            if (c.getParent() instanceof CTabFolder) {
                for (CTabItem item : ((CTabFolder) c.getParent()).getItems()) {
                    if (item.getControl() == c) {
                        return item;
                    }
                }
            }
        }
        return null;
    }

    /** The tab item holding the control, as the caller's tab item type (null if none). */
    @SuppressWarnings("unchecked")
    public static <T extends CTabItem> T findStyledTabItem(Control control) {
        // The cast is unchecked: a tab item of another type fails at the caller's assignment, not
        // here.
        return (T) findTabItem(control);
    }

    public static TabPane createTabFolder(Composite parent) {
        TabPane folder = new TabPane(parent, true);
        styleTabFolder(folder);
        return folder;
    }

    public static CTabItem createTabItem(CTabFolder folder, int style) {
        return new CTabItem(folder, style);
    }

    public static void styleTabFolder(CTabFolder folder) {
        Display d = folder.getDisplay();
        folder.setSimple(true);
        folder.setSelectionBackground(Theme.getColor("primary-background", d.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)));
        folder.setSelectionForeground(Theme.getColor("text", d.getSystemColor(SWT.COLOR_WIDGET_FOREGROUND)));
    }

    // ------------------------------------------------------------------ small widgets

    public static Label createSeparator(Composite parent) {
        Label sep = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        sep.setLayoutData(fillHorizontal(parent));
        return sep;
    }

    public static Label addSeparator(Composite parent) {
        return createSeparator(parent);
    }

    /** A vertical separator line in the parent (e.g. between two tool bars), laid out with the data. */
    public static Label addSeparator(Composite parent, GridData layoutData) {
        Label sep = new Label(parent, SWT.SEPARATOR | SWT.VERTICAL);
        sep.setLayoutData(layoutData);
        return sep;
    }

    public static Label addHorizontalLine(Composite parent) {
        return createSeparator(parent);
    }

    /** A separator spanning the given columns, with vertical indents (x: span, y: rows). */
    public static Label drawSeparator(Composite parent, Point span, Point indent) {
        Label sep = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false, span.x, span.y);
        gd.verticalIndent = indent.y;
        gd.horizontalIndent = indent.x;
        sep.setLayoutData(gd);
        return sep;
    }

    /** An empty label that fills the given columns/rows (and optionally a minimum size). */
    public static Label addFiller(Composite parent, Point span) {
        Label filler = new Label(parent, SWT.NONE);
        // Neither direction grabs space, so the filler takes only its own cells unless hints are
        // given.
        filler.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, span.x, span.y));
        return filler;
    }

    public static Label addFiller(Composite parent, Point span, Point size) {
        Label filler = addFiller(parent, span);
        GridData gd = (GridData) filler.getLayoutData();
        gd.widthHint = size.x;
        gd.heightHint = size.y;
        return filler;
    }

    private static Object fillHorizontal(Composite parent) {
        // A separator spans every column of a GridLayout; for any other layout it gets no layout
        // data.
        int columns = parent.getLayout() instanceof GridLayout ? ((GridLayout) parent.getLayout()).numColumns : 1;
        return parent.getLayout() instanceof GridLayout
                ? new GridData(SWT.FILL, SWT.CENTER, true, false, columns, 1) : null;
    }

    public static ToolItem addSeparator(ToolBar bar) {
        return new ToolItem(bar, SWT.SEPARATOR);
    }

    public static ToolItem createSeparator(ToolBar bar, int width) {
        return addSeparator(bar, width);
    }

    public static ToolItem appendSeparator(ToolBar bar) {
        return addSeparator(bar);
    }

    public static ToolItem addSeparator(ToolBar bar, int width) {
        ToolItem item = new ToolItem(bar, SWT.SEPARATOR);
        item.setWidth(width);
        return item;
    }

    public static ToolItem addToolSeparator(ToolBar bar, int width) {
        return addSeparator(bar, width);
    }

    /** A separator item of the given width; with {@code line} it shows a vertical line. */
    public static ToolItem addSeparator(ToolBar bar, int width, boolean line) {
        ToolItem item = addSeparator(bar, width);
        if (line) {
            Label l = new Label(bar, SWT.SEPARATOR | SWT.VERTICAL);
            item.setControl(l);
        }
        return item;
    }

    /** An empty item of the given width, used to space tool items. */
    public static ToolItem addSpacer(ToolBar bar, int width) {
        return addSeparator(bar, width);
    }

    /** An empty label taking the cell that the layout data describes. */
    public static Label addSpacer(Composite parent, GridData data) {
        Label spacer = new Label(parent, SWT.NONE);
        spacer.setLayoutData(data);
        return spacer;
    }

    public static ToolItem createSpacer(ToolBar bar, int width) {
        return addSpacer(bar, width);
    }

    public static void setDefaultStyle(ToolBar bar, int spacing) {
        setItemSpacing(bar, spacing, false);
    }

    /** Puts a blank separator of the given width between the tool items. */
    public static void setItemSpacing(ToolBar bar, int spacing, boolean atEnds) {
        ToolItem[] items = bar.getItems();
        // The loop walks backwards so that inserting at i shifts only items already visited. A gap
        // goes in only between two items that are both not separators, so existing separators are
        // not doubled: A, B, |, C becomes A, gap, B, |, C.
        for (int i = items.length - 1; i > 0; i--) {
            if ((items[i].getStyle() & SWT.SEPARATOR) == 0 && (items[i - 1].getStyle() & SWT.SEPARATOR) == 0) {
                new ToolItem(bar, SWT.SEPARATOR, i).setWidth(spacing);
            }
        }
        // The end gaps go in after the loop so they are not counted as neighbours; a bar with no
        // items gets none.
        if (atEnds && items.length > 0) {
            new ToolItem(bar, SWT.SEPARATOR, 0).setWidth(spacing);
            new ToolItem(bar, SWT.SEPARATOR).setWidth(spacing);
        }
    }

    /** A label (or link) that wraps its text over the full width. */
    public static Control createWrappedText(Composite parent, boolean link) {
        Control c = link ? new Link(parent, SWT.WRAP) : new Label(parent, SWT.WRAP);
        GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
        // Without the width hint, a wrapping label asks for the width of its whole text. FILL and
        // grab still let it grow past the hint.
        gd.widthHint = scaleX(300);
        c.setLayoutData(gd);
        return c;
    }

    /** A label (or link) taking the row's width. */
    public static Control createText(Composite parent, boolean link) {
        Control c = link ? new Link(parent, SWT.NONE) : new Label(parent, SWT.NONE);
        c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return c;
    }

    public static Label addLabel(Composite parent, String text) {
        Label l = new Label(parent, SWT.NONE);
        l.setText(text);
        return l;
    }

    public static Button createCheckbox(Composite parent) {
        return new Button(parent, SWT.CHECK);
    }

    public static Combo createCombo(Composite parent) {
        Combo combo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        return combo;
    }

    /** A composite with a grid of the given columns; the flags say which margins it keeps. */
    public static Composite createPanel(Composite parent, int columns, boolean top, boolean right, boolean bottom,
            boolean left) {
        Composite c = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(columns, false);
        gl.marginWidth = 0;
        gl.marginHeight = 0;
        // These margins are 5 unscaled pixels. marginWidth and marginHeight are zeroed because
        // GridLayout adds them to the side margins.
        gl.marginTop = top ? 5 : 0;
        gl.marginRight = right ? 5 : 0;
        gl.marginBottom = bottom ? 5 : 0;
        gl.marginLeft = left ? 5 : 0;
        c.setLayout(gl);
        return c;
    }

    /**
     * A column of JavaFX regions of the given width shown in the parent (which gets a fill
     * layout), scrolled in the given directions.
     */
    public static t3.utils.gui.chart.StackedRegionBox createRegionBox(Composite parent, boolean hScroll,
            boolean vScroll, double width) {
        // This replaces any layout the parent already had.
        parent.setLayout(new FillLayout());
        org.eclipse.swt.custom.ScrolledComposite scroll = new org.eclipse.swt.custom.ScrolledComposite(parent,
                (hScroll ? SWT.H_SCROLL : 0) | (vScroll ? SWT.V_SCROLL : 0));
        scroll.setExpandHorizontal(true);
        scroll.setExpandVertical(true);
        t3.utils.gui.chart.fx.embed.canvas.FxCanvas canvas = new t3.utils.gui.chart.fx.embed.canvas.FxCanvas(scroll,
                SWT.NONE);
        scroll.setContent(canvas);
        t3.utils.gui.chart.StackedRegionBox box = new t3.utils.gui.chart.StackedRegionBox();
        box.setMinWidth(width);
        box.setPrefWidth((int) width);
        box.setFillWidth(true);
        canvas.setScene(new javafx.scene.Scene(box.getRegion()));
        return box;
    }

    public static void styleTitle(Label label) {
        label.setFont(org.eclipse.jface.resource.JFaceResources.getHeaderFont());
    }

    public static void applyHeaderStyle(Label label) {
        styleTitle(label);
    }

    // ------------------------------------------------------------------ help and info

    private static Image infoImage(Display d) {
        return d.getSystemImage(SWT.ICON_INFORMATION);
    }

    /** A small info icon after a field whose tooltip shows the text. */
    public static Label addInfo(Composite parent, String text) {
        Label l = new Label(parent, SWT.NONE);
        Image img = infoImage(parent.getDisplay());
        // The system image must not be disposed, so a 16x16 copy is made, and the label disposes
        // it with itself.
        l.setImage(new Image(parent.getDisplay(), img.getImageData().scaledTo(16, 16)));
        l.addDisposeListener(e -> l.getImage().dispose());
        l.setToolTipText(text);
        l.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        return l;
    }

    /**
     * A help item whose tooltip shows the text: inside the given row (a composite with a layout),
     * or next to the given field.
     */
    public static ToolItem addHelp(Control target, String text) {
        // The help goes inside the target only when it is a composite with a layout; otherwise it
        // goes into the target's parent, after the target.
        Composite parent = target instanceof Composite && ((Composite) target).getLayout() != null
                ? (Composite) target : target.getParent();
        ToolBar bar = new ToolBar(parent, SWT.FLAT);
        return createHelpItem(bar, text, 300);
    }

    public static Label createHelpText(Composite parent, String text) {
        return addInfo(parent, text);
    }

    /**
     * A grey line of help text across the row, wrapped at the row's width: it asks for 300 px, not
     * for the width of its whole text.
     */
    public static Label addHelpText(Composite parent, String text) {
        Label l = new Label(parent, SWT.WRAP);
        l.setText(text);
        l.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        GridData data = (GridData) fillHorizontal(parent);
        if (data != null) {
            data.widthHint = scaleX(300);
        }
        l.setLayoutData(data);
        return l;
    }

    /** A help item on the tool bar whose tooltip shows the text, wrapped at the width. */
    public static ToolItem createHelpItem(ToolBar bar, String text, int width) {
        ToolItem item = new ToolItem(bar, SWT.PUSH);
        Image img = infoImage(bar.getDisplay());
        item.setImage(new Image(bar.getDisplay(), img.getImageData().scaledTo(16, 16)));
        item.addDisposeListener(e -> item.getImage().dispose());
        // The width is turned into columns as width / 5, so 300 gives 60 columns; below 100 the
        // 20-column minimum of wrap applies.
        item.setToolTipText(wrap(text, width / 5));
        return item;
    }

    public static ToolItem setHelpTooltip(ToolBar bar, String text, int width) {
        return createHelpItem(bar, text, width);
    }

    /** A help item in a new flat tool bar of the composite. */
    public static ToolItem setHelpTooltip(Composite parent, String text, int width) {
        return createHelpItem(new ToolBar(parent, SWT.FLAT), text, width);
    }

    public static ToolItem setHelpTooltip(ToolBar bar, String text) {
        return createHelpItem(bar, text, 300);
    }

    public static ToolItem setToolItemTooltip(ToolBar bar, String text, int width) {
        return createHelpItem(bar, text, width);
    }

    private static String wrap(String text, int columns) {
        // false leaves long words unbroken.
        return org.apache.commons.text.WordUtils.wrap(text, Math.max(20, columns), "\n", false);
    }

    // ------------------------------------------------------------------ links and menus

    /** Links in the control open in the system browser (or mail program). */
    public static void openLinksInBrowser(Link link) {
        link.addListener(SWT.Selection, e -> {
            // Links with an empty target are skipped; Program.launch opens the target with the
            // program the system associates with it.
            if (e.text != null && !e.text.isEmpty()) {
                Program.launch(e.text);
            }
        });
    }

    public static void enableLinks(Link link) {
        openLinksInBrowser(link);
    }

    public static void onLinkSelected(Link link) {
        openLinksInBrowser(link);
    }

    public static void applyLinkStyle(Link link) {
        link.setLinkForeground(Theme.getColor("link", link.getDisplay().getSystemColor(SWT.COLOR_LINK_FOREGROUND)));
    }

    public static Menu createContextMenu(Control control) {
        Menu menu = new Menu(control);
        control.setMenu(menu);
        return menu;
    }

    public static void attachMenu(Control control, Menu menu) {
        control.setMenu(menu);
    }

    /** Drop-down arrows of the tool bar open the menu below them. */
    public static void setDropDownMenu(ToolBar bar, Menu menu) {
        for (ToolItem item : bar.getItems()) {
            if ((item.getStyle() & SWT.DROP_DOWN) != 0) {
                item.addListener(SWT.Selection, e -> showMenuBelow(item, menu));
            }
        }
    }

    public static void showMenuBelow(ToolItem item, Menu menu) {
        Rectangle r = item.getBounds();
        // The menu takes display coordinates, so the bottom-left corner of the item is converted
        // from tool-bar coordinates.
        Point p = item.getParent().toDisplay(r.x, r.y + r.height);
        menu.setLocation(p);
        menu.setVisible(true);
    }

    public static void showMenu(Menu menu) {
        menu.setLocation(menu.getDisplay().getCursorLocation());
        menu.setVisible(true);
    }

    public static void popup(Menu menu) {
        showMenu(menu);
    }

    public static SubMenu createSubMenu(Menu parent, String text, Image image) {
        return new SubMenu(parent, text, image);
    }

    // ------------------------------------------------------------------ painting

    /** Draws a one-pixel border on the chosen sides of the composite. */
    public static void drawBorder(GC gc, Composite c, Color color, boolean top, boolean right, boolean bottom,
            boolean left) {
        Rectangle r = c.getClientArea();
        Color old = gc.getForeground();
        gc.setForeground(color);
        if (top) {
            // The right and bottom edges are drawn at width - 1 and height - 1, the last pixels
            // inside the client area.
            gc.drawLine(0, 0, r.width - 1, 0);
        }
        if (right) {
            gc.drawLine(r.width - 1, 0, r.width - 1, r.height - 1);
        }
        if (bottom) {
            gc.drawLine(0, r.height - 1, r.width - 1, r.height - 1);
        }
        if (left) {
            gc.drawLine(0, 0, 0, r.height - 1);
        }
        // The GC's foreground is restored so the caller's later drawing is not affected.
        gc.setForeground(old);
    }

    private static Color borderColor(Control c) {
        return Theme.getColor("border", c.getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW));
    }

    /** Draws a one-pixel border in the colour on all four sides of the composite. */
    public static void drawBorder(GC gc, Composite c, Color color) {
        drawBorder(gc, c, color, true, true, true, true);
    }

    /** True when there is no editor or its text is blank. */
    public static boolean isEmpty(t3.utils.editor.code.CodeEditor editor) {
        return editor == null || editor.getText() == null || editor.getText().trim().isEmpty();
    }

    public static void drawBorder(GC gc, Composite c, boolean top, boolean right, boolean bottom, boolean left) {
        drawBorder(gc, c, borderColor(c), top, right, bottom, left);
    }

    public static void drawBorders(GC gc, Composite c, boolean top, boolean right, boolean bottom, boolean left) {
        drawBorder(gc, c, top, right, bottom, left);
    }

    public static void drawBorderSides(GC gc, Composite c, Color color, boolean top, boolean right, boolean bottom,
            boolean left) {
        drawBorder(gc, c, color, top, right, bottom, left);
    }

    public static void paintBorder(GC gc, Composite c, boolean top, boolean right, boolean bottom, boolean left) {
        drawBorder(gc, c, top, right, bottom, left);
    }

    public static void paintBorder(GC gc, Composite c) {
        drawBorder(gc, c, true, true, true, true);
    }

    public static void paint(GC gc, Composite c) {
        paintBorder(gc, c);
    }

    // ------------------------------------------------------------------ input

    public static boolean isCharacter(int keyCode) {
        // This accepts keys above the control characters and below 0x10000. Keys with
        // SWT.KEYCODE_BIT (arrows, function keys) and DEL are excluded.
        return keyCode > 0x1f && keyCode < 0x10000 && (keyCode & SWT.KEYCODE_BIT) == 0 && keyCode != SWT.DEL;
    }

    public static boolean isLetterKey(int keyCode) {
        // Only ASCII letters count.
        return (keyCode >= 'a' && keyCode <= 'z') || (keyCode >= 'A' && keyCode <= 'Z');
    }

    /** The field's number, or null when it holds none. */
    public static Integer parseInteger(Text text) {
        try {
            // The text is trimmed, so " 42 " reads as 42. Empty text, "4.2" and values beyond the
            // int range give null.
            return Integer.valueOf(text.getText().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The field's number, or -1 when it holds none. */
    public static int parseInt(Text text) {
        Integer v = parseInteger(text);
        // A field holding -1 reads the same as one holding no number.
        return v == null ? -1 : v;
    }

    // ------------------------------------------------------------------ documents

    /** Shows the document as indented JSON in a read-only window. */
    public static void showDocument(Shell parent, Object document) {
        // A Document is written as indented JSON; anything else uses its toString, and null shows
        // as "null".
        String json = document instanceof Document
                ? ((Document) document).toJson(JsonWriterSettings.builder().indent(true).build())
                : String.valueOf(document);
        // The window is not modal, and open returns at once.
        Shell shell = new Shell(parent, SWT.SHELL_TRIM);
        shell.setText("Document");
        shell.setLayout(new FillLayout());
        StyledText text = new StyledText(shell, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
        text.setText(json);
        shell.setSize(scaleX(600), scaleY(500));
        shell.open();
    }

    public static void showJson(Shell parent, Object document) {
        showDocument(parent, document);
    }

    public static void openDocument(Shell parent, Object document) {
        showDocument(parent, document);
    }

    /** The data key under which a view that builds its content lazily marks it as built. */
    public static final String INITIALIZED_KEY = "t3.initialized";

    /** Whether a view that builds its content lazily has built it (marked with {@link #INITIALIZED_KEY}). */
    public static boolean isInitialized(org.eclipse.swt.widgets.Control control) {
        // Only Boolean.TRUE counts as built; a null or disposed control never does.
        return control != null && !control.isDisposed() && Boolean.TRUE.equals(control.getData(INITIALIZED_KEY));
    }
}
