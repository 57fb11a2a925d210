package app.utils.sqlexport;

import java.time.Duration;
import java.util.function.Supplier;

import t3.utils.operations.Operation;
import t3.utils.pylo.export.ProgressTimer;

/**
 * Polled supplier of export progress; holds the total count once it is known.
 */
public class ProgressSupplier implements Supplier<ExportLimits> {
	
	private final ProgressTimer progressSource;
    private final ExportRun progressSnapshotSource;
    private final Operation timer;    
    private long totalSize;
 
    public ProgressSupplier(ProgressTimer progressSource, ExportRun progressSnapshotSource, Operation timer) {
        this.progressSource = progressSource;
        this.progressSnapshotSource = progressSnapshotSource;
        this.timer = timer;
        totalSize = -1;
    }
 
    public ExportLimits getProgress() {
        return computeProgress();
    }
    
    private ExportLimits computeProgress() {
        
    	Duration runningTime = timer.getElapsed();
    	var processed = progressSnapshotSource.getStats();
        
        // The first call once a count exists captures the total and reports zero progress; until
        // then totalSize stays at -1.
        if (totalSize <= 0 && progressSource.countResult != null) {
            totalSize = Math.max(0, (progressSource.getTotalCount()));
            return new ExportLimits(0, runningTime, 0, 0, processed);
        } else if (totalSize <= 0) {
            return new ExportLimits(0, runningTime, 0, 0, processed);
        } else {
        	long qualcosa = processed.getMaxRetries();
        	// Percentage of processed items against the total, for example 250 of 1000 gives 25;
        	// the cast truncates toward zero.
        	int progress = (int)(100 * qualcosa / totalSize);
        	return new ExportLimits(progress, runningTime, totalSize, qualcosa, processed);
        }
    }
 
    @Override
    public ExportLimits get() {
        return getProgress();
    }

}
