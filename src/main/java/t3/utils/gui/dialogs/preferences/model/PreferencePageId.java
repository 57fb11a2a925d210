package t3.utils.gui.dialogs.preferences.model;

import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;

import t3.eldanex.gui.ssh.SshCredentialTab;
import t3.eldanex.gui.ssh.store.CredentialService;
import t3.eldanex.gui.ssh.store.SshCredentials;
import t3.utils.gui.dialogs.preferences.PreferencePanel;
import t3.utils.gui.proxy.CollectionHistoryPanel;
import t3.utils.gui.proxy.DisplayInformationPage;
import t3.utils.gui.proxy.AppearancePage;
import t3.utils.gui.proxy.IntelliShellTabsPage;
import t3.utils.gui.proxy.NotificationPreferences;
import t3.utils.gui.proxy.ProxySettingsPage;
import t3.utils.gui.proxy.ShortcutsPage;
import t3.utils.gui.proxy.UuidEncodingPage;

/**
 * The pages of the preferences dialog that other parts of the application open it at, with the
 * title the dialog lists them under.
 */
public enum PreferencePageId {
    COLLECTION_HISTORY("Collection History", CollectionHistoryPanel::new),
    PROXY("Network", ProxySettingsPage::new),
    INTELLISHELL("IntelliShell", IntelliShellTabsPage::new),
    UUID_ENCODING("UUID Encoding", UuidEncodingPage::new),
    APPEARANCE("Appearance and Fonts", AppearancePage::new),
    NOTIFICATIONS("Notifications", NotificationPreferences::new),
    SHORTCUTS("Shortcuts", ShortcutsPage::new),
    DISPLAY_INFORMATION("Display Information", DisplayInformationPage::new),
    /**
     * The SSH profiles and the connections they are assigned to; listed only when the store was
     * opened at start (the licence's SSH credential management feature).
     */
    SSH_PROFILES("SSH Profiles",
            parent -> new SshCredentialTab(parent, (CredentialService) SshCredentials.getInstance().orElseThrow())) {
        @Override
        public boolean hasPage() {
            return SshCredentials.getInstance().isPresent();
        }
    },
    /**
     * The paths of the MongoDB tools; it has no page of its own, so the dialog opens at its first
     * page.
     */
    MONGODB_TOOLS("MongoDB Tools", null),
    /** The user's profile and licence; no page of its own, so the dialog opens at its first page. */
    PROFILE_AND_LICENSE("Profile and License", null),
    /** The AI helper's settings; no page of its own, so the dialog opens at its first page. */
    AIHELPER("AI Helper", null);

    private final String title;
    private final Function<Composite, PreferencePanel> factory;

    PreferencePageId(String title, Function<Composite, PreferencePanel> factory) {
        this.title = title;
        this.factory = factory;
    }

    public String getTitle() {
        return title;
    }

    public boolean hasPage() {
        return factory != null;
    }

    /**
     * Makes the page in the given parent.
     */
    public PreferencePanel createPage(Composite parent) {
        return factory.apply(parent);
    }
}
