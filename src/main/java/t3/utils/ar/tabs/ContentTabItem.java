/*
 * A tab item that holds a TabContent control and keeps its registrations in lists that can be
 * replayed, so moveTo can build an equivalent item in another folder and then dispose the old one.
 * Dispose and event listeners are kept as factories applied to an item, move listeners get the old
 * and new items, and named consumers are copied across. A runDeferred call made before content
 * exists is held by controlPending until setControl supplies a control. On dispose, the content
 * and dispose factories run unless the item was moved, and the controller hears of the removal on
 * a later UI pass.
 */
package t3.utils.ar.tabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;

import app.utils.gui.Lifecycle;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.swt.UiThread;

public class ContentTabItem extends StyledTabItem implements Lifecycle {

    /**
     * The counter is not synchronized, so ids are unique only while items are created from one
     * thread; the id is read only by toString.
     */
    private static int nextId = 0;
    private final int id = nextId++;

    protected boolean closeEnabled = true;

    protected final EditorContainer controller;

	/**
	 * Each factory builds a dispose listener for a given item; they run in onDispose and moveTo
	 * copies them to the new item.
	 */
	protected List disposeFactories = new ArrayList();

	/**
	 * Each factory yields an (event type, Listener) Pair; it is applied once when added and again
	 * for the new item after a move.
	 */
	protected List listenerFactories = new ArrayList();

	/**
	 * Each one gets (old item, new item) after moveTo has set up the replacement.
	 */
	protected List moveListeners = new ArrayList();

    /**
     * Name to consumer; addNamedConsumer keeps the first consumer given for a name.
     */
    protected Map namedConsumers = new HashMap();

    /**
     * Cleared by moveTo just before disposing, so onDispose leaves the moved content and the
     * dispose factories alone.
     */
    protected boolean disposeContent = true;

	protected boolean closeable = true;

    /**
     * Set when runDeferred finds no content yet; setControl clears it and calls runDeferred again
     * once a control arrives.
     */
    private boolean controlPending = false;

    protected Color tabColor = null;

    private boolean failed = false;

    /**
     * Image put back when setFailed(false) removes the error icon.
     */
    private Image imageBeforeFailure;

    public ContentTabItem(TabFolder parent, int index, boolean closeable) {
        super(parent, SWT.NULL, index);
        this.closeable = closeable;
        this.controller = parent.getController();
        // Goes to super because this class overrides addDisposeListener to store a factory instead
        // of registering the listener.
        super.addDisposeListener(this::onDispose);
    }

    public ContentTabItem(TabFolder parent, int index) {
        this(parent, index, true);
    }

    public void runDeferred() {
        TabContent c = getContent();
        if (c == null) { controlPending = true; return; }
        c.runDeferred();
    }

    public TabContent getContent() {
        return (TabContent) super.getControl();
    }

    @Override
    public void setControl(Control c) {
        // Null is accepted so moveTo can detach the content; any other control must be a
        // TabContent.
        if (c != null && !(c instanceof TabContent)) {
            throw new IllegalArgumentException("must be an instance of DTabControl");
        }

        super.setControl(c);

        // The flag is cleared before the call; if c is null, runDeferred just sets it again.
        if (controlPending) {
            controlPending = false;
            runDeferred();
        }

        if (c != null) { controller.refreshLayout(); }
    }

    protected void onDispose(DisposeEvent event) {

        if (disposeContent) {
            // Each factory builds a listener for this item, and that listener is called directly
            // with the event.
            disposeFactories.forEach((Consumer<TabDisposeListenerFactory>) f -> f.apply(this).widgetDisposed(event));

            TabContent c = getContent();
            // Guarded because the content may already be disposed by the time the item is.
            if (c != null && !c.isDisposed()) { c.dispose(); }
        }

        // Unregistration is deferred to a later UI pass; a container closed meanwhile is left alone.
        UiThread.runLater(() -> {
            if (!controller.isDisposed()) { controller.onTabRemoved(this); }
        });
    }

	/**
	 * Move this tab to a new folder, and dispose itself
     */
    protected ContentTabItem moveTo(TabFolder f) {
        return moveTo(f, f.getItemCount());
    }

    /**
     * Moves the tab to the given folder at a target index, and disposes itself
     */
	protected ContentTabItem moveTo(TabFolder f, int i) {
        // The content is detached and reparented to the target folder first, so it outlives this
        // item once this item is disposed.
        TabContent c = getContent();
        setControl(null);
        if (c != null) { c.setParent(f); }

		// A negative index appends; for example, -1 in a folder with 3 items inserts at index 3.
		ContentTabItem next = new ContentTabItem(f, (i < 0) ? f.getItemCount() : i, closeable);

		// reassign the corresponding data items
		disposeFactories.forEach((Consumer<TabDisposeListenerFactory>) next::addDisposeFactory);
		// addListenerFactory also registers each listener on the new item right away.
		listenerFactories.forEach((Consumer<TabEventListenerFactory>) next::addListenerFactory);
		moveListeners.forEach((Consumer<TabPairConsumer>) next::addMoveListener);
        namedConsumers.forEach((BiConsumer<String, TabConsumer>) next::addNamedConsumer);

		// Setting the control on the new item also makes the controller refresh its layout.
		next.setControl(c);
		next.setShowClose(getShowClose());
        next.setStyledText(getStyledText());
		next.setStyledToolTip(getStyledToolTip());
        next.setTabColor(getTabColor());
        next.setData("isTooltipCustomized", getData("isTooltipCustomized"));
		f.setSelection(next);
		f.getController().registerTab(next);
		if (c != null) { c.setVisible(true); }

		// Runs after the new item is selected and registered but before this item is disposed, so
		// both items are still usable in the callback.
		moveListeners.forEach((Consumer<TabPairConsumer>) m -> m.accept(this, next));

		// With disposeContent false, onDispose skips the factories and the content, and only the
		// removal notice runs.
		disposeContent = false;
		dispose();

        return next;
	}

	public ContentTabItem moveToIndex(int i) {
        return moveTo(getFolder(), i);
    }

	/**
	 * Marks a tab that an aborted session restore kept without its content; it shows its title in
	 * italics.
	 */
	public void setSuspended(boolean suspended) {
		// A null font puts the tab back on the default font.
		setFont(suspended ? JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT) : null);
	}

	/**
	 * Marks the tab's saved session state as out of date (for example after its file was saved),
	 * so the session is saved again.
	 */
	public void setStale(boolean stale) {
		// Only true has an effect, and it resends the content-changed notice to the controller.
		if (stale) {
			refreshTabItem();
		}
	}

	public void setCloseEnabled(boolean b) {
		closeEnabled = b;
	}

	public boolean isCloseEnabled() {
		return closeEnabled;
	}

    @Override
    public boolean close(boolean forced) {
        TabContent c = getContent();
        // Content that is a Lifecycle can refuse; any other content is closed whatever forced is.
        if (c instanceof Lifecycle && !((Lifecycle) c).close(forced)) { return false; }

        dispose();
        return true;
    }

    public TabFolder getFolder() {
        return (TabFolder) super.getParent();
    }

	@Override
	public void addDisposeListener(DisposeListener l) {
		// Stored as a factory that ignores its argument, so the same listener follows the tab when
		// it moves; it runs only from onDispose.
		addDisposeFactory(v -> l);
	}

	public void addDisposeFactory(TabDisposeListenerFactory f) {
		disposeFactories.add(f);
	}

	@Override
	public void addListener(int id, Listener l) {
		// Wrapped as a factory returning the same (id, listener) pair, so moveTo can add it again
		// on the new item.
		addListenerFactory(v -> new Pair(id, l));
	}

	public void addListenerFactory(TabEventListenerFactory f) {
		listenerFactories.add(f);
		// The factory is applied at once to register here; the pair's first value is unboxed as
		// the event type.
		Pair v = (Pair) f.apply(this);
		super.addListener((int) v.getFirst(), (Listener) v.getSecond());
	}

	public void addMoveListener(TabPairConsumer c) {
		moveListeners.add(c);
	}

	public void addNamedConsumer(String n, TabConsumer c) {
		namedConsumers.putIfAbsent(n, c);
	}

    @Override
    public String toString() { return "DTI." + id; }

    public void setTabColor(Color c) {
        tabColor = c;
        refreshTabItem();
        // Redraws the folder so the new colour shows at once.
        getFolder().redraw();
    }
    public Color getTabColor() { return tabColor; }

	public boolean isRenameable() {
	    return closeable;
	}

    @Override
    public void setText(String text) {
            // Routed through setStyledText so plain text also triggers refreshTabItem.
            setStyledText(new StyledString(text));
    }

    @Override
    public void setStyledText(StyledString text) {
        super.setStyledText(text);
        refreshTabItem();
    }

    public void refreshTabItem() {
        // Uses the current folder's controller, which after a move can differ from the one stored
        // at construction.
        getFolder().getController().onContentChanged(this);
    }

    /**
     * Called when the tab's item is replaced by another one (the tab was moved or undocked), with
     * the old item and the new one.
     */
    public void addCloseHandler(TabPairConsumer handler) {
        addMoveListener(handler);
    }

    /**
     * Shows (or hides again) an error icon on the tab, for content that could not be set up.
     */
    public void setFailed(boolean failed) {
        // The image is saved only on a change from not failed to failed, so repeated
        // setFailed(true) calls keep the first image.
        if (failed && !this.failed) {
            imageBeforeFailure = getImage();
            setImage(IconManager.getIcon(IconKey.Error));
        } else if (!failed && this.failed) {
            setImage(imageBeforeFailure);
        }
        this.failed = failed;
    }

    public void setTitle(StyledString title) {
        setStyledText(title);
    }

    public void setStyledTitle(StyledString title) {
        setStyledText(title);
    }

    public boolean closeTab(boolean forced) {
        return close(forced);
    }

    /**
     * Lets the user close the tab (its close button shows), or not.
     */
    public void setClosable(boolean closable) {
        // Sets both the flag read by isCloseEnabled and the visible close button.
        setCloseEnabled(closable);
        setShowClose(closable);
    }

    public void refreshLabel() {
        refreshTabItem();
    }

    public void refreshTitle() {
        refreshTabItem();
    }

    /**
     * Narrowed to this package's folder type; getControl likewise returns the TabContent.
     */
    @Override
    public CTabFolder getParent() { return getFolder(); }

    @Override
    public Control getControl() { return getContent(); }

}
