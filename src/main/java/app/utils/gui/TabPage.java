package app.utils.gui;

/**
 * A page shown in a tab, on which the tab's actions (chosen from its menu or tool bar) are
 * applied.
 */
public interface TabPage {
}
