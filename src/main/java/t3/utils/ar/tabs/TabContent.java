package t3.utils.ar.tabs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

import app.eldanex.gui.AppWindow;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

/**
 * Base class for tab content; provides initialization and disposal of content.
 * Implement this, or use a derived class.
 */
public abstract class TabContent extends Composite implements ActionCallback
{
    private String title = "";
    private List<Runnable> pendingRunnables = new ArrayList<>();
    private boolean closed = false;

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
            (TabContent)ActionCallback.createInstance(TabContent.class, getContentType().getId(), context);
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
}
