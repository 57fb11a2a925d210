/*
 * An explain-plan tab that checks the SQL query license before loading a plan. Without the
 * license, the load is skipped.
 */
package app.eldanex.gui.sqltab;

import org.eclipse.swt.widgets.Composite;

import app.utils.AppFeature;
import app.utils.AppInfo;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.explain2.ProfilerPlanTab;
import t3.utils.explain2.TabType;
import t3.utils.mongoquery.PageRequest;

class PermissionCheckedTab extends ProfilerPlanTab {

    final SqlTab tab;

    PermissionCheckedTab(SqlTab tab, Composite parent, TabType fieldList) {
        super(parent, fieldList);
        this.tab = tab;
    }

    @Override
    public void loadPlan(PageRequest request, ExplainVerbosity verbosityType) {
        // Returning here means super.loadPlan never runs, so no plan is requested.
        if (!AppInfo.isLicensed(getShell(), AppFeature.SQL_QUERY))
            return;
        super.loadPlan(request, verbosityType);
    }
}
