/*
 * Immutable record of one finding: the object it concerns, its severity and its message, which
 * toString returns as is. The protected constructor leaves creation to subclasses and this
 * package.
 */
package t3.utils.al.validation;

public class ValidationIssue {
	private final Object source;
	private final Severity severity;
	private final String message;

	public Object getSource() {
		return source;
	}

	public Severity getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return message;
	}

	protected ValidationIssue(Object source, Severity severity, String message) {
		this.source = source;
		this.severity = severity;
		this.message = message;
	}
}
