/*
 * Holds one ShortcutTable shared by the whole program, created when the enum is first loaded.
 */
package t3.utils.shortcut;

public enum ShortcutTableHolder {
    INSTANCE(new ShortcutTable());

    private final ShortcutTable shortcutTable;

    ShortcutTableHolder(ShortcutTable shortcutTable) {
        this.shortcutTable = shortcutTable;
    }

    public ShortcutTable getShortcutTable() {
        return shortcutTable;
    }
}
