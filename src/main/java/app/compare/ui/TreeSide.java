package app.compare.ui;

/**
 * Which tree of the compare editor an event comes from.
 */
enum TreeSide {
    /**
     * This is the only value, so every tree event carries this side.
     */
    SourceTree
}
