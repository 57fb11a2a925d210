package t3.utils.model;

import app.utils.indextree.ViewDefinition;

/**
 * A navigator node that has a definition of its own to open, such as a view with its source and
 * pipeline.
 */
public interface NavigatorItem {

    /** The node's definition, as the server would create it again. */
    ViewDefinition getDefinition();
}
