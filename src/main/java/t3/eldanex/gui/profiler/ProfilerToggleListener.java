/*
 * Handles the exact-query toggle: selecting it, when the profiler feature is available, switches
 * off query-shape grouping and reloads the profiler data; deselection events are ignored.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

class ProfilerToggleListener extends SelectionAdapter {

	final QueryProfilerTab profilerTab;

	ProfilerToggleListener(QueryProfilerTab profilerTab) {
		this.profilerTab = profilerTab;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (profilerTab.exactQueryButton.getSelection()) {
			if (!AppInfo.isFeatureAvailable(profilerTab.getShell(), AppFeature.QUERY_PROFILER)) {
		    	return;
		    }
			profilerTab.queryShapeButton.setSelection(false);
			// Controls stay disabled until the reload ends; ResultsTable re-enables them in
			// onLoaded and onFailure.
			profilerTab.setControlsEnabled(false);
			profilerTab.groupByQueryHash = false;
			profilerTab.refreshProfilerStatus(false);
			profilerTab.reloadData();
		}
	}

}
