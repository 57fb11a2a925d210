package app.utils.connman;

/**
 * The settings panel whose check buttons save their choice at once ({@link ToggleSettingListener}).
 */
class SettingsPanel {
}
