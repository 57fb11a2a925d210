/*
 * Pairs a key matcher with a condition on the target and an action; the table runs the action of
 * the first binding whose matcher and condition both accept a key press.
 */
package t3.utils.shortcut;

import java.util.function.Predicate;

import org.apache.commons.lang3.Validate;

public class ShortcutBinding {
	final KeyMatcher matcher;
	private final Predicate condition;
	final BooleanAction action;
	final ShortcutTable table;

	ShortcutBinding(ShortcutTable table, KeyMatcher matcher, Predicate condition, BooleanAction action) {
		this.table = table;
		Validate.notNull(condition);
		Validate.notNull(action);
		this.matcher = matcher;
		this.condition = condition;
		this.action = action;
	}

	final boolean isApplicable(Object target) {
		return condition.test(target);
	}
}
