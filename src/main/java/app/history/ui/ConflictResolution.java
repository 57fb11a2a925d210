/*
 * The ways a restore can handle documents whose _id already exists in the target collection, each
 * paired with the text shown to the user.
 */
package app.history.ui;

public enum ConflictResolution {
    OVERWRITE_EXISTING_DOCUMENTS("Overwrite existing documents"),
    SKIP_CONFLICTED_DOCUMENTS("Discard documents from Collection History"),
    ALWAYS_INSERT_AS_NEW_DOCUMENTS("Insert as new documents"),
    ABORT("Abort if _id already exists");

    private final String longDescription;

    ConflictResolution(String longDescription) {
        this.longDescription = longDescription;
    }

    public String toLongDescription() {
        return longDescription;
    }

    /**
     * Returning the long description lets widgets that render values through toString show the
     * user-facing text.
     */
    @Override
    public String toString() {
        return toLongDescription();
    }
}
