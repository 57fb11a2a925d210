/*
 * Adds lookups that first select issues by source object and then test the issue type. The source
 * an issue carries decides which method finds it: JoinConditionError is recorded against a Join
 * and JoinColumnError against a JoinCondition, so the two join methods see different issues.
 */
package t3.utils.al.validation;

import java.util.List;

import t3.utils.dataset.Dataset;
import t3.utils.dataset.Join;
import t3.utils.dataset.JoinCondition;
import t3.utils.al.validation.issues.DataReadError;
import t3.utils.al.validation.issues.DatasetError;
import t3.utils.al.validation.issues.JoinFailure;

public class ValidationResult extends ErrorCollection {
	public ValidationResult(List<ValidationIssue> errors) {
		super(errors);
	}

	public boolean hasDatasetErrorFor(Object source, String datasetName) {
		return findBySource(source).stream()
				.filter(x -> x instanceof DatasetError)
				.anyMatch(x -> ((DatasetError)x).getDatasetName().equals(datasetName));
	}

	public boolean hasDatasetErrors(Object source) {
		return findBySource(source).stream().anyMatch(x -> x instanceof DatasetError);
	}

	public boolean hasTableErrors(Dataset dataset) {
		// DataReadError uses the TableDataset or Query itself as its source, so the dataset passed
		// here must equal that object.
		return findBySource(dataset).stream().anyMatch(x -> x instanceof DataReadError);
	}

	public boolean hasJoinErrorsForDataset(Join join) {
		return findBySource(join).stream().anyMatch(x -> x instanceof JoinFailure);
	}

	public boolean hasJoinErrorsForColumn(JoinCondition condition) {
		return findBySource(condition).stream().anyMatch(x -> x instanceof JoinFailure);
	}
}
