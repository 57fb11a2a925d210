package t3.utils.tasks.export.run;

import org.pmw.tinylog.Logger;

import t3.utils.mapping.query.ExportQuery;
import t3.utils.tasks.export.collect.ExportCollector;

/**
 * The task that runs an export query into a collector on its own thread and reports the end
 * (completed or failed) to its monitor.
 */
public class ExportQueryTask implements Runnable {

    private final ExportQuery query;
    private final ExportCollector target;
    private ExportMonitor monitor = new ExportMonitor(error -> { });

    public ExportQueryTask(ExportQuery query, ExportCollector target) {
        this.query = query;
        this.target = target;
    }

    public void setMonitor(ExportMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void run() {
        try {
            query.execute(target, monitor);
            monitor.finish(null);
        } catch (Exception e) {
            Logger.warn(e, "export query failed");
            monitor.finish(e);
        }
    }
}
