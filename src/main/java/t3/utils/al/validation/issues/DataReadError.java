/*
 * Issue for a table or query dataset whose metadata cannot be read; the dataset object itself is
 * the source.
 */
package t3.utils.al.validation.issues;

import t3.utils.dataset.Query;
import t3.utils.dataset.TableDataset;
import t3.utils.al.validation.Severity;
import t3.utils.al.validation.ValidationIssue;

public class DataReadError extends ValidationIssue implements DatasetError{
	private final String datasetName;

	public DataReadError(TableDataset table) {
		super(table, Severity.ERROR,
				String.format("Unable to read data from table '%s' referenced by dataset '%s'",
						table.getTable(),
						table.getName()));
		// The dataset's name, not the table name shown first in the message, is what
		// hasDatasetErrorFor matches.
		datasetName = table.getName();
	}

	public DataReadError(Query query) {
		super(query, Severity.ERROR,
				String.format("Unable to read data from query '%s' referenced by dataset '%s'",
						query.getQuery(),
						query.getName()));
		this.datasetName = query.getName();
	}

	@Override
	public String getDatasetName() {
		return this.datasetName;
	}
}
