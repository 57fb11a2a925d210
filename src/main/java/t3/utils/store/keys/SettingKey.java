package t3.utils.store.keys;

/**
 * The settings whose value is a variant ("A", "B", ...) of a part of the user interface.
 */
public enum SettingKey {
    /**
     * The only constant; the variant values are strings, not members of this enum.
     */
    GlobalToolbar
}
