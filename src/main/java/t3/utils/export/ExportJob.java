package t3.utils.export;

import java.util.ArrayList;
import java.util.List;

import t3.utils.export.format.ExportUnit;

/**
 * An export run: its units, each a source written to a target in a format.
 */
public class ExportJob {

    private final List<ExportUnit> exportUnits;

    public ExportJob(List<ExportUnit> exportUnits) {
        // The list is copied, so later changes to the caller's list don't reach the job. The copy
        // returned by the getter is mutable.
        this.exportUnits = new ArrayList<>(exportUnits);
    }

    public List<ExportUnit> getExportUnits() {
        return exportUnits;
    }
}
