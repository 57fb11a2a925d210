/*
 * Logs a telemetry event when the user selects an explain-plan tab in the profiler's tab folder,
 * then passes the event on unchanged.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import t3.utils.explain2.ProfilerPlanTab;
import t3.utils.telemetry.TelemetryLogger;

class ExplainPlanSelectionListener extends SelectionAdapter {

	final QueryProfilerTab profilerTab;

	ExplainPlanSelectionListener(QueryProfilerTab profilerTab) {
		this.profilerTab = profilerTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The null check covers events that carry no item; the cast assumes any selected item is a
		// CTabItem.
		if (null != e.item && ((CTabItem) e.item).getControl() instanceof ProfilerPlanTab) {
			TelemetryLogger.INSTANCE.logQueryProfilerOpenExplainPlan();
		}
		super.widgetSelected(e);
	}
}
