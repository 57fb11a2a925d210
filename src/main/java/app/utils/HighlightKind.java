package app.utils;

/**
 * Which part of a search result's row is highlighted: the matches in its keys or in its values.
 */
public enum HighlightKind {
    KEY,
    VALUE
}
