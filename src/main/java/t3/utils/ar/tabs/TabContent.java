package t3.utils.ar.tabs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import app.utils.StateMap;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Base class for tab content; provides initialization and disposal of content.
 * Implement this, or use a derived class.
 */
public abstract class TabContent extends Composite implements ActionCallback
{
    private String title = "";
    private List<Runnable> pendingRunnables = new ArrayList<>();
    private boolean closed = false;
    /* controls whose values the tab keeps in its saved state, by key */
    private final Map<String, Control> registeredControls = new LinkedHashMap<>();

    /**
     * Content is disposed through its hook only when the main window is idle; disposal at other
     * times skips onContentDisposed.
     */
    public TabContent(Composite parent, int style)
    {
        super(parent, style);

        addDisposeListener(e -> {
            if (AppWindow.getInstance().isIdle()) {
                onContentDisposed();
            }
        });
    }

    /**
     * Returns tab folder containing the content.
     */
    public TabFolder getTabFolder()
    {
        Composite parent = getParent();
        if (parent instanceof TabFolder) {
            return (TabFolder)parent;
        } else {
            return null;
        }
    }

    /**
     * Returns tab item containing this content.
     */
    public ContentTabItem getTabItem()
    {
        TabFolder tabFolder = getTabFolder();
        if (tabFolder == null) {
            return null;
        } else {
            return tabFolder.getItemFor(this);
        }
    }

    /**
     * Returns title of the tab.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * Sets title of the tab.
     */
    public void setTitle(final String title)
    {
        this.title = title;
    }

    /**
     * Checks if this content is ready to close.
     * Subclass would provide more logic to check when it can be closed.
     *
     * @return {@code true} if this tab can be closed; {@code false} otherwise.
     */
    public boolean canClose()
    {
        return true;
    }

    /**
     * Installs content and adds it to tab folder.
     * If the custom content is provided it replaces with the current, otherwise keeps the current.
     */
    public void installContent()
    {
        // Assumes the content already sits in a tab item; a null item makes setControl fail.
        final ContentTabItem tabItem = getTabItem();
        // creates context to inject - parent tab folder and currently installed tab instance
        final TabContext context = new TabContext(
            "parent", getTabFolder(),
            "tabItem", tabItem,
            "appWindow", AppWindow.getInstance());
        // gets custom content if available, it will be null if is not present
        final TabContent customContent =
            ActionCallback.createInstance(TabContent.class, getContentType().getId(), context);
        // When a registered replacement exists, it takes over the tab and this instance is
        // disposed, so callers must not use it afterwards.
        if (customContent != null) {
            // - replaces
            // - disposes
            tabItem.setControl(customContent);
            dispose();
        } else {
            tabItem.setControl(this);
        }
    }

    /**
     * Disables every descendant before this composite and marks the content closed; nothing here
     * enables it again.
     */
    protected void disableContent()
    {
        disableRecursively(this);
        closed = true;
    }

    private void disableRecursively(final Control control)
    {
        if (control instanceof Composite) {
            final Composite parent = (Composite)control;
            for (final Control child : parent.getChildren()) {
                disableRecursively(child);
            }
        }
        control.setEnabled(false);
    }

    /**
     * Adds runnable to the queue that will be invoked on tab activation.
     *
     * @param runnable a runnable to invoke later
     * @throws java.lang.IllegalStateException if content is active at the moment
     */
    protected void deferRunnable(final Runnable runnable)
    {
        // Runnables can be queued only while inactive; active content must run its work directly.
        if (isActive()) {
            throw new IllegalStateException();
        }
        pendingRunnables.add(runnable);
    }

    /**
     * Runs callback and afterwards notifies the controller, unless the content has been disposed.
     *
     * @param callback callback to run
     */
    @Override
    public void runAsync(final Runnable callback)
    {
        // The finishing step is skipped after disposal, because getTabFolder would no longer reach
        // a live controller.
        ActionCallback.super.runWithProgress(callback, () -> {
            if (isDisposed()) {
                return;
            }
            final EditorContainer controller = getTabFolder().getController();
            if (controller instanceof ActionCallback) {
                final ActionCallback ac = (ActionCallback)controller;
                ac.onActionFinished();
            }
        });
    }

    /**
     * Invokes deferred runnables one by one.
     */
    public void runDeferred()
    {
        // The queue is cleared even if a runnable throws, so the runnables after a failing one are
        // dropped rather than retried.
        try {
            pendingRunnables.forEach(Runnable::run);
        } finally {
            pendingRunnables.clear();
        }
    }

    /**
     * Invoked on tab selected.
     */
    public void onTabSelected()
    {
        // Runs the queued work only when this content belongs to the folder's currently selected
        // tab.
        if (null != getTabFolder().getSelectedContent() &&
            this == getTabFolder().getSelectedContent().getContent()) {
            runDeferred();
        }
    }

    public boolean isClosed()
    {
        return closed;
    }

    /**
     * True while this content is the one shown by the selected tab of its folder.
     */
    public boolean isActive()
    {
        final TabFolder folder = getTabFolder();
        return folder != null && folder.getSelectedContent() != null
            && folder.getSelectedContent().getContent() == this;
    }

    /**
     * Called when the content is disposed while the main window is idle; subclasses free what
     * they hold.
     */
    protected void onContentDisposed()
    {
    }

    /**
     * The state this content saves, whose id names a registered replacement content.
     */
    protected AbstractQueryBuilder getContentType()
    {
        return snapshot();
    }

    /**
     * Makes a tab built afresh (not from a saved session) ready for use: puts it in its tab item
     * (or the registered replacement in its place) and records its first state.
     */
    public void initialize()
    {
        if (getTabItem() != null && getContentType() != null) {
            installContent();
        }
        if (!isDisposed()) {
            markStateChanged();
        }
    }

    /**
     * True while this content is the one shown by the selected tab of its folder.
     */
    public boolean isSelected()
    {
        return isActive();
    }

    /**
     * Lays the content out again after parts of it were built or replaced.
     */
    public void refreshContent()
    {
        if (!isDisposed()) {
            layout(true, true);
        }
    }

    protected Image getIcon(final IconKey key)
    {
        return IconManager.getIcon(key);
    }

    /**
     * The text put before the names in the tab's title.
     */
    public String getTitlePrefix()
    {
        return getTitle();
    }

    public void setTitlePrefix(final String prefix)
    {
        setTitle(prefix);
    }

    // ---- the state of the tab

    /**
     * Tells the tab's container that the state of this content changed, so that the session is
     * saved (when the window is idle).
     */
    public void markStateChanged()
    {
        final TabFolder folder = getTabFolder();
        final ContentTabItem item = getTabItem();
        if (folder != null && item != null && folder.getController() != null) {
            folder.getController().onContentChanged(item);
        }
    }

    public void updateTabState()
    {
        markStateChanged();
    }

    public void persistState()
    {
        markStateChanged();
    }

    public void stateChanged()
    {
        markStateChanged();
    }

    public void notifyChanged()
    {
        markStateChanged();
    }

    public void saveWidgetState()
    {
        markStateChanged();
    }

    /**
     * Starts the state of a new tab from the values its controls have now; called once every
     * control is built and registered.
     */
    protected void resetState()
    {
        markStateChanged();
    }

    /**
     * Keeps the value of the control (its text, its check, or the item chosen in a read-only
     * combo) in the tab's saved state under the key; an edit of it marks the state changed.
     */
    protected void registerControl(final Control control, final String key)
    {
        registeredControls.put(key, control);
        if (control instanceof Button) {
            control.addListener(SWT.Selection, e -> markStateChanged());
        } else if (control instanceof Text || control instanceof Combo || control instanceof StyledText) {
            control.addListener(SWT.Modify, e -> markStateChanged());
        }
    }

    protected void registerWidget(final Control control, final String key)
    {
        registerControl(control, key);
    }

    protected void setWidgetId(final Control control, final String key)
    {
        registerControl(control, key);
    }

    /**
     * Puts the values of the registered controls into the state.
     */
    protected void saveBaseState(final AbstractQueryBuilder state)
    {
        writeControls(state::put);
    }

    protected void storeState(final AbstractQueryBuilder state)
    {
        saveBaseState(state);
    }

    protected void storeState(final StateMap state)
    {
        writeControls(state::put);
    }

    protected void fillState(final AbstractQueryBuilder state)
    {
        saveBaseState(state);
    }

    protected void captureBaseState(final AbstractQueryBuilder state)
    {
        saveBaseState(state);
    }

    protected void putTabState(final AbstractQueryBuilder state)
    {
        saveBaseState(state);
    }

    protected void saveTabState(final AbstractQueryBuilder state)
    {
        saveBaseState(state);
    }

    private void writeControls(final BiConsumer<String, Object> put)
    {
        registeredControls.forEach((key, control) -> {
            if (!control.isDisposed()) {
                put.accept(key, readValue(control));
            }
        });
    }

    /**
     * Gives the registered controls the values that the state holds for them; controls without a
     * saved value keep theirs.
     */
    protected void restoreBaseState(final AbstractQueryBuilder state)
    {
        registeredControls.forEach((key, control) -> {
            final Object value = state.get(key);
            if (value != null && !control.isDisposed()) {
                writeValue(control, value);
            }
        });
    }

    /**
     * Restores the registered controls from the state being restored, while the content is built
     * from its saved state.
     */
    protected void restoreState()
    {
        final AbstractQueryBuilder state = ActionCallback.currentState();
        if (state != null) {
            restoreBaseState(state);
        }
    }

    protected void beginRestore()
    {
        restoreState();
    }

    private static Object readValue(final Control control)
    {
        if (control instanceof Button) {
            return ((Button) control).getSelection();
        }
        if (control instanceof Combo) {
            final Combo combo = (Combo) control;
            return (combo.getStyle() & SWT.READ_ONLY) != 0 ? (Object) combo.getSelectionIndex() : combo.getText();
        }
        if (control instanceof Text) {
            return ((Text) control).getText();
        }
        if (control instanceof StyledText) {
            return ((StyledText) control).getText();
        }
        // Other controls (editors) keep their text.
        try {
            return control.getClass().getMethod("getText").invoke(control);
        } catch (ReflectiveOperationException e) {
            Logger.warn("Cannot read the value of {}", control.getClass().getName());
            return null;
        }
    }

    private static void writeValue(final Control control, final Object value)
    {
        if (control instanceof Button) {
            ((Button) control).setSelection(Boolean.TRUE.equals(value));
        } else if (control instanceof Combo) {
            final Combo combo = (Combo) control;
            if (value instanceof Number) {
                combo.select(((Number) value).intValue());
            } else {
                combo.setText(value.toString());
            }
        } else if (control instanceof Text) {
            ((Text) control).setText(value.toString());
        } else if (control instanceof StyledText) {
            ((StyledText) control).setText(value.toString());
        } else {
            try {
                control.getClass().getMethod("setText", String.class).invoke(control, value.toString());
            } catch (ReflectiveOperationException e) {
                Logger.warn("Cannot restore the value of {}", control.getClass().getName());
            }
        }
    }
}
