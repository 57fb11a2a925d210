/*
 * Issue for a join condition whose key columns cannot be matched; its source is the condition, so
 * hasJoinErrorsForColumn finds it.
 */
package t3.utils.al.validation.issues;

import t3.utils.dataset.Join;
import t3.utils.dataset.JoinCondition;
import t3.utils.al.validation.Severity;
import t3.utils.al.validation.ValidationIssue;

public class JoinColumnError extends ValidationIssue implements JoinFailure {
	String targetName;

	public JoinColumnError(Join join, JoinCondition condition) {
		super(condition, Severity.ERROR,
				String.format("Unable to resolve join conditions for '%s' and '%s'",
						join.getDataset().getName(),
						condition.getReferencedDataset().getName()));

		// The join target is the condition's referenced dataset, also the second name in the
		// message.
		this.targetName = condition.getReferencedDataset().getName();
	}

	@Override
	public String getJoinTarget() {
		return this.targetName;
	}
}
