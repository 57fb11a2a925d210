/*
 * Issue for a column whose dataset name is not in the walk's context or whose field name is null
 * or empty; the column is the source.
 */
package t3.utils.al.validation.issues;

import t3.utils.dataset.ColumnNode;
import t3.utils.al.validation.Severity;
import t3.utils.al.validation.ValidationIssue;

public class SourceDatasetError extends ValidationIssue implements DatasetError {
	private final String datasetName;

	public SourceDatasetError(ColumnNode column) {
		super(column, Severity.ERROR,
				String.format("Unable to resolve source dataset '%s' of column '%s'",
						column.getReference().getDatasetName(),
						column.getReference().getFieldName()));
		// The name comes from the column reference, so it may name a dataset that is not in the
		// model.
		this.datasetName = column.getReference().getDatasetName();
	}

	@Override
	public String getDatasetName() {
		return this.datasetName;
	}
}
