package app.utils.docsview;

/**
 * How a field update from the documents view applies: to the chosen field only, or to the same
 * field in every selected document.
 */
public enum FieldUpdateMode {
    /**
     * ALL_SELECTED writes the same field path in each selected document.
     */
    SINGLE, ALL_SELECTED
}
