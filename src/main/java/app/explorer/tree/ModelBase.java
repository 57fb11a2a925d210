package app.explorer.tree;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

import org.eclipse.jface.viewers.TreeViewer;
import org.pmw.tinylog.Logger;

/**
 * Base of the models behind the resource and connection trees: the model loads the items that its
 * tree viewer shows and tells its listeners when they changed. A listener is called with the shared
 * folder that changed and the key of the changed resource, or with {@code (null, null)} after a
 * full reload.
 */
public abstract class ModelBase {

    protected final TreeViewer viewer;

    private final List<BiConsumer<SharedFolderRoot, String>> listeners = new CopyOnWriteArrayList<>();

    protected ModelBase(final TreeViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Loads the items afresh and shows them in the viewer.
     */
    public abstract void reload();

    /**
     * Shows the items as the viewer's input; runs on the UI thread and does nothing once the tree
     * is disposed.
     */
    public void setItems(final List items) {
        if (viewer.getControl().isDisposed()) {
            return;
        }
        viewer.getControl().getDisplay().syncExec(() -> {
            if (!viewer.getControl().isDisposed()) {
                viewer.setInput(items);
            }
        });
    }

    public void addListener(final BiConsumer listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(final BiConsumer listener) {
        listeners.remove(listener);
    }

    /**
     * Adds a listener that is told of each reload of the model.
     */
    public void addRefreshListener(final BiConsumer listener) {
        addListener(listener);
    }

    public void removeRefreshListener(final BiConsumer listener) {
        removeListener(listener);
    }

    /**
     * Tells every listener that the resource {@code key} of {@code folder} changed; {@code (null,
     * null)} stands for a full reload. A failing listener doesn't keep the others from being told.
     */
    protected void fireChanged(final SharedFolderRoot folder, final String key) {
        for (BiConsumer<SharedFolderRoot, String> listener : listeners) {
            try {
                listener.accept(folder, key);
            } catch (RuntimeException e) {
                Logger.warn(e, "Tree model listener failed");
            }
        }
    }
}
