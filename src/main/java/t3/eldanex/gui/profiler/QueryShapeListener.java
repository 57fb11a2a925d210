package t3.eldanex.gui.profiler;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.utils.AppFeature;
import app.utils.AppInfo;

/**
 * Switching to query-shape mode: deselects exact-query mode, groups by query hash, and disables
 * controls until the reload finishes.
 */
class QueryShapeListener extends SelectionAdapter {

    final QueryProfilerTab profilerTab;

    QueryShapeListener(QueryProfilerTab profilerTab) {
        this.profilerTab = profilerTab;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Selection events also come when the button is cleared; only becoming selected switches
        // the mode.
        if (profilerTab.queryShapeButton.getSelection()) {
            if (!AppInfo.isFeatureAvailable(profilerTab.getShell(), AppFeature.QUERY_PROFILER)) {
                return;
            }
            // Exact-query mode is cleared here, so only one mode shows as selected.
            profilerTab.exactQueryButton.setSelection(false);
            profilerTab.setControlsEnabled(false);
            // The flag is set before the reload, so the reload groups by query hash.
            profilerTab.groupByQueryHash = true;
            profilerTab.refreshProfilerStatus(false);
            profilerTab.reloadData();
        }
    }
}
