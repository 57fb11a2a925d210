/*
 * Registers the SQL tab kind under the type name SqlTab, with priority 1, gated on the SQL query
 * feature. createCallback returns the result of createTab, so each call builds a fresh SqlTab
 * bound to this type and the given context.
 */
package app.eldanex.gui.sqltab;

import java.util.Map;

import app.utils.AppFeature;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class SqlTabType extends AbstractQueryBuilder {

    public SqlTabType() {
        super();
    }

    public SqlTabType(Map config) {
        super(config);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getType() {
        return "SqlTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.SQL_QUERY;
    }

    public SqlTab createTab(TabContext env) {
        return new SqlTab(this, env);
    }

    @Override
    public ActionCallback createCallback(TabContext env) {
        return createTab(env);
    }
}
