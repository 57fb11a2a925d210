package t3.utils.gui.dialogs.preferences;

/**
 * Why the settings of a preference page cannot be stored: the page's title, the message for the
 * user, and what brings the user to the field in question.
 */
public class ValidationResult {

    public final String title;

    public final String description;

    /**
     * May be null; focus() then does nothing.
     */
    private final Runnable focus;

    public ValidationResult(String title, String description, Runnable focus) {
        this.title = title;
        this.description = description;
        this.focus = focus;
    }

    /**
     * Moves the focus to the field that needs fixing.
     */
    public void focus() {
        if (focus != null) {
            focus.run();
        }
    }
}
