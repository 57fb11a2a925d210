package t3.utils.store;

import java.util.List;

/**
 * The names of the settings that the preference pages edit, which "reset preferences" sets back
 * to their defaults. Settings that describe the installation (versions, ids, licence, consent)
 * are not among them.
 */
public final class PreferenceKeys {

    /**
     * List.of makes the list immutable, so the getter can hand out this same instance, and callers
     * that try to change it get UnsupportedOperationException. A setting missing from this list is
     * not set back by reset, so a key added to a preference page belongs here too.
     */
    private static final List<String> PREFERENCES = List.of(
            "historyEnabled", "collectionHistoryEnabled", "purgeByAgeEnabled", "purgeAgeLimit",
            "purgeBySizeEnabled", "purgeSizeLimit", "recordUpdate", "recordDeletion",
            "updateNotificationEnabled", "autoScanEnabled", "autoRefreshEnabled", "limitResultTabs",
            "maxResultTabs", "showCollectionInTitle", "showDbInCollectionTabs",
            "showConnectionManagerAtStartup", "quickstartEnabled", "sessionRestoreEnabled", "restoreTabs",
            "retainResults", "skipCloseConfirm", "autoExitDisabled", "toolbarShowLabels", "toolbarIconSize",
            "autoCompleteEnabled", "autoSuggestEnabled", "autoProposalsEnabled", "shellTimeout", "shellPath",
            "shellOptions", "historySize", "pageSize", "documentPageSize", "documentLimit", "recentListSize",
            "tabWidth", "printWidth", "indentWidth", "indentSize", "maxFormatWidth", "connectionTimeout",
            "durationMillis", "timeZone", "viewType", "idType", "uuidEncoding", "dumpFormat", "theme",
            "retainPreviousResultTabs", "autoActivationStatus", "showRawShellOutput", "rawShellOutputLimit",
            "pinResultTabsByDefault", "enableQueryAssistByDefault");

    private PreferenceKeys() {
    }

    public static List<String> getPreferencesList() {
        return PREFERENCES;
    }
}
