package t3.utils.export.core;

import app.utils.connman.Connection2;
import t3.eldanex.gui.schema.ExportFilterSettings;

/**
 * An export source whose fields can be scanned, so the field tree can list them.
 */
public interface ScannableExportNode
{
    /**
     * The returned task is run by ScanExecutor.execute, possibly on a worker thread.
     */
    ScanExecutor.ScanTask createScanTask( Connection2 connection, ExportFilterSettings filterSettings );
}
