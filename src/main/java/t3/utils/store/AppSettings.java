package t3.utils.store;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import com.google.common.base.Strings;
import org.pmw.tinylog.Logger;

import app.utils.AppInfo;
import app.utils.AppPaths;
import t3.eldanex.gui.banner.BannerType;
import t3.utils.ad.types.IdType;
import t3.utils.ai.MasterKeyStore;
import t3.utils.ai.secret.EncryptedSecret;
import t3.utils.ai.secret.PasswordTransformer;
import t3.utils.connman.settings.AiProvider;
import t3.utils.connman.settings.AzureSettings;
import t3.utils.connman.settings.EncryptedPassword;
import t3.utils.connman.settings.TemperaturePreset;
import t3.utils.connman.version.AppVersion;
import t3.utils.executable.ToolDefinition;
import t3.utils.executable.ToolFactory;
import t3.utils.executable.ToolVersion;
import t3.utils.export.DumpFormat;
import t3.utils.gui.account.AccountDetails;
import t3.utils.gui.colorscheme.ColorScheme;
import t3.utils.proxy.ProxyAuthSettings;
import t3.utils.proxy.ProxyConfiguration;
import t3.utils.proxy.ProxyType;
import t3.utils.security.EncryptionAlgorithm;
import t3.utils.gui.eula.EulaHash;
import t3.utils.keystore.KeyStoreType;
import t3.utils.shell.ShellConfig;
import t3.utils.shell.ShellResolver;
import t3.utils.shell.ShellVersion;
import t3.utils.store.keys.SettingKey;

/**
 * The user's settings. Each setting is a value under its name in one map; a new instance holds
 * the defaults. {@link #save()} writes the map to the settings file in the user's folder
 * ({@value #SETTINGS_FILE}) and tells the listeners which settings changed; the instance that
 * {@link #getInstance()} returns is read from that file when first used.
 */
public class AppSettings {

    /** The settings file, in the application's folder in the user's home folder. */
    public static final String SETTINGS_FILE = "app-settings.zip";

    private static AppSettings instance;
    private static final AppSettings DEFAULTS = new AppSettings();
    private static final UUID SESSION_ID = UUID.randomUUID();

    private final Map<String, Object> values = new LinkedHashMap<>();
    private Map<String, Object> savedValues = new HashMap<>();
    private final List<PropertiesSavedListener> savedListeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<Set<String>>> changeListeners = new CopyOnWriteArrayList<>();
    private final Path file;

    public AppSettings() {
        this(null);
    }

    private AppSettings(Path file) {
        this.file = file;
        putDefaults();
        savedValues = snapshot(values);
    }

    /**
     * The user's settings, read from the settings file on first use.
     */
    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = load(AppPaths.resolve(SETTINGS_FILE));
        }
        return instance;
    }

    public static AppSettings instance() {
        return getInstance();
    }

    /**
     * The settings that choose the kind of _id given to new documents (see getIdType).
     */
    public static AppSettings getIdScheme() {
        return getInstance();
    }

    /**
     * The default settings, which are never saved.
     */
    public static AppSettings getDefault() {
        return DEFAULTS;
    }

    /**
     * The settings stored in the file, over the defaults; only the defaults when the file is
     * missing or unreadable.
     */
    static AppSettings load(Path file) {
        AppSettings settings = new AppSettings(file);
        if (file != null && Files.exists(file)) {
            try {
                settings.values.putAll(PropertyZipFiles.readZip(file));
            } catch (IOException | RuntimeException e) {
                Logger.error(e, "Cannot read the settings file {}", file);
            }
        }
        if (settings.values.get("firstInstalledVersion") == null) {
            settings.values.put("firstInstalledVersion", AppInfo.getAppVersion());
        }
        settings.savedValues = snapshot(settings.values);
        return settings;
    }

    private void putDefaults() {
        values.put("version", 1);
        values.put("historyEnabled", false);
        values.put("wasHistoryEnabled", false);
        values.put("collectionHistoryEnabled", false);
        values.put("defaultSetting", false);
        values.put("visibleSetting", true);
        values.put("showIncluded", true);
        values.put("purgeByAgeEnabled", false);
        values.put("purgeAgeLimit", "30d");
        values.put("purgeBySizeEnabled", false);
        values.put("purgeSizeLimit", "1GB");
        values.put("collectionHistoryCleanupEnabled", false);
        values.put("collectionHistoryWarningDisabled", false);
        values.put("recordUpdate", true);
        values.put("recordDeletion", true);
        values.put("updateNotificationEnabled", true);
        values.put("autoScanEnabled", true);
        values.put("autoRefreshEnabled", false);
        values.put("autoDownloadEnabled", false);
        values.put("limitResultTabs", true);
        values.put("maxResultTabs", 10);
        values.put("limitEnabled", true);
        values.put("showCollectionInTitle", true);
        values.put("showDbInCollectionTabs", true);
        values.put("showConnectionManagerAtStartup", true);
        values.put("quickstartEnabled", true);
        values.put("openQuickstart", true);
        values.put("sessionRestoreEnabled", true);
        values.put("restoreTabs", true);
        values.put("retainResults", false);
        values.put("skipCloseConfirm", false);
        values.put("autoExitDisabled", false);
        values.put("tourEnabled", true);
        values.put("tourEnabled2", true);
        values.put("aggregationTutorialHidden", false);
        values.put("dataMaskingTutorialHidden", false);
        values.put("migrationFromSqlTutorialHidden", false);
        values.put("migrationToSqlTutorialHidden", false);
        values.put("reschemaTutorialHidden", false);
        values.put("showWhatsNew", true);
        values.put("showWhatsNewAfterUpdate", true);
        values.put("welcomeDismissed", false);
        values.put("connectionsImported", false);
        values.put("panelVisible", true);
        values.put("selected", false);
        values.put("showQuery", true);
        values.put("toolbarShowLabels", true);
        values.put("toolbarIconSize", 24);
        values.put("proxyEnabled", false);
        values.put("networkProxyEnabled", true);
        values.put("useDifferentProxyConfigForLicenseManager", false);
        values.put("proxyType", ProxyType.NONE);
        values.put("proxyHost", "");
        values.put("proxyPort", 0);
        values.put("ssoEnabled", false);
        values.put("ssoDomain", "");
        values.put("eldeRexEnabled", true);
        values.put("aiHelperEnabled", false);
        values.put("aiHelperModel", AiProvider.OPENAI);
        values.put("aiHelperTemperature", TemperaturePreset.getDefault());
        values.put("autoCompleteEnabled", true);
        values.put("autoProposalsEnabled", true);
        values.put("retainPreviousResultTabs", false);
        values.put("autoActivationStatus", true);
        values.put("showRawShellOutput", false);
        values.put("rawShellOutputLimit", 1000);
        values.put("pinResultTabsByDefault", false);
        values.put("enableQueryAssistByDefault", true);
        values.put("autoSuggestEnabled", true);
        values.put("shellTimeout", 30);
        values.put("shellPath", "");
        values.put("shellOptions", "");
        values.put("historySize", 100);
        values.put("pageSize", 50);
        values.put("documentPageSize", 50);
        values.put("documentLimit", 50);
        values.put("limit", 1000);
        values.put("batchSize", 1000);
        values.put("recentListSize", 10);
        values.put("tabWidth", 40);
        values.put("printWidth", 80);
        values.put("indentWidth", 2);
        values.put("indentSize", 2);
        values.put("maxFormatWidth", 120);
        values.put("connectionTimeout", 10000);
        values.put("durationMillis", 5000L);
        values.put("lastCaretOffset", 0);
        values.put("sortDirection", 0);
        values.put("timeZone", "");
        values.put("viewType", ViewType.TREE_VIEW);
        values.put("valueDisplayMode", app.utils.docsview.ValueDisplayMode.COMPACT);
        values.put("theme", ThemeSetting.NATIVE);
        values.put("idType", IdType.OBJECT_ID);
        values.put("uuidEncoding", IdFormat.RAW);
        values.put("encryptionAlgorithm", EncryptionAlgorithm.AES_GCM);
        values.put("dumpFormat", DumpFormat.JSON_MONGOSH);
        values.put("toolVersion", ToolVersion.DEFAULT);
        values.put("shellVersion", ShellVersion.DEFAULT);
        values.put("dismissedBanners", new HashMap<BannerType, AppVersion>());
        values.put("setupId", UUID.randomUUID().toString());
    }

    // ---- persistence

    /**
     * Writes the settings to the settings file and tells the listeners which settings changed
     * since the last save. The default settings and copies are not written.
     */
    public synchronized void save() {
        if (file != null) {
            try {
                PropertyZipFiles.writeZip(this, file);
            } catch (IOException e) {
                Logger.error(e, "Cannot write the settings file {}", file);
            }
        }
        List<String> changed = new ArrayList<>();
        Set<String> keys = new LinkedHashSet<>(values.keySet());
        keys.addAll(savedValues.keySet());
        for (String key : keys) {
            if (!Objects.equals(values.get(key), savedValues.get(key))) {
                changed.add(key);
            }
        }
        savedValues = snapshot(values);
        if (!changed.isEmpty()) {
            Set<String> changedSet = Collections.unmodifiableSet(new LinkedHashSet<>(changed));
            changeListeners.forEach(l -> l.accept(changedSet));
            savedListeners.forEach(l -> l.onPropertiesSaved(Collections.unmodifiableList(changed)));
        }
    }

    /**
     * A copy of the values in which maps are copied too, so that later changes inside them show
     * as changes.
     */
    private static Map<String, Object> snapshot(Map<String, Object> values) {
        Map<String, Object> copy = new HashMap<>();
        values.forEach((k, v) -> copy.put(k, v instanceof Map ? new HashMap<>((Map<?, ?>) v) : v));
        return copy;
    }

    /**
     * A copy of the settings that is changed and read without touching these; it is never saved
     * to the file.
     */
    public synchronized AppSettings copy() {
        AppSettings copy = new AppSettings();
        copy.values.clear();
        copy.values.putAll(values);
        return copy;
    }

    public synchronized Map toMap() {
        return new LinkedHashMap<>(values);
    }

    /**
     * Replaces every setting with the values of the map.
     */
    public synchronized void loadFromMap(Map map) {
        values.clear();
        putDefaults();
        map.forEach((k, v) -> values.put(String.valueOf(k), v));
    }

    /**
     * Saves the settings.
     */
    public void store() {
        save();
    }

    public void addListener(PropertiesSavedListener listener) {
        addPropertiesSavedListener(listener);
    }

    public void removeListener(PropertiesSavedListener listener) {
        removePropertiesSavedListener(listener);
    }

    public void addPropertiesSavedListener(PropertiesSavedListener listener) {
        savedListeners.add(listener);
    }

    public void removePropertiesSavedListener(PropertiesSavedListener listener) {
        savedListeners.remove(listener);
    }

    /**
     * Adds a listener told, after each save, the names of the settings that changed.
     */
    public void addChangeListener(Consumer<Set<String>> listener) {
        changeListeners.add(listener);
    }

    public void removeChangeListener(Consumer<Set<String>> listener) {
        changeListeners.remove(listener);
    }

    // ---- typed access

    private synchronized Object value(String key) {
        return values.get(key);
    }

    private synchronized void set(String key, Object value) {
        values.put(key, value);
    }

    private boolean bool(String key) {
        Object v = value(key);
        return v instanceof Boolean ? (Boolean) v : Boolean.parseBoolean(String.valueOf(v));
    }

    private int integer(String key) {
        Object v = value(key);
        if (v instanceof Number) {
            return ((Number) v).intValue();
        }
        try {
            return Integer.parseInt(String.valueOf(v));
        } catch (NumberFormatException e) {
            return ((Number) DEFAULTS.value(key)).intValue();
        }
    }

    private String string(String key) {
        Object v = value(key);
        return v == null ? null : v.toString();
    }

    @SuppressWarnings("unchecked")
    private <T> T typed(String key, Class<T> type) {
        Object v = value(key);
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v != null && type.isEnum()) {
            for (T constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(v.toString())) {
                    return constant;
                }
            }
        }
        Object d = DEFAULTS == null || DEFAULTS == this ? null : DEFAULTS.value(key);
        return type.isInstance(d) ? (T) d : null;
    }

    private AppVersion version(String key) {
        Object v = value(key);
        if (v instanceof AppVersion) {
            return (AppVersion) v;
        }
        if (v != null) {
            try {
                return AppVersion.fromString(v.toString());
            } catch (IllegalArgumentException e) {
                Logger.warn("Unreadable version in setting {}: {}", key, v);
            }
        }
        return null;
    }

    /**
     * The store under the given name inside the settings, created when first asked for.
     */
    private synchronized StoreBase subStore(String key) {
        Object v = values.get(key);
        if (v instanceof Map) {
            return StoreBase.fromMap((Map) v);
        }
        Map<String, String> map = new HashMap<>();
        values.put(key, map);
        return StoreBase.fromMap(map);
    }

    public boolean isNullOrEmpty(String value) {
        return Strings.isNullOrEmpty(value);
    }

    // ---- stores of small values

    public StoreBase getPreferences() {
        return subStore("preferences");
    }

    public StoreBase getPrefs() {
        return getPreferences();
    }

    public StoreBase getUsageCounters() {
        return subStore("usageCounters");
    }

    public StoreBase getUiState() {
        return subStore("uiState");
    }

    public StoreBase getLayoutStore() {
        return subStore("layout");
    }

    /**
     * The A/B variant of a setting key: "A" unless another was stored.
     */
    public String get(SettingKey key) {
        return getVariant(t3.utils.ad.types.ExperimentGroup.valueOf(key.name()));
    }

    /**
     * The group ("A", "B") of the experiment that this installation is in: drawn once and kept;
     * installations first made before the experiment began stay in its default group.
     */
    public synchronized String getVariant(t3.utils.ad.types.ExperimentGroup group) {
        String value = getPreferences().get(group.getPropertyString());
        if (Strings.isNullOrEmpty(value)) {
            value = getFirstInstalledVersion().isLowerThan(group.getVersionIntroduced()) ? group.getDefaultGroup()
                    : (String) group.getGroupSupplier().get();
            getPreferences().put(group.getPropertyString(), value);
        }
        return value;
    }

    // ---- identity

    public UUID getSessionId() {
        return SESSION_ID;
    }

    public String getSetupId() {
        return string("setupId");
    }

    public String getAppIdentifier() {
        return string("appIdentifier");
    }

    public void setAppIdentifier(String appIdentifier) {
        set("appIdentifier", appIdentifier);
    }

    public String getAppId() {
        return getAppIdentifier();
    }

    public String getAppName() {
        return getAppIdentifier();
    }

    public String getEmail() {
        return string("email");
    }

    public String getFirstName() {
        return string("firstName");
    }

    public String getLastName() {
        return string("lastName");
    }

    public void setLicenseKey(String licenseKey) {
        set("licenseKey", licenseKey);
    }

    /**
     * When the user was last reminded of the licence expiry, or null.
     */
    public String getExpiryReminder() {
        return string("expiryReminder");
    }

    public boolean shouldDeleteLicenseFile() {
        return bool("deleteLicenseFile");
    }

    /**
     * An account counts as activated when it is verified and a valid licence is installed.
     */
    public boolean isAccountActivated(AccountDetails account) {
        return account != null && account.isVerified() && AppInfo.isLicenseValid();
    }

    /**
     * Whether the licence agreement with the given hash is the one the user accepted.
     */
    public boolean isEulaAccepted(EulaHash eulaHash) {
        return eulaHash != null && eulaHash.isPresent() && eulaHash.getHash().equals(string("eulaAccepted"));
    }

    public void setEulaAccepted(EulaHash eulaHash) {
        set("eulaAccepted", eulaHash == null ? null : eulaHash.getHash());
    }

    public boolean isTampered() {
        return bool("tampered");
    }

    // ---- versions

    public int getVersion() {
        return integer("version");
    }

    public void setVersion(int version) {
        set("version", version);
    }

    public AppVersion getFirstInstalledVersion() {
        AppVersion v = version("firstInstalledVersion");
        return v != null ? v : AppInfo.getAppVersion();
    }

    /**
     * The version first run with these settings, or null when not known.
     */
    public AppVersion getInitialVersion() {
        return version("initialVersion");
    }

    public AppVersion getLastRunVersion() {
        AppVersion v = version("lastRunVersion");
        return v != null ? v : getFirstInstalledVersion();
    }

    public void setLastVersion(AppVersion version) {
        set("lastRunVersion", version);
    }

    public AppVersion getLastWhatsNewVersion() {
        return version("lastWhatsNewVersion");
    }

    public boolean isShowWhatsNewAfterUpdate() {
        return bool("showWhatsNewAfterUpdate");
    }

    public void setShowWhatsNewAfterUpdate(boolean show) {
        set("showWhatsNewAfterUpdate", show);
    }

    public void setShowWhatsNew(boolean show) {
        set("showWhatsNew", show);
        if (!show) {
            set("lastWhatsNewVersion", AppInfo.getAppVersion());
        }
    }

    @SuppressWarnings("unchecked")
    public synchronized Map<BannerType, AppVersion> getDismissedBanners() {
        Object v = values.get("dismissedBanners");
        if (!(v instanceof Map)) {
            v = new HashMap<BannerType, AppVersion>();
            values.put("dismissedBanners", v);
        }
        return (Map<BannerType, AppVersion>) v;
    }

    /** Whether the Welcome tab was closed or finished, so that it isn't opened at the start. */
    public boolean isWelcomeDismissed() {
        return bool("welcomeDismissed");
    }

    public void setWelcomeDismissed(boolean dismissed) {
        set("welcomeDismissed", dismissed);
    }

    public void setWelcomeNotificationDate(String date) {
        set("welcomeNotificationDate", date);
    }

    public void setConnectionsImported(boolean imported) {
        set("connectionsImported", imported);
    }

    /** Whether the query builder's field list shows the fields already in the projection. */
    public boolean isShowIncluded() {
        return bool("showIncluded");
    }

    public void setShowIncluded(boolean show) {
        set("showIncluded", show);
    }

    // ---- collection history

    public boolean isHistoryEnabled() {
        return bool("historyEnabled");
    }

    public void setHistoryEnabled(boolean enabled) {
        set("historyEnabled", enabled);
    }

    public void setWasHistoryEnabled(boolean enabled) {
        set("wasHistoryEnabled", enabled);
    }

    /**
     * Whether history was switched on automatically before: empty when it never was switched.
     */
    public Optional<Boolean> findAutoEnableHistory() {
        return Optional.ofNullable(typed("autoEnableHistory", Boolean.class));
    }

    /** The preferences page's name for isHistoryEnabled: both read and write the one setting. */
    public boolean isCollectionHistoryEnabled() {
        return isHistoryEnabled();
    }

    public void setCollectionHistoryEnabled(boolean enabled) {
        setHistoryEnabled(enabled);
    }

    public boolean isDefaultSetting() {
        return bool("defaultSetting");
    }

    public boolean isVisibleSetting() {
        return bool("visibleSetting");
    }

    public boolean isPurgeByAgeEnabled() {
        return bool("purgeByAgeEnabled");
    }

    public void setPurgeByAgeEnabled(boolean enabled) {
        set("purgeByAgeEnabled", enabled);
    }

    public String getPurgeAgeLimit() {
        return string("purgeAgeLimit");
    }

    public void setPurgeAgeLimit(String limit) {
        set("purgeAgeLimit", limit);
    }

    public boolean isPurgeBySizeEnabled() {
        return bool("purgeBySizeEnabled");
    }

    public void setPurgeBySizeEnabled(boolean enabled) {
        set("purgeBySizeEnabled", enabled);
    }

    public String getPurgeSizeLimit() {
        return string("purgeSizeLimit");
    }

    public void setPurgeSizeLimit(String limit) {
        set("purgeSizeLimit", limit);
    }

    public boolean isCollectionHistoryCleanupEnabled() {
        return bool("collectionHistoryCleanupEnabled");
    }

    public boolean isCollectionHistoryWarningDisabled() {
        return bool("collectionHistoryWarningDisabled");
    }

    public boolean isRecordUpdateEnabled() {
        return bool("recordUpdate");
    }

    public void setRecordUpdateEnabled(boolean enabled) {
        set("recordUpdate", enabled);
    }

    public void setRecordUpdate(boolean enabled) {
        setRecordUpdateEnabled(enabled);
    }

    public boolean isRecordDeletionEnabled() {
        return bool("recordDeletion");
    }

    public void setRecordDeletionEnabled(boolean enabled) {
        set("recordDeletion", enabled);
    }

    public void setRecordDeletion(boolean enabled) {
        setRecordDeletionEnabled(enabled);
    }

    // ---- updates

    public boolean isUpdateNotificationEnabled() {
        return bool("updateNotificationEnabled");
    }

    public boolean isAutoDownloadEnabled() {
        return bool("autoDownloadEnabled");
    }

    public Boolean getNotifyAboutUpdates() {
        return isUpdateNotificationEnabled();
    }

    // ---- windows, tabs and views

    public boolean isAutoScanEnabled() {
        return bool("autoScanEnabled");
    }

    public boolean isAutoRefreshEnabled() {
        return bool("autoRefreshEnabled");
    }

    public boolean isLimitResultTabs() {
        return bool("limitResultTabs");
    }

    public void setLimitResultTabs(boolean limit) {
        set("limitResultTabs", limit);
    }

    public int getMaxResultTabs() {
        return integer("maxResultTabs");
    }

    public void setMaxResultTabs(int max) {
        set("maxResultTabs", max);
    }

    public boolean isLimitEnabled() {
        return bool("limitEnabled");
    }

    public boolean isShowCollectionInTitle() {
        return bool("showCollectionInTitle");
    }

    public boolean isShowDbInCollectionTabs() {
        return bool("showDbInCollectionTabs");
    }

    public boolean isShowConnectionManagerAtStartup() {
        return bool("showConnectionManagerAtStartup");
    }

    public boolean isQuickstartEnabled() {
        return bool("quickstartEnabled");
    }

    public boolean isOpenQuickstart() {
        return bool("openQuickstart");
    }

    public boolean isSessionRestoreEnabled() {
        return bool("sessionRestoreEnabled");
    }

    public Boolean getSessionRestoreEnabled() {
        return isSessionRestoreEnabled();
    }

    public boolean isRestoreTabs() {
        return bool("restoreTabs");
    }

    public boolean isRetainResults() {
        return bool("retainResults");
    }

    public void setRetainTabs(boolean retain) {
        set("retainResults", retain);
    }

    public void setShowQuery(boolean show) {
        set("showQuery", show);
    }

    public boolean isSkipCloseConfirm() {
        return bool("skipCloseConfirm");
    }

    public boolean isAutoExitDisabled() {
        return bool("autoExitDisabled");
    }

    public boolean isTourEnabled() {
        return bool("tourEnabled");
    }

    public boolean isTourEnabled2() {
        return bool("tourEnabled2");
    }

    public boolean isAggregationTutorialHidden() {
        return bool("aggregationTutorialHidden");
    }

    public void setAggregationTutorialHidden(boolean hidden) {
        set("aggregationTutorialHidden", hidden);
    }

    public boolean isDataMaskingTutorialHidden() {
        return bool("dataMaskingTutorialHidden");
    }

    public void setDataMaskingTutorialHidden(boolean hidden) {
        set("dataMaskingTutorialHidden", hidden);
    }

    public boolean isMigrationFromSqlTutorialHidden() {
        return bool("migrationFromSqlTutorialHidden");
    }

    public void setMigrationFromSqlTutorialHidden(boolean hidden) {
        set("migrationFromSqlTutorialHidden", hidden);
    }

    public boolean isMigrationToSqlTutorialHidden() {
        return bool("migrationToSqlTutorialHidden");
    }

    public void setMigrationToSqlTutorialHidden(boolean hidden) {
        set("migrationToSqlTutorialHidden", hidden);
    }

    public boolean isReschemaTutorialHidden() {
        return bool("reschemaTutorialHidden");
    }

    public void setReschemaTutorialHidden(boolean hidden) {
        set("reschemaTutorialHidden", hidden);
    }

    public void setPanelVisible(boolean visible) {
        set("panelVisible", visible);
    }

    public void setSelected(boolean selected) {
        set("selected", selected);
    }

    public boolean isToolbarShowLabels() {
        return bool("toolbarShowLabels");
    }

    public void setToolbarLabelsShown(boolean shown) {
        set("toolbarShowLabels", shown);
    }

    public int getToolbarIconSize() {
        return integer("toolbarIconSize");
    }

    public void setToolbarIconSize(int size) {
        set("toolbarIconSize", size);
    }

    public ViewType getViewType() {
        return typed("viewType", ViewType.class);
    }

    public ViewType getDefaultViewType() {
        return getViewType();
    }

    public ViewType getDefaultViewMode() {
        return getViewType();
    }

    public ViewType getResultViewMode() {
        return getViewType();
    }

    public ViewType getResultView() {
        return getViewType();
    }

    public int getPageSize() {
        return integer("pageSize");
    }

    /** How the documents views show long values (the display options of views without a connection). */
    public app.utils.docsview.ValueDisplayMode getDisplayOptions() {
        return typed("valueDisplayMode", app.utils.docsview.ValueDisplayMode.class);
    }

    public int getDocumentPageSize() {
        return integer("documentPageSize");
    }

    public int getDocumentLimit() {
        return integer("documentLimit");
    }

    public int getLimit() {
        return integer("limit");
    }

    public int getBatchSize() {
        return integer("batchSize");
    }

    public int getRecentListSize() {
        return integer("recentListSize");
    }

    public int getTabWidth() {
        return integer("tabWidth");
    }

    public String getSortColumnName() {
        return string("sortColumnName");
    }

    public void setSortColumnName(String name) {
        set("sortColumnName", name);
    }

    public int getSortDirection() {
        return integer("sortDirection");
    }

    public void setSortDirection(int direction) {
        set("sortDirection", direction);
    }

    public int getLastCaretOffset() {
        return integer("lastCaretOffset");
    }

    public void setDurationMillis(long durationMillis) {
        set("durationMillis", durationMillis);
    }

    public long getDurationMillis() {
        Object v = value("durationMillis");
        return v instanceof Number ? ((Number) v).longValue() : 5000L;
    }

    // ---- formatting and editors

    public int getPrintWidth() {
        return integer("printWidth");
    }

    public int getIndentWidth() {
        return integer("indentWidth");
    }

    public int getIndentSize() {
        return integer("indentSize");
    }

    public int getMaxFormatWidth() {
        return integer("maxFormatWidth");
    }

    /** The indent width with which code and JSON are formatted. */
    public int getCodeFormat() {
        return getIndentWidth();
    }

    public String getTimeZone() {
        return string("timeZone");
    }

    /**
     * The zone of the time zone setting; the system's zone when none is set or it is unknown.
     */
    public ZoneId getZoneId() {
        String zone = getTimeZone();
        if (!Strings.isNullOrEmpty(zone)) {
            try {
                return ZoneId.of(zone);
            } catch (RuntimeException e) {
                Logger.warn("Unknown time zone {}", zone);
            }
        }
        return ZoneId.systemDefault();
    }

    /**
     * The theme the user chose.
     */
    public ThemeSetting getTheme() {
        return typed("theme", ThemeSetting.class);
    }

    public void setTheme(ThemeSetting theme) {
        set("theme", theme);
    }

    /**
     * The font the code editors and other fixed-width texts use, as SWT font data text; null for
     * the system's fixed-width font.
     */
    public String getEditorFont() {
        Object v = value("editorFont");
        return v == null ? null : String.valueOf(v);
    }

    public void setEditorFont(String fontData) {
        set("editorFont", fontData);
    }

    /**
     * The user's own keyboard shortcuts: action name to SWT accelerators (only those changed from
     * the defaults).
     */
    @SuppressWarnings("unchecked")
    public Map<String, List<Integer>> getShortcuts() {
        Object v = value("shortcuts");
        return v instanceof Map ? (Map<String, List<Integer>>) v : new HashMap<>();
    }

    public void setShortcuts(Map<String, List<Integer>> shortcuts) {
        set("shortcuts", new HashMap<>(shortcuts));
    }

    public IdType getIdType() {
        return typed("idType", IdType.class);
    }

    public IdFormat getUuidEncoding() {
        return typed("uuidEncoding", IdFormat.class);
    }

    public void setUuidEncoding(IdFormat encoding) {
        set("uuidEncoding", encoding);
    }

    public IdFormat getUuidRepresentation() {
        return getUuidEncoding();
    }

    /** What the document parsers take from the settings: the byte order of legacy UUIDs. */
    public IdFormat getParserOptions() {
        return getUuidEncoding();
    }

    /** The JSON format chosen last for the documents views, or null. */
    public DumpFormat getDumpFormat() {
        return typed("dumpFormat", DumpFormat.class);
    }

    public void setDumpFormat(DumpFormat format) {
        set("dumpFormat", format);
    }

    public ColorScheme getJsonColorScheme() {
        ColorScheme scheme = typed("jsonColorScheme", ColorScheme.class);
        return scheme != null ? scheme : ColorScheme.defaultForEditorTypes();
    }

    public void setJsonColorScheme(ColorScheme scheme) {
        set("jsonColorScheme", scheme);
    }

    public ColorScheme getTreeColorScheme() {
        ColorScheme scheme = typed("treeColorScheme", ColorScheme.class);
        return scheme != null ? scheme : ColorScheme.defaultForFieldTypes();
    }

    public void setTreeColorScheme(ColorScheme scheme) {
        set("treeColorScheme", scheme);
    }

    public ColorScheme getColorScheme() {
        return getTreeColorScheme();
    }

    public ColorScheme getTableColorScheme() {
        ColorScheme scheme = typed("tableColorScheme", ColorScheme.class);
        return scheme != null ? scheme : ColorScheme.defaultForFieldTypes();
    }

    public void setTableColorScheme(ColorScheme scheme) {
        set("tableColorScheme", scheme);
    }

    // ---- IntelliShell and tools

    /**
     * The editor settings kept in these settings.
     */
    public EditorSettings getEditorSettings() {
        return new EditorSettings();
    }

    /**
     * The IntelliShell settings kept in these settings.
     */
    public IntelliShellValues getIntelliShellSettings() {
        return new IntelliShellValues();
    }

    public void setEnableQueryAssistByDefault(boolean enabled) {
        set("enableQueryAssistByDefault", enabled);
    }

    public boolean isAutoCompleteEnabled() {
        return bool("autoCompleteEnabled");
    }

    public void setAutoCompleteEnabled(boolean enabled) {
        set("autoCompleteEnabled", enabled);
    }

    public boolean isAutoSuggestEnabled() {
        return bool("autoSuggestEnabled");
    }

    public void setAutoSuggestEnabled(boolean enabled) {
        set("autoSuggestEnabled", enabled);
    }

    public int getShellTimeout() {
        return integer("shellTimeout");
    }

    public void setShellTimeout(int seconds) {
        set("shellTimeout", seconds);
    }

    public String getShellPath() {
        return string("shellPath");
    }

    /**
     * Sets the shell path, saving the settings when save is true.
     */
    public void setShellPath(String path, boolean save) {
        set("shellPath", path);
        if (save) {
            save();
        }
    }

    public String getShellOptions() {
        return string("shellOptions");
    }

    public void setShellOptions(String options) {
        set("shellOptions", options);
    }

    public void setHistorySize(int size) {
        set("historySize", size);
    }

    public int getHistorySize() {
        return integer("historySize");
    }

    /**
     * Whether IntelliShell records the commands it runs.
     */
    public RecordingValues getRecordingSettings() {
        return new RecordingValues();
    }

    /**
     * The kind of key store that the secrets in the settings and the connections are encrypted
     * with; null until one was chosen.
     */
    public KeyStoreType getKeyStoreType() {
        Object type = value("keyStoreType");
        return type instanceof KeyStoreType ? (KeyStoreType) type
                : type == null ? null : KeyStoreType.valueOf(type.toString());
    }

    public void setKeyStoreType(KeyStoreType type) {
        set("keyStoreType", type);
    }

    /**
     * The secrets these settings keep (proxy password, AI keys ...), to move them to another key
     * store.
     */
    public SecretValues getKeyStore() {
        return new SecretValues();
    }

    /**
     * Whether query assist is on by default in new IntelliShell tabs, as a value to set.
     */
    public BooleanValue getQueryAssistPreference() {
        return new BooleanValue("enableQueryAssistByDefault");
    }

    /**
     * The shell chosen in the preferences, or null when none is.
     */
    public ShellConfig getConfiguredShell() {
        String spec = string("configuredShell");
        return Strings.isNullOrEmpty(spec) ? null : ShellResolver.parseShell(spec, true);
    }

    /**
     * The tool of the given name chosen in the preferences, or null when none is.
     */
    public ToolDefinition getToolDefinition(String name) {
        return ToolFactory.parse(getPreferences().get("tool." + name), true);
    }

    /** The remembered "Do not ask again" answers of the question dialogs. */
    public interface DialogSettings {
        /** Forgets them, so that every question is asked again. */
        void reset();
    }

    public DialogSettings getDialogSettings() {
        return t3.utils.gui.dialogs.MessageDialogs::forgetAnswers;
    }

    /** How values written as JSON for the user look: in mongo shell syntax (ISODate, ObjectId ...). */
    public org.bson.json.JsonWriterSettings getJsonSettings() {
        return org.bson.json.JsonWriterSettings.builder().outputMode(org.bson.json.JsonMode.SHELL).build();
    }

    /** The settings of the export tools: each tool's definition by name, read when asked. */
    public static app.tool.ToolDefinitionResolver getToolDefinitionResolver() {
        return name -> getInstance().getToolDefinition(name);
    }

    public ShellVersion getShellVersion() {
        return typed("shellVersion", ShellVersion.class);
    }

    public void setShellVersion(ShellVersion version) {
        set("shellVersion", version);
    }

    public ShellVersion getDefaultShellVersion() {
        return getShellVersion();
    }

    public ToolVersion getToolVersion() {
        return typed("toolVersion", ToolVersion.class);
    }

    public void setToolVersion(ToolVersion version) {
        set("toolVersion", version);
    }

    public ToolVersion getDefaultToolVersion() {
        return getToolVersion();
    }

    // ---- network, security and services

    public boolean isProxyEnabled() {
        return bool("proxyEnabled");
    }

    public void setProxyEnabled(boolean enabled) {
        set("proxyEnabled", enabled);
    }

    /**
     * Whether a proxy mode (system or none) has been chosen rather than a proxy set by hand.
     */
    public boolean hasProxyMode() {
        return getProxyAuth().getMode() != null;
    }

    /**
     * The proxy set by hand: protocol, host and port.
     */
    public ProxyConfiguration getProxy() {
        return new ProxyConfiguration(typed("proxyType", ProxyType.class), string("proxyHost"), integer("proxyPort"));
    }

    public ProxyConfiguration getProxyConfig() {
        return getProxy();
    }

    public void setProxy(ProxyConfiguration proxy) {
        set("proxyType", proxy.getType());
        set("proxyHost", proxy.getHost());
        set("proxyPort", proxy.getPort());
    }

    /**
     * The proxy mode and the proxy's basic authentication, kept in these settings.
     */
    public ProxyAuthSettings getProxyAuth() {
        return new ProxyAuthSettings(new ProxyAuthSettings.Store() {
            @Override
            public Object get(String key) {
                return value(key);
            }

            @Override
            public void put(String key, Object value) {
                set(key, value);
            }
        });
    }

    public void setNetworkProxyEnabled(boolean enabled) {
        set("networkProxyEnabled", enabled);
    }

    public boolean isUseDifferentProxyConfigForLicenseManager() {
        return bool("useDifferentProxyConfigForLicenseManager");
    }

    /** The licence manager's own proxy; null when none was set. */
    public t3.common.license.proxy.LicenseManagerProxyConfig getProxyConfigForLicenseManager() {
        return typed("proxyConfigForLicenseManager", t3.common.license.proxy.LicenseManagerProxyConfig.class);
    }

    public int getConnectionTimeout() {
        return integer("connectionTimeout");
    }

    public boolean isSsoEnabled() {
        return bool("ssoEnabled");
    }

    public void setSsoEnabled(boolean enabled) {
        set("ssoEnabled", enabled);
    }

    public String getSsoDomain() {
        return string("ssoDomain");
    }

    public void setSsoDomain(String domain) {
        set("ssoDomain", domain);
    }

    public EncryptionAlgorithm getEncryptionAlgorithm() {
        return typed("encryptionAlgorithm", EncryptionAlgorithm.class);
    }

    public void setEncryptionAlgorithm(EncryptionAlgorithm algorithm) {
        set("encryptionAlgorithm", algorithm);
    }

    public boolean isEldeRexEnabled() {
        return bool("eldeRexEnabled");
    }

    public Boolean getEldeRexEnabled() {
        return isEldeRexEnabled();
    }

    public boolean isAiHelperEnabled() {
        return bool("aiHelperEnabled");
    }

    public AiProvider getAiHelperModel() {
        return typed("aiHelperModel", AiProvider.class);
    }

    public TemperaturePreset getAiHelperTemperature() {
        return typed("aiHelperTemperature", TemperaturePreset.class);
    }

    /**
     * The OpenAI key of the AI helper, kept encrypted.
     */
    public synchronized EncryptedPassword getOpenAiSettings() {
        EncryptedPassword settings = typed("openAiSettings", EncryptedPassword.class);
        if (settings == null) {
            settings = new EncryptedPassword();
            values.put("openAiSettings", settings);
        }
        return settings;
    }

    /**
     * The Azure OpenAI endpoint, deployment and key of the AI helper, the key kept encrypted.
     */
    public synchronized AzureSettings getAzureAiSettings() {
        AzureSettings settings = typed("azureAiSettings", AzureSettings.class);
        if (settings == null) {
            settings = new AzureSettings();
            values.put("azureAiSettings", settings);
        }
        return settings;
    }

    /**
     * The themes the user can choose: the system's own look, or a light, dark or high-contrast
     * one.
     */
    public enum ThemeSetting {
        NATIVE, LIGHT, DARK, HIGH_CONTRAST;

        /**
         * The theme's name in lower case letters, such as "dark".
         */
        public String getAlphabeticString() {
            return name().toLowerCase(java.util.Locale.ROOT);
        }
    }

    /**
     * The code editor's settings, read from and written to these settings.
     */
    public final class EditorSettings {

        public boolean isAutoProposalsEnabled() {
            return bool("autoProposalsEnabled");
        }

        public void setAutoProposalsEnabled(boolean enabled) {
            set("autoProposalsEnabled", enabled);
        }
    }

    /**
     * IntelliShell's recording setting.
     */
    public final class RecordingValues {

        public boolean isRecording() {
            return bool("intelliShellRecording");
        }

        public void setRecording(boolean recording) {
            set("intelliShellRecording", recording);
        }
    }

    /**
     * The encrypted values of these settings.
     */
    public final class SecretValues {

        /**
         * Re-encrypts every secret of the settings from the current key store's key to the
         * target's.
         */
        public void convertPasswords(MasterKeyStore current, MasterKeyStore target) {
            synchronized (AppSettings.this) {
                for (Map.Entry<String, Object> entry : values.entrySet()) {
                    if (entry.getValue() instanceof EncryptedSecret) {
                        entry.setValue(PasswordTransformer.convert((EncryptedSecret) entry.getValue(), current, target));
                    }
                }
            }
        }
    }

    /**
     * One yes/no setting under its key.
     */
    public final class BooleanValue {
        private final String key;

        BooleanValue(String key) {
            this.key = key;
        }

        public boolean getValue() {
            return bool(key);
        }

        /** Sets the value, saving the settings when save is true. */
        public void setValue(boolean value, boolean save) {
            set(key, value);
            if (save) {
                save();
            }
        }
    }

    /**
     * The IntelliShell settings as these settings keep them.
     */
    public final class IntelliShellValues {

        public boolean isRetainPreviousResultTabs() {
            return bool("retainPreviousResultTabs");
        }

        public boolean getAutoActivationStatus() {
            return bool("autoActivationStatus");
        }

        public boolean isShowRawShellOutput() {
            return bool("showRawShellOutput");
        }

        public int getRawShellOutputLimit() {
            return integer("rawShellOutputLimit");
        }

        public boolean isPinResultTabsByDefault() {
            return bool("pinResultTabsByDefault");
        }

        public boolean isEnableQueryAssistByDefault() {
            return bool("enableQueryAssistByDefault");
        }
    }
}
