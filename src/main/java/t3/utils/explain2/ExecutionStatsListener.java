/*
 * Toolbar button handler that reruns explain on the tab's current query with execution-stats
 * verbosity, replacing the plan the tab shows.
 */
package t3.utils.explain2;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.explain.ExplainVerbosity;

class ExecutionStatsListener extends SelectionAdapter
{
	final ProfilerPlanTab view;

	ExecutionStatsListener(ProfilerPlanTab view)
	{
		this.view = view;
	}

	@Override
	public void widgetSelected (SelectionEvent e)
	{
		this.view.loadPlan(this.view.query,
			ExplainVerbosity.EXECUTION_STATS);
	}
}
