package t3.eldanex.gui.onboarding;

import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.apache.commons.text.StringEscapeUtils;
import org.apache.commons.text.StringSubstitutor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.aihelp.PromptUtil;
import eldanex.mongodb.app.AppController;
import eldanex.mongodb.app.AppMain;
import app.resource.ResourceDetails;
import app.utils.AppInfo;
import app.utils.FileFilters;
import app.utils.NameUtils;
import app.utils.OperatingSystem;
import app.utils.SavableTab;
import app.utils.SaveRequest;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionSource;
import t3.utils.connman.store.ConnectionFileStore;
import t3.utils.connman.store.LegacyConnectionStore;
import app.utils.gui.ResultsFolderTab;
import t3.utils.gui.dialogs.CloseChoice;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.keystore.KeyStoreMigrations;
import t3.utils.gui.dialogs.preferences.keystore.KeyStoreRekeyHandler;
import t3.utils.gui.dialogs.preferences.keystore.KeyStoreToDefaultHandler;
import t3.utils.gui.proxy.ThrowingBiConsumer;
import t3.utils.gui.theming.Theme;
import t3.utils.gui.theming.ThemeManager;
import t3.utils.ai.MasterKeyStore;
import t3.utils.keystore.KeyStoreType;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.store.AppSettings;
import t3.utils.pylo.cache.PyloRegistry;
import t3.utils.swt.FileChooser;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.TabContent;

/**
 * UI component to contain a Welcome Page
 */

public class OnboardingTab extends TabContent implements SavableTab, ResultsFolderTab {

    /**
     * Created in the constructor. If creation throws SWTError, the tab disposes itself and
     * rethrows.
     */
    private final Browser browser;
    /**
     * Set by getInstance or the descriptor constructor and cleared by the dispose listener;
     * getController reads it.
     */
    private static OnboardingTab instance;

    ConnectionManager2 connectionManager = ConnectionManager2.getInstance();

    /**
     * Connections that were imported
     */
    List<Connection3> importedConnections = new ArrayList<>();
    /**
     * List of the selected connections to confirm import
     */
    private List<UUID> confirmedGuids;
    /**
     * user's onboarding preference for importing connections
     */
    private boolean connectAfterImport = true;

    /**
     * User connections
     */
    private List<Connection3> addedConnections = new ArrayList<>();
    /**
     * user's onboarding preference for adding connections
     */
    private boolean connectAfterAdd = true;

    /**
     * user's onboarding preference for secure keystore
     */
    private KeyStoreType keyStoreType;
    /**
     * password for a cryptographic keystore
     */
    private String masterPassword;
    /**
     * indicates whether the new connection store and key store changes have been committed
     */
    private boolean committed = false;

    /**
     * Same string that OnboardingTabDescriptor.getType returns.
     */
    private static final String TYPE_NAME = "OnboardingTab";
    /**
     * Lazily builds the tab under parent. Later calls return the existing tab and ignore parent
     * until dispose clears instance. If the browser cannot be created, SWTError propagates and
     * instance stays null.
     */
    public static OnboardingTab getInstance(Composite parent) throws SWTError {
        if (instance == null) {
            instance = new OnboardingTab(parent);
            instance.initialize();
        }

        return instance;
    }
    /**
     * Reached through OnboardingTabDescriptor.createTab. The parent Composite comes from the
     * context's "parent" parameter, and this tab replaces any earlier instance.
     */
    OnboardingTab(OnboardingTabDescriptor descriptor, TabContext tabContext) {
        this((Composite)tabContext.getParameter("parent"));
        instance = this;
    }
    private OnboardingTab(Composite parent) throws SWTError {
        super(parent, SWT.NONE);
        setLayout(LayoutFactory.getDefault().create());

        // The system white is passed as the fallback colour for the quickstart-background theme
        // key.
        setBackground(Theme.getColor("quickstart-background", getDisplay().getSystemColor(SWT.COLOR_WHITE)));

        try {
            browser = new Browser(this, SWT.NONE);
        } catch (SWTError error) {
            Logger.error(error, "Failed to initialize the Browser for Welcome Page");
            // Disposing the half-built tab before rethrowing means no tab is left without its
            // browser; dispose also runs cleanUpSession.
            dispose();
            throw error;
        }

        // A browser hidden here is made visible again in evaluateScript, after the first script
        // runs.
        if (ThemeManager.instance.shouldHideBrowser())
            browser.setVisible(false);

        browser.setLayoutData(GridDataBuilder.create().fill(true, true).build());
        // The page's functions and every script sent through evaluateScript depend on JavaScript.
        browser.setJavascriptEnabled(true);

        // Clearing instance on dispose lets a later getInstance build a fresh tab.
        addDisposeListener(event -> {
            browser.close();
            instance = null;
        });

        browser.addMenuDetectListener(event -> event.doit = false);

        // Registers ExecuteOnLoadBinding on the browser under the name executeOnLoad.
        // evaluateScript only runs scripts once the page text contains a call to it.
        new ExecuteOnLoadBinding(this, browser, "executeOnLoad");

        // The listener is added before loadOnboardingPage so every link on the page goes through
        // it. setText shows about:blank, which the listener lets through.
        browser.addLocationListener(new BrowserLocationListener(this));

        loadOnboardingPage();
    }

    /**
     * Hands the URL to the operating system's associated program. A failure is logged, not thrown,
     * so a bad link leaves the page usable.
     */
    final void openLink(String url) {
        try {
            Program.launch(url);
        } catch (Exception exception) {
            Logger.error(exception, "Failed to open a link from the quickstart page.");
        }
    }

    /**
     * evaluate a JavaScript string
     *
     * @param script execute a JavaScript string to evaluate
     */
    final void evaluateScript(final String script) {
        // isDisposed is checked first because getDisplay on a disposed widget throws SWTException.
        // The script then runs later on the UI thread, so callers on any thread may use this, and
        // scripts are silently dropped once the tab, display or browser is gone.
        if (isDisposed())
            return;

        final Display display = getDisplay();
        if (display.isDisposed())
            return;

        display.asyncExec(() -> {
            try {
                if (UiThread.isWidgetDisposed(browser))
                    return;

                // The script runs only when the loaded HTML contains the executeOnLoad(); call,
                // which marks the onboarding page as loaded; otherwise it is dropped, not queued.
                if (StringUtils.isNotEmpty(browser.getText()) && browser.getText().contains("executeOnLoad();")) {
                    browser.evaluate(script);

                    if (ThemeManager.instance.shouldHideBrowser())
                        browser.setVisible(true);
                }
            } catch (Exception exception) {
                // Any failure while evaluating is reported through reportBrowserError, which may
                // ask the user a question from inside this async task.
                reportBrowserError(exception);
            }
        });
    }

    /**
     * Logs the failure and offers to turn off the Show What's new setting. Answering yes saves
     * that setting at once.
     */
    private void reportBrowserError(Throwable exception) {
        Logger.error(exception, "interaction with the browser component has failed.");

        if (MessageDialogs.confirm(getShell(), "Welcome Page Error", "An error has been encountered in attempting to display the What's new Page. If this error happens repeatedly, you may wish to disable the Show What's new tab by deselecting the \"Show What's new tab after updating " + AppInfo.getAppName() + "\" option in the 'Online' tab in Preferences.\n\nWould you like to disable the \"Show What's new tab after updating " + AppInfo.getAppName() + "\" option now?")) {
            // If the user chooses to disable it in the dialog, set it to false.
            AppSettings.getInstance().setShowWhatsNew(false);
            AppSettings.getInstance().save();
        }
    }


    /**
     * Emits startingStep(0) when connections were imported, startingStep(1) otherwise.
     */
    private void appendStartingStep(StringBuilder sb, boolean connectionsImported) {
        sb.append(new StringBuilder("startingStep(" + (connectionsImported ? "0" : "1") + ");"));
    }

    final void appendSetStepNumbers(StringBuilder sb) {
        sb.append(new StringBuilder("setStepNumbers();"));
    }

    final void appendKeyboardNavigation(StringBuilder sb) {
        sb.append(new StringBuilder("setKeyboardNavigation();"));
    }

    /**
     * Builds one updateImportedConnections([...]) call listing every imported connection. Names
     * and source labels go through escapeEcmaScript so quotes in them cannot break the script. A
     * connection with no source, or a blank source label, is shown with the app name. Example: two
     * connections give updateImportedConnections([{...},{...}]); and none gives
     * updateImportedConnections([]);.
     */
    final void appendImportedConnections(StringBuilder sb) {
        StringBuilder json = new StringBuilder();
        json.append("updateImportedConnections([");
        for (Connection3 conn : importedConnections) {
            ConnectionSource source = conn.getSource();
            String sourceLabel = source != null ? source.getValue().trim() : "";
            json.append(String.format("{guid:'%s', title:'%s', source: '%s'},",
                    conn.getGuid().toString(), StringEscapeUtils.escapeEcmaScript(conn.getName()),
                    StringEscapeUtils.escapeEcmaScript(sourceLabel.isEmpty() ? AppInfo.getAppName() : sourceLabel)));
        }

        // Drops the comma after the last object. It is skipped on an empty list, where no comma
        // was written.
        if (!importedConnections.isEmpty())
            json.setLength(json.length() - 1);
        json.append("]);");

        sb.append(json);
    }

    final void handleImportAction(String action) {
        switch (action) {
            case "connectafter/true":
                connectAfterImport = true;
                break;
            case "connectafter/false":
                connectAfterImport = false;
                break;
            case "load": {
                FileFilters[] filters = new FileFilters[]{
                        FileFilters.CONNECTION_FILES,
                        FileFilters.JSON_FILES,
                        FileFilters.ALL_FILES};

                // show returns null when the user cancels the chooser, which ends the action.
                File start = (new FileChooser(this.getShell(), "Import connections from file...")
                        .filters(filters))
                        .show();

                if (start == null) return;

                String uriConnections = null;
                String errorMsg = null;
                try {
                    // Read in the platform default charset. An IOException leaves uriConnections
                    // null, and the load error below is shown.
                    uriConnections = Files.readString(start.toPath(), Charset.defaultCharset());
                } catch (IOException e) {
                    Logger.error("Unable to read URI connections file");
                }

                if (uriConnections == null) {
                    errorMsg = "An error has occurred while loading the file.";
                } else if (uriConnections.length() > 1048576) {
                    errorMsg = "The connection string is too long.";
                }

                if (errorMsg != null) {
                    String finalErrorMsg = errorMsg;
                    UiThread.runOnUiThread(getShell(), new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.openInformation(getShell(), "Import Connections", finalErrorMsg);
                        }
                    });

                    return;
                }
                // The key of each parsed pair is the connection; the value part is not used.
                // Repeated loads append, so connections from several files accumulate.
                for (Pair<Connection3, ?> conn : connectionManager.parseConnections(uriConnections))
                    importedConnections.add(conn.getKey());
                StringBuilder sb = new StringBuilder();
                appendImportedConnections(sb);
                evaluateScript(sb.toString());
                break;
            }
            default: {
                 // Example: confirm/ gives an empty list, and confirm/<g1>,<g2> gives two UUIDs. A
                 // malformed GUID makes UUID.fromString throw IllegalArgumentException.
                 String value = action.substring("confirm/".length());
                if (value.isEmpty()) {
                    // An empty but non-null list still counts as a confirmation, so finish then
                    // discards every imported connection.
                    confirmedGuids = new ArrayList<>();
                } else {
                    confirmedGuids = Arrays.stream(value.split(","))
                            .map(UUID::fromString).toList();
                }
                break;
            }
        }
    }

    /**
     * Calls updateAddedConnections() with no argument when nothing was added. Otherwise it passes
     * an array holding each connection's guid, escaped name and escaped URL, with isRemote written
     * as false.
     */
    final void appendAddedConnections(StringBuilder sb) {
        StringBuilder json = new StringBuilder();
        if (addedConnections.isEmpty()) {
            json.append("updateAddedConnections();");
        } else {
            json.append("updateAddedConnections([");
            for (Connection3 conn : addedConnections) {
                json.append(String.format("{guid:'%s', title:'%s', url: '%s', isRemote: %s},",
                        conn.getGuid().toString(), StringEscapeUtils.escapeEcmaScript(conn.getName()),
                        StringEscapeUtils.escapeEcmaScript(String.valueOf(conn.getUrl())), "false"));
            }

            // Inside this branch the list is non-empty, so a trailing comma is always there to
            // trim.
            if (!addedConnections.isEmpty())
                json.setLength(json.length() - 1);
            json.append("]);");
        }

        sb.append(json);
    }

    final void handleConnectionsAction(String action) {
        switch (action) {
            case "connectafter/true":
                connectAfterAdd = true;
                break;
            case "connectafter/false":
                connectAfterAdd = false;
                break;
            case "addremote":
                // The prompt runs on the UI thread. A null result leaves the list and the page
                // unchanged.
                UiThread.runOnUiThread(this, (Runnable) () -> {
                    Connection3 conn = connectionManager.promptNewConnection();
                    if (conn != null) {
                        addedConnections.add(conn);
                        StringBuilder sb = new StringBuilder();
                        appendAddedConnections(sb);
                        evaluateScript(sb.toString());
                    }
                });
                break;
            default:
                // Breaking out of this labelled if block ends the search and falls through to the
                // redraw below.
                labelRemove:
                if (action.startsWith("remove")) {
                    String value = action.substring("remove/".length());
                    for (Connection3 conn : addedConnections) {
                        if (value.equals(conn.getGuid().toString())) {
                            // Breaking right after the removal ends the for-each before its
                            // iterator advances, so the change to the list raises no
                            // ConcurrentModificationException.
                            addedConnections.remove(conn);
                            break labelRemove;
                        }
                    }
                } else if (action.startsWith("edit")) {
                    String value = action.substring("edit/".length());
                    for (Connection3 conn : addedConnections) {
                        if (value.equals(conn.getGuid().toString())) {
                            // A null result keeps the old entry; otherwise the edited connection
                            // takes the same position in the list.
                            Connection3 added = connectionManager.editConnection(conn);
                            if (added != null) {
                                int i = addedConnections.indexOf(conn);
                                addedConnections.set(i, added);
                                StringBuilder sb = new StringBuilder();
                                appendAddedConnections(sb);
                                evaluateScript(sb.toString());
                            }
                            break labelRemove;
                        }
                    }
                }

                // Redraws the added-connections list after remove, edit or an unrecognised action.
                StringBuilder sb = new StringBuilder();
                appendAddedConnections(sb);
                evaluateScript(sb.toString());
                break;
        }

    }

    /**
     * Only records the choice. The key store itself changes in finish.
     */
    final void handleKeystoreAction(String value) {
        switch (value) {
            case "default":
                keyStoreType = KeyStoreType.DefaultKeyStore;
                break;
            default:
                keyStoreType = KeyStoreType.PrivateKeyStore;
                // Any value other than "default" is read as "cryptographic/<password>", and the
                // rest of the string, which the page sends URL-encoded, becomes the master password.
                masterPassword = URLDecoder.decode(value.substring("cryptographic/".length()), StandardCharsets.UTF_8);
                break;
        }
    }

    // Assign a unique connection name
    private void assignConnectionNames(List<Connection3> connections) {
        // An empty list of names to avoid is passed. The loop writes result i back to connection
        // i, so the result must keep the input's order and length.
        List<String> names = NameUtils.uniqueNames(
                connections.stream().map(ConnectionConfig::getName).collect(Collectors.toList()),
                Collections.emptyList());
        for (int i = 0; i < connections.size(); i++)
            connections.get(i).setName(names.get(i));
    }

    /**
     * Save the state of the page
     */
    public void finish() {
        // Set first, so confirmClose no longer warns about unsaved choices from here on.
        committed = true;

        // save confirmed imported connections
        if (confirmedGuids != null && CollectionUtils.isNotEmpty(importedConnections)) {
            // remove connections that <b>not</b> selected
            importedConnections.removeIf(conn -> !confirmedGuids.contains(conn.getGuid()));
            // Example: a connection named Prod becomes "Prod - imported on " followed by today's
            // date in the default locale's format, before names are made unique.
            importedConnections.forEach(conn ->
                    conn.setName(MessageFormat.format("{0} - imported on {1,date}", conn.getName(), new Date())));
            assignConnectionNames(importedConnections);
            // Saved as a map keyed by GUID; two connections with the same GUID would make toMap
            // throw IllegalStateException.
            ConnectionManager2.getInstance().getStore().getRepository().saveAll(importedConnections.stream().collect(
                    Collectors.toMap(Connection3::getGuid, Function.identity())));
            // Set whenever a confirmation arrived and imports existed, even if the confirmation
            // kept none.
            AppSettings.getInstance().setConnectionsImported(true);
        }
        // save connections user added
        if (CollectionUtils.isNotEmpty(addedConnections)) {
            assignConnectionNames(addedConnections);
            ConnectionManager2.getInstance().getStore().getRepository().saveAll(addedConnections.stream().collect(
                    Collectors.toMap(Connection3::getGuid, Function.identity())));
        }

        // commit key store changes
        if (keyStoreType == KeyStoreType.DefaultKeyStore) {
            // Switches only when the active store is not already the default, so choosing default
            // while on default changes nothing.
            if (MasterKeyStore.getActive().getType() != KeyStoreType.DefaultKeyStore) {
                MasterKeyStore current = MasterKeyStore.getActive();
                MasterKeyStore target = MasterKeyStore.getDefault();
                for (KeyStoreToDefaultHandler handler : KeyStoreMigrations.toDefaultHandlers) {
                    try {
                        // A failing handler is logged and shown, and the loop moves on to the next
                        // handler. convertPasswords still runs afterwards.
                        handler.apply(current, target);
                    } catch (Exception exception) {
                        Logger.error(exception);
                        MessageDialogs.showError(getShell(), "Switch to Default Key Store", exception);
                    }
                }

                convertPasswords(current, target);
                MasterKeyStore.resetActive();
            }
        } else if (keyStoreType == KeyStoreType.PrivateKeyStore) {
            // Only the cryptographic choice is handled here; if the user never chose, the key
            // store is left as it is.
            boolean cancelled = false;

            MasterKeyStore current = MasterKeyStore.getActive();
            LegacyConnectionStore legacy = new LegacyConnectionStore(false);
            ConnectionFileStore fallback = new ConnectionFileStore();
            // Asks only when old connection files remain to migrate. Declining skips the key store
            // switch, but the connection saves above still stand and the tab still closes.
            if (legacy.needsMigration() || fallback.needsMigration()) {
                if (!MessageDialogs.confirmAction(getShell(), "Switch to Cryptographic Key Store",
                        "Please note that to secure your data, " + AppInfo.getAppName() + " will delete all old connection files"
                                + " when you switch to the new cryptographic key store."
                                + " All saved connections will remain in the Connection Manager."
                                + " However, once you have switched to the new cryptographic key store,"
                                + " if you downgrade to an older " + AppInfo.getAppName() + " version"
                                + " that does not support this feature," + " " + AppInfo.getAppName() + " will lose all of your connections.", "Switch")) {
                    cancelled = true;
                }
            }

            if (!cancelled) {
                try {
                    // masterPassword is set together with PrivateKeyStore in handleKeystoreAction.
                    // Any exception while building or migrating the store shows one error and
                    // skips convertPasswords.
                    MasterKeyStore target = MasterKeyStore.forPassword(masterPassword.toCharArray());
                    // Moving from the default store runs the from-default migrations; moving from
                    // one cryptographic store to another runs the rekey handlers.
                    if (current.getType() == KeyStoreType.DefaultKeyStore) {
                        for (ThrowingBiConsumer handler : KeyStoreMigrations.fromDefaultHandlers) {
                            handler.apply(MasterKeyStore.getActive(), target);
                        }
                    } else {
                        for (KeyStoreRekeyHandler rekeyHandler : KeyStoreMigrations.rekeyHandlers) {
                            rekeyHandler.apply(MasterKeyStore.getActive(), target);
                        }
                    }

                    convertPasswords(current, target);
                } catch (Exception exception) {
                    Logger.error(exception);
                    MessageDialogs.showError(getShell(), "Master Password", "Failed to create key store with new master password.", exception);
                }
            }
        }

        // Connections are opened only after the saves and the key store switch above have run.
        if (connectAfterImport) {
            for (Connection3 conn : importedConnections)
                getDataManager().connectById(conn.getGuid(), true, true);
        }

        if (connectAfterAdd) {
            for (Connection3 conn : addedConnections)
                getDataManager().connectById(conn.getGuid(), true, true);
        }

        // close the Welcome tab
        getController().closeTab(false);
    }

    /**
     * Re-encrypts stored passwords from current to target, makes target the active key store and
     * saves the settings; the old files are deleted only once the switch to a private store is
     * saved.
     */
    private void convertPasswords(MasterKeyStore current, MasterKeyStore target) {
        // convert connection stores
        LegacyConnectionStore legacy = new LegacyConnectionStore(getShell(), false);
        ConnectionFileStore fallback = new ConnectionFileStore(getShell());

        // Both stores re-encrypt from current to target before target becomes active.
        legacy.convertPasswords(current, target);
        fallback.convertPasswords(current, target);

        // clear the export cache
        PyloRegistry.clear();

        PromptUtil.convertPasswords(current, target);

        // Target becomes active only after the stores and prompts are converted. The settings' own
        // key store is converted next, and everything is saved in one call.
        MasterKeyStore.setActive(target);
        AppSettings.getInstance().setKeyStoreType(target.getType());
        AppSettings.getInstance().getKeyStore().convertPasswords(current, target);
        AppSettings.getInstance().save();

        if (target.getType() == KeyStoreType.PrivateKeyStore) {
            legacy.deleteLegacyFiles();
            fallback.deleteLegacyFiles();
        }
    }

    /**
     * finish uses this to open connections by GUID.
     */
    public AppController getDataManager() {
        return AppWindow.getInstance().getMongoDbApp();
    }

    private void loadOnboardingPage() {
        // The template marks its placeholders as {{STYLING}} and {{OS_STYLING}}. A missing
        // resource or any other failure is only logged, and the page is not loaded.
        try (var stream = OnboardingTab.class.getResourceAsStream("/t3/eldanex/onboarding/index.html")) {
            var template = IOUtils.toString(stream,
                    StandardCharsets.UTF_8);

            var substitutions = new HashMap<String, String>();
            substitutions.put("STYLING", readThemeCss());
            substitutions.put("OS_STYLING", readOsStyleCss());

            String content = StringSubstitutor.replace(template, substitutions, "{{", "}}");
            if (!UiThread.isWidgetDisposed(browser))
                browser.setText(content);
        } catch (Exception exception) {
            Logger.error(exception, "Unable to initialize welcome page.");
        }
    }

    /**
     * The dark theme gets the dark stylesheet; any other theme gets the native one.
     */
    private String readThemeCss() throws IOException {
        String name = ThemeManager.instance.isDarkTheme() ?
                "/t3/eldanex/onboarding/styles/dark-theme.css" :
                "/t3/eldanex/onboarding/styles/native-theme.css";

        try (var stream = OnboardingTab.class.getResourceAsStream(name)) {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        }
    }

    /**
     * OS-specific styling applies only in the dark theme, choosing the Mac or the default file.
     * Otherwise OS_STYLING is replaced by an empty string.
     */
    private String readOsStyleCss() throws IOException {
        if (ThemeManager.instance.isDarkTheme()) {
            String name = OperatingSystem.isMac() ?
                    "/t3/eldanex/onboarding/styles/os-style-mac.css" :
                    "/t3/eldanex/onboarding/styles/os-style-default.css";

            try (var stream = OnboardingTab.class.getResourceAsStream(name)) {
                return IOUtils.toString(stream, StandardCharsets.UTF_8);
            }
        } else {
            return "";
        }
    }

    /**
     * Passes focus on to the browser when it is still alive, and reports true either way.
     */
    @Override
    public boolean setFocus() {
        super.setFocus();

        if (!UiThread.isWidgetDisposed(browser))
            browser.setFocus();
        return true;
    }

    @Override
    public boolean canClose() {
        return false;
    }

    /**
     * Returns null when no tab is alive; finish uses it to close its own tab.
     */
    public static ContentTabItem getController() {
        if (instance == null) return null;

        return instance.getTabItem();
    }

    /**
     * cleanUpSession runs before the widgets are disposed, whether the tab closes through finish
     * or in any other way.
     */
    @Override
    public void dispose() {
        cleanUpSession();
        super.dispose();
    }

    /**
     * Skipped while the main window is closing. Otherwise it marks the welcome as dismissed, saves
     * settings, refreshes the window layout and switches the tree view if its mode differs from
     * the application's current mode.
     */
    public static void cleanUpSession() {
        if (!(AppWindow.getInstance().isClosing())) {
            AppSettings.getInstance().setWelcomeDismissed(true);
            AppSettings.getInstance().save();
            AppWindow appWindow = AppWindow.getInstance();
            appWindow.updateLayout(true);

            if (AppMain.getCurrentMode() != appWindow.getTreeView().getMode()) {
                appWindow.getTreeView().switchMode();
            }
        }
    }

    @Override
    public CTabFolder getResultsFolder() {
        return null;
    }

    /**
     * Asks only when uncommitted choices exist: a received confirmation, added connections or a
     * cryptographic key store choice. A default key store choice or the connect-after flags alone
     * close without asking.
     */
    @Override
    public void confirmClose(SaveRequest request) {
        if (committed) return;

        if (!CollectionUtils.isEmpty(confirmedGuids)
                || !CollectionUtils.isEmpty(addedConnections)
                || keyStoreType == KeyStoreType.PrivateKeyStore) {
            List<CloseChoice> labels = Lists.newArrayList();

            String title = (request.multipleTabs) ?
                    "Close " + request.tabCount + " tabs" :
                    "Close tab";

            String message = "All connections imported, connections added, and cryptographic keys changes"
                    + " made in the Welcome tab will be lost.\n"
                    + "Are you sure you want to proceed?";

            int result;

            // The order of the labels sets the returned index. CANCEL is index 1 and the default
            // button in both dialogs.
            if (request.multipleTabs) {
                labels.add(CloseChoice.DISCARD);
                labels.add(CloseChoice.CANCEL);
                labels.add(CloseChoice.DISCARD_ALL);

                result = MessageDialogs.showChoice(getShell(), title, message,
                        MessageDialog.QUESTION,
                        labels.stream().map(v -> v.getButtonText()).toArray(String[]::new),
                        1);
            } else {
                labels.add(CloseChoice.DISCARD);
                labels.add(CloseChoice.CANCEL);

                result = MessageDialogs.showSingleChoice(getShell(), title, message,
                        MessageDialog.QUESTION,
                        labels.stream().map(v -> v.getButtonText()).toArray(String[]::new),
                        1
                );
            }

            // A result outside the label range is logged and treated as cancel.
            if (result >= 0 && result < labels.size()) {
                // Example: with three buttons, 0 is DISCARD, 1 is CANCEL and 2 is DISCARD_ALL.
                // With two buttons DISCARD_ALL is absent, so its indexOf is -1 and never matches.
                if (result == labels.indexOf(CloseChoice.DISCARD)) {
                    request.discardAll = false;
                } else if (result == labels.indexOf(CloseChoice.DISCARD_ALL)) {
                    request.discardAll = true;
                } else {
                    request.cancelled = true;
                }
            } else {
                Logger.error("Unexpected value: " + result);
                request.cancelled = true;
            }
        }
    }

    /**
     * Each call returns a fresh descriptor with no state.
     */
    public OnboardingTabDescriptor createFactory() {
        return new OnboardingTabDescriptor();
    }

    @Override
    public AbstractQueryBuilder getDescriptor() {
        return createFactory();
    }

}
