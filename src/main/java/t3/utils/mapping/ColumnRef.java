package t3.utils.mapping;

/**
 * A column of a dataset of a mapping model, as {@code dataset.column}.
 */
public class ColumnRef {

    private final String datasetName;
    private final String columnName;

    /**
     * Neither name is checked; either may be null or empty.
     */
    public ColumnRef(String datasetName, String columnName) {
        this.datasetName = datasetName;
        this.columnName = columnName;
    }

    public String getDatasetName() {
        return datasetName;
    }

    public String getColumnName() {
        return columnName;
    }
}
