package t3.utils.mapping;

import java.util.List;

import t3.utils.dataset.Dataset;

/**
 * Gives the column names of a dataset of a mapping model.
 */
public interface ColumnLookup {

    /**
     * @return The dataset's column names; empty when they can't be read
     */
    List<String> columnNames(Dataset dataset);
}
