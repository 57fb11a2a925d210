/*
 * Refresh button handler: when the query profiler feature is available for the shell, it resets
 * the table and then reloads it; otherwise nothing changes.
 */
package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

class ProfilerRefreshListener extends SelectionAdapter {

	final ProfilerTable panel;

	ProfilerRefreshListener(ProfilerTable panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (!AppInfo.isFeatureAvailable(panel.container.getShell(), AppFeature.QUERY_PROFILER)) {
    		return;
    	}
    	panel.reset();
		panel.refresh();
	}
}
