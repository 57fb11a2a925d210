/*
 * Computes export progress on demand. Elapsed time comes from the timer, processed statistics come
 * from the export run, and the total comes from the paged export once its count query has a
 * result; that total is then cached.
 */
package app.utils.sqlexport;

import java.time.Duration;
import java.util.function.Supplier;

import t3.utils.operations.Operation;
import t3.utils.pylo.export.PageRequestExport;

public class ProgressSupplier implements Supplier<ExportProgress> {
	
	private final PageRequestExport progressSource;
    private final ExportRun progressSnapshotSource;
    private final Operation timer;    
    /**
     * Stays -1 until the count is known. A count of 0 keeps it at 0, so progress keeps reporting
     * zero.
     */
    private long totalSize;
 
    public ProgressSupplier(PageRequestExport progressSource, ExportRun progressSnapshotSource, Operation timer) {
        this.progressSource = progressSource;
        this.progressSnapshotSource = progressSnapshotSource;
        this.timer = timer;
        totalSize = -1;
    }
 
    public ExportProgress getProgress() {
        return computeProgress();
    }
    
    private ExportProgress computeProgress() {
        
    	Duration runningTime = timer.getElapsed();
    	var processed = progressSnapshotSource.getStats();
        
        // The call that first sees the count only stores it and still reports zero. The percentage
        // appears from the next call on.
        if (totalSize <= 0 && progressSource.countResult != null) {
            totalSize = Math.max(0, (progressSource.getTotalCount()));
            return new ExportProgress(0, runningTime, 0, 0, processed);
        } else if (totalSize <= 0) {
            return new ExportProgress(0, runningTime, 0, 0, processed);
        } else {
        	long processedCount = processed.getRecords();
        	// Uses long arithmetic before the cast: 50 records out of 200 gives 100*50/200 = 25.
        	int progress = (int)(100 * processedCount / totalSize);
        	return new ExportProgress(progress, runningTime, totalSize, processedCount, processed);
        }
    }
 
    @Override
    public ExportProgress get() {
        return getProgress();
    }

}
