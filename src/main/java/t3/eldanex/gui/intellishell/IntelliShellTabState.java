package t3.eldanex.gui.intellishell;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;

/**
 * Saved state of an IntelliShell tab: its connection, name and database, and the states of its
 * script editors.
 */
public class IntelliShellTabState extends AbstractQueryBuilder {

    public IntelliShellTabState() {
    }

    /**
     * Restores a saved state from its key-value map; the no-argument constructor starts an empty
     * one.
     */
    public IntelliShellTabState(Map<String, Object> bag) {
        super(bag);
    }

    @Override
    public String getType() {
        return "IntelliShellTab";
    }

    @Override
    public IntelliShellTab createTab(TabContext context) {
        return new IntelliShellTab(this, context);
    }
}
