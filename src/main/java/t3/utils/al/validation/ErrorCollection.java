/*
 * Holds the ERROR-severity issues of a validation and answers queries over them by issue class or
 * by source object. The list is filtered once in the constructor and never changed afterwards, and
 * every query streams over it.
 */
package t3.utils.al.validation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ErrorCollection implements ErrorSet {
	private final List<ValidationIssue> errors;

	@SuppressWarnings("unchecked")
	ErrorCollection(List<ValidationIssue> errors) {
		// Warnings are dropped here, so a list holding only WARNING issues gives an empty
		// collection and hasErrors returns false.
		this.errors = errors.stream()
				.filter(x -> x.getSeverity() == Severity.ERROR)
				.collect(Collectors.toList());
	}

	@Override
	public List getErrors() {
		return new ArrayList(errors);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List filterByType(Class type) {
		return (List) errors.stream().filter(type::isInstance).collect(Collectors.toList());
	}

	@Override
	public List findBySource(Object source) {
		return (List) errors.stream().filter(x -> x.getSource().equals(source)).collect(Collectors.toList());
	}

	@Override
	public boolean isEmpty() {
		return errors.isEmpty();
	}

	@Override
	public boolean hasErrors() {
		return !isEmpty();
	}

	@Override
	public boolean isSourceAbsent(Object source) {
		return errors.stream().map(ValidationIssue::getSource).noneMatch(x -> x.equals(source));
	}

	@Override
	public boolean isSourcePresent(Object source) {
		return !isSourceAbsent(source);
	}
}
