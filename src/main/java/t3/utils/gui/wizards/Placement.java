package t3.utils.gui.wizards;

/**
 * Where a wizard dialog opens over the main window: centred, or along its left or right edge.
 */
public enum Placement {
    CENTER,
    LEFT,
    RIGHT
}
