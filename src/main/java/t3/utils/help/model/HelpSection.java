package t3.utils.help.model;

/**
 * The kinds of section a help document holds; the completion data stores each section's kind by
 * its {@code toString} form.
 */
public enum HelpSection {
    /**
     * Renaming a constant changes its toString form, so stored section kinds stop matching.
     */
    DESCRIPTION,
    EXAMPLE
}
