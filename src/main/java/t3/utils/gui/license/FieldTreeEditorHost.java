package t3.utils.gui.license;

import java.util.function.Consumer;

import t3.utils.gui.icons.IconKey;

/**
 * A notice's action button: its text, icon and what it does with the panel.
 */
final class FieldTreeEditorHost {

    final String description;
    final IconKey icon;
    final Consumer<LicenseNoticePanel> handler;

    /**
     * The handler gets the panel of the notice whose button was pressed.
     */
    FieldTreeEditorHost(String description, IconKey icon, Consumer<LicenseNoticePanel> handler) {
        this.description = description;
        this.icon = icon;
        this.handler = handler;
    }
}
