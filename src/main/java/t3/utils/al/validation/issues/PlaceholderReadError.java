/*
 * Issue for a placeholder dataset met during the walk; placeholders cannot be read, so they stay
 * out of the context. The placeholder is both source and named dataset.
 */
package t3.utils.al.validation.issues;

import t3.utils.dataset.Placeholder;
import t3.utils.al.validation.Severity;
import t3.utils.al.validation.ValidationIssue;

public class PlaceholderReadError extends ValidationIssue implements DatasetError {
	private final String datasetName;

	public PlaceholderReadError(Placeholder placeholder) {
		super(placeholder, Severity.ERROR,
				String.format("Unable to read data from a dataset placeholder '%s'", placeholder.getName()));
		datasetName = placeholder.getName();
	}

	@Override
	public String getDatasetName() {
		return this.datasetName;
	}
}
