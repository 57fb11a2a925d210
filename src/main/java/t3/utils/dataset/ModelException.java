package t3.utils.dataset;

import java.util.ArrayList;
import java.util.List;

/**
 * A model that could not be read, with the reasons.
 */
public class ModelException extends Exception {

    private final List<String> errors;

    public ModelException(List<String> errors) {
        // The message lists one reason per line.
        super(String.join("\n", errors));
        // Copied, so later changes to the caller's list leave the kept errors unchanged.
        this.errors = new ArrayList<>(errors);
    }

    public List<String> getErrors() {
        return errors;
    }
}
