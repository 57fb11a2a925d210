package t3.utils.mapping;

import java.util.Objects;

/**
 * A column of a dataset of a mapping model, as {@code dataset.column}.
 */
public class ColumnRef {

    private final String datasetName;
    private final String columnName;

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

    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnRef && datasetName.equals(((ColumnRef) o).datasetName)
                && columnName.equals(((ColumnRef) o).columnName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(datasetName, columnName);
    }

    @Override
    public String toString() {
        return datasetName + "." + columnName;
    }
}
