/*
 * Marks issues tied to a named dataset, which ValidationResult uses to find them by name.
 */
package t3.utils.al.validation.issues;

public interface DatasetError {
	String getDatasetName();
}
