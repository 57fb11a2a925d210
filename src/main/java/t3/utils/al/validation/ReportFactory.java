/*
 * Produces a ValidationResult for a model; EMPTY ignores the model and always returns a result
 * with no issues.
 */
package t3.utils.al.validation;

import java.util.ArrayList;

import t3.utils.dataset.Model;

@FunctionalInterface
public interface ReportFactory {
	ReportFactory EMPTY = (model) -> new ValidationResult(new ArrayList<ValidationIssue>());

	ValidationResult get(Model model);
}
