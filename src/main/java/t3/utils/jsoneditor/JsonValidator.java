package t3.utils.jsoneditor;

public interface JsonValidator {

	/**
	 * Malformed input may be reported by throwing, rather than by returning false.
	 */
	boolean validateJson(String json, boolean strict) throws InvalidJsonException;

	/** Returns the normalized form of the given source, or throws when it is not valid. */
	String normalize(String source) throws InvalidJsonException;
}
