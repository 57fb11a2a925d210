package app.utils;

/**
 * What a save-before-close question is about and how the user answered it: the number of tabs
 * being closed, the texts to show, and whether the user cancelled or chose to discard all changes.
 */
public class SaveRequest {

    /** The number of tabs being closed. */
    public int tabCount = 1;

    /** Whether more than one tab is being closed. */
    public boolean multipleTabs;

    /** Whether more than one editor with changes is being closed. */
    public boolean closingMany;

    /** The title of the question, or null for the default one. */
    public String title;

    /** The label of the close button, or null for the default one. */
    public String closeLabel;

    /** Set when the user cancelled the close. */
    public boolean cancelled;

    /** Set when the user chose to discard the changes of every tab. */
    public boolean discardAll;
}
