package t3.utils.view;

import app.utils.connman.ConnectionManager2;
import t3.utils.collectionview.ViewActions;

/**
 * The host that a live documents view is placed in: the query actions, the context the view is
 * shown in and the connections it reads through.
 */
public interface ContainerView extends ViewActions {

    /**
     * Typed as Object, so callers cast it to the context they expect.
     */
    Object getContext();

    ConnectionManager2 getConnectionManager();
}
