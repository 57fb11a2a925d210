package app.utils.sqlexport;

/**
 * Immutable pair of a short title and a longer explanation for one validation problem.
 */
public class ValidationMessage {
    public final String title;
    public final String description;

    public ValidationMessage(String title, String description) {
        this.title = title;
        this.description = description;
    }
}
