/*
 * Checks a JOIN's ON condition and gathers the fields it involves. The condition is walked as a
 * visitor: identifiers and field-to-field comparisons add their fields to joinColumns, while
 * literals and any operator other than $eq are refused. Only a CROSS join may omit ON.
 */
package t3.utils.sqlmongo;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.NotImplementedException;

public class JoinClause extends ClauseBase {
	/**
	 * Holds fields from the condition plus those the join collects itself; duplicates collapse in
	 * the set.
	 */
	private Set joinColumns = new HashSet();
	
	@Override
	protected String getJoinKeyword() {
		return "JOIN";
	}

	public JoinClause(QueryModel model) {
		super(model);
	}
	
	public void addJoin(FromCollection join) {
		Operation op = join.getCondition();
		if (op == null) {
			if (join.getJoinType() == JoinType.CROSS)
				;// nothing to do
			else
				throw new IllegalArgumentException(join.getJoinType()+" JOIN requires an ON expression");
		} else {
			op.accept(this);
		}
		
		// Runs for every join, including a CROSS join without a condition.
		join.collectFields(joinColumns);
	}
	
	@Override
	void addExpression(Literal expression) {
		rejectUnsupported();
	}

	@Override
	void addIdentifier(Identifier expression) {
		joinColumns.add(expression);
	}
	
	@Override
	void addValue(OperatorKey operation, Expression op) {
		// A comparison reaching here is accepted only with $eq; any other operator throws.
		if (!operation.getOperator().equals("$eq"))
			rejectUnsupported();
	}
	
	@Override
	void addBinary(FieldKey operation, Expression op) {
		joinColumns.add(operation.getIdentifier());
	}
	
	private void rejectUnsupported() {
		throw new NotImplementedException(getJoinKeyword()+" clause currently supports only a single field comparison, e.g. ON t1.a = t2.b");
	}
}
