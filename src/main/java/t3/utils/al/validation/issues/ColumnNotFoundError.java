/*
 * Reported when a column's field is not among its dataset's columns or those columns cannot be
 * fetched; the column node is the source.
 */
package t3.utils.al.validation.issues;

import t3.utils.dataset.ColumnNode;
import t3.utils.al.validation.Severity;
import t3.utils.al.validation.ValidationIssue;

public class ColumnNotFoundError extends ValidationIssue {
	public ColumnNotFoundError(ColumnNode column) {
		super(column, Severity.ERROR,
				String.format("Unable to resolve source column '%s' in dataset '%s'",
						column.getReference().getFieldName(),
						column.getReference().getDatasetName()));
	}
}
