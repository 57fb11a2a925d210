package t3.eldanex.mongodb.querybuilder.gui;

/**
 * A text input of the query builder that a double-click clears.
 */
public interface ClearableText {

    void setText(String text);
}
