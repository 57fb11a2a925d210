package t3.utils.gui.dialogs.support;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.settings.SettingsOpener;
import t3.utils.gui.dialogs.settings.pages.SettingsPage;

/**
 * Opens the settings that help with support issues.
 */
public final class TreeParent {

    private TreeParent() {
    }

    /**
     * The settings, at the network proxy page.
     */
    public static void openProxySettings(Shell shell) {
        SettingsOpener.open(shell, SettingsPage.PROXY);
    }
}
