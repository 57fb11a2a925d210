package app.utils.connman;

import org.eclipse.swt.widgets.Button;

/**
 * The tab that lists the servers of a connection; its action button acts on the selected server.
 */
class ServerListTab {
    /**
     * This is null until the code that builds the tab assigns it.
     */
    Button actionButton;
}
