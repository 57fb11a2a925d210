package t3.utils.operations.ui;

import t3.utils.state.AbstractQueryBuilder;

/**
 * The saved state of the operations tab: the tree's sash weights and whether the navigator was
 * minimized when the tab opened.
 */
public class SettingsMap extends AbstractQueryBuilder {

    @Override
    public String getType() {
        // A fixed text, so renaming the class leaves the type unchanged.
        return "OperationsTab";
    }
}
