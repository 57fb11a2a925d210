/*
 * Describes the SQL migration tab kind to the tab framework: priority 1, type key
 * "MigrationToSqlTab" and the SQL_MIGRATION feature. createTab delegates to newTab, which builds a
 * MigrationTabView bound to this builder and the given tab context.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.Map;

import app.utils.AppFeature;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;

public class MigrationToSqlTab extends AbstractQueryBuilder {

    public MigrationToSqlTab() {

    }

    public MigrationToSqlTab(Map m) {
        super(m);
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getType() {
        return "MigrationToSqlTab";
    }

    @Override
    public AppFeature getAppFeature() {
        return AppFeature.SQL_MIGRATION;
    }

    @Override
    public ActionCallback createTab(TabContext tc) {
        return newTab(tc);
    }

    public MigrationTabView newTab(TabContext tc) {
        return new MigrationTabView(this, tc);
    }

}
