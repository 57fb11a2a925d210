/*
 * Issue for a join whose own keys cannot be matched between its alias and its dataset; the join is
 * the source and the joined dataset's name is the target.
 */
package t3.utils.al.validation.issues;

import t3.utils.dataset.Join;
import t3.utils.al.validation.Severity;
import t3.utils.al.validation.ValidationIssue;

public class JoinConditionError extends ValidationIssue implements JoinFailure {
	String targetName;

	public JoinConditionError(Join join) {
		super(join, Severity.ERROR,
				String.format("Unable to resolve join conditions for '%s' and '%s'",
						join.getAlias(),
						join.getDataset().getName()));

		this.targetName = join.getDataset().getName();
	}

	@Override
	public String getJoinTarget() {
		return this.targetName;
	}
}
