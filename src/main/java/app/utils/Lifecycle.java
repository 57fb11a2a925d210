package app.utils;

/**
 * Marker for types whose instances live as long as the program does (singletons, constants and
 * install helpers); it declares no members.
 */
public interface Lifecycle {
}
