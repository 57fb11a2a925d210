/*
 * Each validate call walks the model with a fresh ValidationRun, which reads the metadata field
 * directly, and wraps the issues found in a ValidationResult.
 */
package t3.utils.al.validation;

import com.mongodb.lang.Nullable;

import t3.utils.dataset.MetadataProvider;
import t3.utils.dataset.Model;

public class Validator {
	final MetadataProvider metadata;

	public Validator(@Nullable MetadataProvider metadata)
	{
		this.metadata = metadata;
	}

	public ValidationResult validate(Model model) {
		ValidationRun run = new ValidationRun(this, model);
		return new ValidationResult(run.collect());
	}
}
