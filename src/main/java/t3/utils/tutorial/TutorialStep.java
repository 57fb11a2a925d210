package t3.utils.tutorial;

/**
 * One numbered step of a tutorial: a short title and its description (HTML markup allowed).
 */
public class TutorialStep {
    private final String title;
    private final String description;

    /**
     * Both values are stored as given: null is not checked, and the description is not escaped.
     */
    public TutorialStep(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
