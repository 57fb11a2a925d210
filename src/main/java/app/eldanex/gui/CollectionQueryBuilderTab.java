package app.eldanex.gui;

import org.eclipse.swt.widgets.Shell;

/**
 * A tab that builds a query on a collection: its listeners run the query and open the import
 * chooser in the tab's window.
 */
public interface CollectionQueryBuilderTab {

    /** Runs the query built in the tab. */
    void executeQuery();

    /** The shell the tab shows in. */
    Shell getShell();
}
