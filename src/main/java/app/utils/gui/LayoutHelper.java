package app.utils.gui;

/**
 * Held by the SSH credential forms, which lay their rows out in a two-column grid.
 */
public class LayoutHelper {
}
