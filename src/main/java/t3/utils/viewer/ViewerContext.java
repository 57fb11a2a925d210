package t3.utils.viewer;

import t3.utils.operations.OperationManager;

/**
 * What a documents view needs from the program that hosts it: the shared operation manager that
 * tracks the view's running operations.
 */
public interface ViewerContext {

    OperationManager getViewerState();
}
