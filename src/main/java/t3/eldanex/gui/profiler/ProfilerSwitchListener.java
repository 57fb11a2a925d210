package t3.eldanex.gui.profiler;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.connman.Connection2;
import t3.eldanex.gui.profiler3.QueryProfilerQueries;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.swt.UiThread;

/**
 * Turns profiling of the tab's database on or off as the switch says, then reads the profiling
 * state again; a refused change is logged and shown.
 */
class ProfilerSwitchListener implements Consumer<Boolean> {

    final QueryProfilerTab profilerTab;

    ProfilerSwitchListener(QueryProfilerTab profilerTab) {
        this.profilerTab = profilerTab;
    }

    @Override
    public void accept(Boolean checked) {
        if (!AppInfo.isFeatureAvailable(profilerTab.getShell(), AppFeature.QUERY_PROFILER)) {
            // The switch has already flipped on the click, so it is set back to the real state.
            profilerTab.updateToggleState();
            return;
        }
        // Connection and database are read on the UI thread, before the background work starts.
        Connection2 connection = profilerTab.connection3.getActiveConnection();
        String database = profilerTab.databaseName;
        profilerTab.setControlsEnabled(false);
        // The switch is disabled too, so another click cannot start a second change while this one
        // runs.
        profilerTab.profilerSwitch.setEnabled(false);
        // Without an executor, runAsync uses the common fork-join pool; the result is handled on
        // the UI thread.
        CompletableFuture.runAsync(() -> profilerTab.profilingStatusReader.setProfilingStatus(connection, database,
                QueryProfilerQueries.profilerFilter(), checked)).whenComplete((unused, error) -> UiThread.runAsync(() -> {
                    // The tab may have closed while the change ran.
                    if (profilerTab.isDisposed()) {
                        return;
                    }
                    if (error != null) {
                        Logger.error(error, "Switching the profiler of {} failed", database);
                        profilerTab.logProfilerChange(checked, database);
                        MessageDialogs.showError(profilerTab.getShell(), "Query Profiler", error);
                    }
                    // The state is read again after success and failure alike, so the switch shows
                    // the database's real state.
                    profilerTab.refreshProfilerStatus(false);
                }));
    }
}
