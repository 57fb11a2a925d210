package app.eldanex.gui;

/**
 * What the link of a {@link SourceChooser} does, with the text it shows.
 */
public enum ChangeSourceAction {
    SELECT_SOURCE("Select source"),
    CHANGE_SOURCE("Change source"),
    CHANGE_MERGE_SOURCE("Change or merge source"),
    SELECT_TARGET("Select target"),
    CHANGE_TARGET("Change target");

    /**
     * The text the link shows for this action.
     */
    private final String text;

    ChangeSourceAction(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
