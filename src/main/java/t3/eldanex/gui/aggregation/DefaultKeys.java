package t3.eldanex.gui.aggregation;

/**
 * Fixed entries of the stage editor: the name of an unnamed value, the empty operator and the
 * "custom operator" entry at the end of the operator list.
 */
enum DefaultKeys {
    DEFAULT("default"),
    EMPTY(""),
    CUSTOM("Custom operator...");

    private final String text;

    DefaultKeys(String text) {
        this.text = text;
    }

    /**
     * Gives the shown text; the stage editor adds CUSTOM to its operator list by this text.
     */
    @Override
    public String toString() {
        return text;
    }
}
