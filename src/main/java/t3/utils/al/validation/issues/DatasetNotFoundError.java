/*
 * Issue for a name missing from the walk's context, either a join alias or a condition's field
 * name; the join is the source in both cases.
 */
package t3.utils.al.validation.issues;

import t3.utils.dataset.Join;
import t3.utils.al.validation.Severity;
import t3.utils.al.validation.ValidationIssue;

public class DatasetNotFoundError extends ValidationIssue implements DatasetError {

	private final String datasetName;

	public DatasetNotFoundError(Join join, String datasetName) {
		super(join, Severity.ERROR, String.format("Unable to resolve dataset '%s' in context", datasetName));
		this.datasetName = datasetName;
	}

	@Override
	public String getDatasetName() {
		return this.datasetName;
	}
}
