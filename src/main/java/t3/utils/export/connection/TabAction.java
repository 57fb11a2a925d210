package t3.utils.export.connection;

import app.utils.gui.TabPage;

/**
 * An action that a tab's menu or tool item applies to the page it is bound to.
 */
@FunctionalInterface
interface TabAction {

    /**
     * Applied to the page that the menu or tool item is bound to.
     */
    void apply(TabPage page);
}
