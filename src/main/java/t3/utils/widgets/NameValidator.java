package t3.utils.widgets;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * Checks names given to MongoDB objects (databases, stored functions): not blank, under 64 bytes,
 * and free of the characters MongoDB rejects in database names.
 */
public class NameValidator implements IInputValidator {

    /** Characters not allowed in names. */
    static final String FORBIDDEN = "/\\. \"$*<>:|?";
    /**
     * A limit of 63 gives the "shorter than 64 bytes" rule, counted in UTF-8. For example, 32
     * two-byte characters make 64 bytes and are rejected.
     */
    static final int MAX_BYTES = 63;

    /** Every reason the name is invalid; empty when it is valid. */
    public static List<String> validateName(String name) {
        List<String> errors = new ArrayList<>();
        // A blank name stops here, so the other checks do not run.
        if (name == null || name.trim().isEmpty()) {
            errors.add("The name must not be empty.");
            return errors;
        }
        if (name.getBytes(StandardCharsets.UTF_8).length > MAX_BYTES) {
            errors.add("The name must be shorter than " + (MAX_BYTES + 1) + " bytes.");
        }
        for (char c : name.toCharArray()) {
            // The NUL character is refused too, although it is not listed in FORBIDDEN. At most
            // one character error is added.
            if (FORBIDDEN.indexOf(c) >= 0 || c == '\0') {
                errors.add("The name must not contain any of: " + FORBIDDEN + " (or a space).");
                break;
            }
        }
        return errors;
    }

    /** The first reason the name is invalid, or null when it is valid. */
    @Override
    public String isValid(String name) {
        List<String> errors = validateName(name);
        // The length error comes before the character error, so it wins when both apply.
        return errors.isEmpty() ? null : errors.get(0);
    }
}
