/*
 * Versioned query builder, optionally seeded from a settings map, whose callback for each tab
 * context is a new EditableCollection tied to this builder and that context.
 */
package t3.eldanex.gui.intellishell;

import java.util.Map;

import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class IntelliShellQueryBuilder extends AbstractQueryBuilder {

    public IntelliShellQueryBuilder() {
    }

    public IntelliShellQueryBuilder(Map settings) {
        super(settings);
    }

    @Override
    public int getVersion() {
        return 1;
    }

    @Override
    public String getType() {
        return "IntelliShellQueryBuilder";
    }

    public EditableCollection createQuery(TabContext context) {
        return new EditableCollection(this, context);
    }

    @Override
    public ActionCallback createCallback(TabContext context) {
        // Delegates to createQuery, so the callback is a fresh EditableCollection on every call.
        return createQuery(context);
    }
}
