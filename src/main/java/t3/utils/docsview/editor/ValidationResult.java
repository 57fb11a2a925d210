/*
 * Pairs a parsed value with an error message. ValidatingCellEditor treats a non-null message as
 * invalid input and a null value as "keep original".
 */
package t3.utils.docsview.editor;

public class ValidationResult {
	Object value;
	String errorMessage;
	
	public ValidationResult(Object value, String errorMessage) {
		super();
		this.value = value;
		this.errorMessage = errorMessage;
	}

	public Object getValue() {
		return value;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	
}
