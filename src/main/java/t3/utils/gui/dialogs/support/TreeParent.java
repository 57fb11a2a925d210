package t3.utils.gui.dialogs.support;

import org.eclipse.swt.widgets.Shell;

import t3.utils.gui.dialogs.preferences.PreferencesDialog;
import t3.utils.gui.dialogs.preferences.model.PreferencePageId;

/**
 * Opens the settings that help with support issues.
 */
public final class TreeParent {

    private TreeParent() {
    }

    /**
     * The preferences, at the network proxy page.
     */
    public static void openProxySettings(Shell shell) {
        // The network page also holds the proxy and connectivity test.
        PreferencesDialog.open(shell, PreferencePageId.PROXY);
    }
}
