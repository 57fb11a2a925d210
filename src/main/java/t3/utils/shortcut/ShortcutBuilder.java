package t3.utils.shortcut;

import java.util.function.Predicate;
import java.util.function.Supplier;

public class ShortcutBuilder {
	private final KeyMatcher matcher;
	private Predicate condition;
	final ShortcutTable table;

	ShortcutBuilder(ShortcutTable table, KeyMatcher matcher) {
		this.table = table;
		// With no condition set, the binding always applies.
		this.condition = o -> true;
		this.matcher = matcher;
	}

	/**
	 * Request that the given action must only be handled when `predicate` evaluates to true
	 */
	public ShortcutBuilder onlyWhen(Supplier predicate) {
		// The target is ignored. Each call replaces any condition set earlier, so conditions do
		// not combine.
		return withCondition(o -> (boolean) predicate.get());
	}

	/**
	 * Request that the given action must only be handled when `condition` evaluates to true
	 */
	public ShortcutBuilder withCondition(Predicate condition) {
		this.condition = condition;
		return this;
	}

	/**
	 * Register code to execute this command. This is usually the last call in the builder method chain.
	 * The key event is always consumed.
	 */
	public ShortcutBinding bindRunnable(Runnable runnable) {
		// The table is mutated here. Bindings created but not bound through these methods never
		// take effect.
		ShortcutBinding binding = new ShortcutBinding(table, matcher, condition, () -> {
			runnable.run();
			return true;
		});
		table.bindings.add(binding);
		return binding;
	}

	public ShortcutBinding bindAction(BooleanAction action) {
		ShortcutBinding binding = new ShortcutBinding(table, matcher, condition, action);
		table.bindings.add(binding);
		return binding;
	}

	/** The same as withCondition, under the names the screens use. */
	public <T> ShortcutBuilder when(Predicate<T> condition) {
		return withCondition(condition);
	}

	public <T> ShortcutBuilder enabledWhen(Predicate<T> condition) {
		return withCondition(condition);
	}

	public ShortcutBuilder enabledWhen(Supplier<Boolean> predicate) {
		return onlyWhen(predicate);
	}

	/** The same as onlyWhen. */
	public ShortcutBuilder onlyIf(Supplier<Boolean> predicate) {
		return onlyWhen(predicate);
	}

	/** The same as bindRunnable, under the names the screens use. */
	public ShortcutBinding run(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding to(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding then(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding action(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding handle(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding setAction(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding setHandler(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding onAction(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding onTrigger(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding onPress(Runnable runnable) {
		return bindRunnable(runnable);
	}

	public ShortcutBinding withAction(Runnable runnable) {
		return bindRunnable(runnable);
	}
}
