package t3.eldanex.gui.schema;

/**
 * How a source collection is scanned for its fields: the scan mode and, for the sampling modes
 * (first, last, random), how many documents are read.
 */
public class ExportFilterSettings {
    /** Documents read by the sampling modes unless chosen otherwise. */
    public static final int DEFAULT_SAMPLE_SIZE = 1000;

    private final ScanMode scanMode;
    private final int sampleSize;

    public ExportFilterSettings() {
        // Defaults to a QUICK scan, with 1000 documents for any sampling mode.
        this(ScanMode.QUICK, DEFAULT_SAMPLE_SIZE);
    }

    public ExportFilterSettings(ScanMode scanMode, int sampleSize) {
        this.scanMode = scanMode;
        // No range check here; zero or a negative size is passed on as given.
        this.sampleSize = sampleSize;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public int getSampleSize() {
        return sampleSize;
    }
}
