package t3.utils.collectionview;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * The host side of a query panel: the registry that panels join while they live, the hook run
 * after a query executes, and cancellation of background operations.
 */
public interface ViewActions {

    /**
     * Keeps the live query panels; a panel leaves it when disposed.
     */
    interface Registry {
        void unregister(Composite view);
    }

    Registry getRegistry();

    void onExecuted(Shell shell);

    void cancelBackgroundOp(Object taskId);
}
