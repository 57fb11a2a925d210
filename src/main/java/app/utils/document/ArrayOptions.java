package app.utils.document;

/**
 * The array-matching options: how arrays are matched and whether wildcard path segments are
 * ignored.
 */
public interface ArrayOptions {

    ArrayStrategy getArrayStrategy();

    boolean isIgnoreWildcards();
}
