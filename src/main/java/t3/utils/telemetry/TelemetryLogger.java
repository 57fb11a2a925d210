/*
 * Turns user actions, connection changes and server-call outcomes into telemetry events. Each
 * event is a ProgressEvent with an optional BSON Document of details, handed to every registered
 * EventListener in the order they were added. Public log methods build the detail document, often
 * through private helpers that sort a connection into local, network or other by matching its
 * first host and connection string against fixed hostname fragments, and then call the private log
 * overload. The singleton also holds session state: version and license strings and the two
 * connection managers set through setters, plus a set of collections whose document count was
 * already logged. createGeneralDetails reads that state to build a snapshot of settings,
 * connection counts, OS and screen data, so the setters must run before it is called.
 */
package t3.utils.telemetry;

import com.google.common.base.Strings;
import com.google.common.hash.Hashing;
import com.mongodb.MongoException;
import com.mongodb.connection.ClusterConnectionMode;

import java.io.IOException;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bson.Document;
import org.bson.types.ObjectId;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.compare.ui.DataCompareSession;
import app.comparison.ComparisonConfig;
import app.eldanex.gui.AppWindow;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.actions.DataMaskingCommand;
import t3.eldanex.gui.ssh.store.SshCredentialAction;
import t3.eldanex.gui.tour.FeatureTour;
import app.resource.ConnectionContext;
import app.veltavio.SqlFormat;
import t3.veltavio.connection.SqlConnection;
import app.task.DataMaskingUtils;
import app.tasks.ScheduledTask;
import app.utils.AppInfo;
import app.utils.FeatureFlags;
import app.utils.OperatingSystem;
import app.utils.TextUtils;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.ConnectionException;
import app.utils.connman.ConnectionManager2;
import app.utils.connman.ConnectionMode;
import app.utils.connman.SqlConnectionManager;
import app.utils.docsview.ViewMode;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.ServerNode;
import t3.utils.osversion.ProcessRunner;
import t3.utils.store.AppSettings;
import t3.utils.store.consent.ConsentGate;
import t3.utils.export.ExportJob;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.node.ExportNode;
import t3.utils.explain.ExplainVerbosity;
import t3.utils.bookmark.ui.BookmarkEditResult;
import t3.utils.bookmark.ui.BookmarkRecord;
import t3.utils.bookmark.ui.BookmarkSource;
import t3.utils.bookmark.ui.QueryContext;
import t3.common.license.LicenseSession;
import t3.common.account.AccountManager;
import t3.common.license.account.LmLicense;
import t3.common.license.edition.FreeEdition;
import t3.utils.swt.UiThread;

/**
 * As an enum with one constant, INSTANCE is created once by the JVM, so every caller shares the
 * same listener list, session set and injected managers.
 */
public enum TelemetryLogger {
    INSTANCE;

    /**
     * Raw list of EventListener objects that log casts when it iterates. An event logged before
     * any listener is added reaches nobody and is not queued for later listeners.
     */
    private final List listeners = new ArrayList<>();
    /**
     * Stays null until setAppVersion runs, and createGeneralDetails then records a null version.
     * licenseType below behaves the same way with setLicenseType.
     */
    private String appVersion;
    /**
     * Holds "connectionName.databaseName.collectionName" keys added by logDocumentCount. Keys are
     * never removed, so the set grows for the life of the process; isCollectionDataAlreadySent
     * reads it.
     */
    private final Set collectionDataSendPerSession = new HashSet<>();
    /**
     * Only getCheckForUpdates is read from it, for the checkForUpdates field of the general
     * details.
     */
    private final ConsentGate onlineSettingsStore = new ConsentGate();
    private String licenseType;
    /**
     * Both managers are dereferenced without a null check in createGeneralDetails, so
     * setConnectionManager and setSQLConnectionManager must be called before that method runs.
     */
    private ConnectionManager2 connectionManager;
    private SqlConnectionManager sqlConnectionHandler;

    /**
     * Maps a count to a range label with decade-wide buckets. The lower bound is inclusive and the
     * upper bound exclusive. For 5000, bracket 0 fails both tests and bracket 1 returns
     * "1000-10000". Counts of 1_000_000_000 and above pass through the whole loop and get
     * ">1000000000".
     */
    private static String getBucket(long l) {
        long[][] brackets = new long[][]{{0, 1_000}, {1_000, 10_000}, {10_000, 100_000}, {100_000, 1_000_000}, {1_000_000, 10_000_000}, {10_000_000, 100_000_000}, {100_000_000, 1_000_000_000}};
        for (int i = 0; i < brackets.length; i++) {
            // Bracket 0 has no lower-bound test, so anything below 1000, negatives included, is
            // labelled "<1000". Without this branch the test below would reject negatives and
            // would label small counts "0-1000".
            if (brackets[i][0] == 0 && l < brackets[i][1]) {
                return "<1000";
            }

            if (l >= brackets[i][0] && l < brackets[i][1]) {
                return "" + brackets[i][0] + "-" + brackets[i][1];
            }
        }

        return ">1000000000";
    }

    /**
     * Runs "lsb_release -a" and joins the output lines, each followed by a newline. If the runner
     * throws IOException or is interrupted, the error goes to the debug log and whatever was
     * collected is returned, often an empty string.
     */
    private static String getLinuxDistroInfo() {
        StringBuilder sb = new StringBuilder();
        List cmd = List.of("lsb_release", "-a");
        try {
            ProcessRunner.runCommand(cmd).forEach(line -> sb.append(line).append('\n'));
        } catch (InterruptedException | IOException e) {
            Logger.debug(e, "Error whilst attempting to read distro info.");
        }
        return sb.toString();
    }

    /**
     * The list allows duplicates, so a listener added twice receives every event twice.
     */
    public void addListener(EventListener eventListener) {
        synchronized (listeners) {
            listeners.add(eventListener);
        }
    }

    public void setAppVersion(String version) {
        this.appVersion = version;
    }

    public void setLicenseType(String licenseType) {
        this.licenseType = licenseType;
    }

    public void setConnectionManager(ConnectionManager2 connectionManager) {
        this.connectionManager = connectionManager;
    }

    public void setSQLConnectionManager(SqlConnectionManager sqlConnectionHandler) {
        this.sqlConnectionHandler = sqlConnectionHandler;
    }

    /**
     * Events sent through this overload reach listeners with a null details argument. The failure
     * methods below instead pass an empty Document when they have nothing to add.
     */
    private void log(ProgressEvent event) {
        log(event, null);
    }

    /**
     * Each receive call runs synchronously on the caller's thread. If one listener throws, the
     * loop stops, later listeners miss that event, and the exception reaches the caller of the
     * public log method.
     */
    private void log(ProgressEvent event, Document details) {
        for (EventListener listener : (List<EventListener>) listeners) {
            listener.receive(event, details);
        }
    }

    /**
     * Builds the connection document shared by logConnected, logFailedConnection and
     * logDisconnected, with the keys type and cloudDB, shared, mode, success, proxy and authMode.
     * mode and success are omitted when null, so the failure and disconnect paths, which pass null
     * for both, carry neither key.
     */
    private Document createConnectionDetails(Connection3 connection, ConnectionMode connectionMode, Boolean success) {
        Document details = new Document();

        createConnectionTypeDetails(connection, details);

        // true whenever the resource info names a shared folder. Only that boolean is recorded,
        // not the folder.
        details.append("shared", connection.getResourceInfo().getSharedFolder() != null);

        if (connectionMode != null) {
            details.append("mode", connectionMode.toString());
        }

        if (success != null) {
            details.append("success", success);
        }

        createConnectionProxyDetails(connection, details);

        details.append("authMode", connection.getAuthenticationMode().getName());

        return details;
    }

    /**
     * The local test comes first and looks only at the first host, so a connection to
     * "localhost:27017" is "local" even if its connection string contains a cloud fragment. Only
     * network connections get a cloudDB key, chosen in the order atlas, documentdb, cosmosdb. A
     * connection that is neither local nor network is "other" and gets no cloudDB. With first host
     * "x.docdb.amazonaws.com:27017", isNetworkConnection is true and the chain yields cloudDB
     * "documentdb".
     */
    private void createConnectionTypeDetails(Connection3 connection, Document details) {
        String docDBType = "other";
        if (isLocalConnection(connection)) {
            docDBType = "local";
        } else if (isNetworkConnection(connection)) {
            docDBType = "network";
            if (isAtlasConnection(connection)) {
                details.append("cloudDB", "atlas");
            } else if (isDocumentDBConnection(connection)) {
                details.append("cloudDB", "documentdb");
            } else if (isCosmosDBConnection(connection)) {
                details.append("cloudDB", "cosmosdb");
            } else {
                details.append("cloudDB", "other");
            }
        }

        details.append("type", docDBType);
    }

    /**
     * Only SOCKS and HTTP proxies add a proxy key, so a DIRECT proxy leaves it out. type() is
     * called directly on getProxy(), so that method must return a non-null Proxy.
     */
    private static void createConnectionProxyDetails(Connection3 connection, Document doc) {
        Proxy proxy = connection.getProxy();
        if (proxy.type() == Proxy.Type.SOCKS) {
            doc.append("proxy", "socks");
        } else if (proxy.type() == Proxy.Type.HTTP) {
            doc.append("proxy", "http");
        }
    }

    /**
     * The SQL variant has two types only: anything not judged local becomes "network". It has no
     * cloudDB, mode, success or authMode keys. The proxy step is written inline because
     * createConnectionProxyDetails takes a Connection3.
     */
    private Document createConnectionDetails(SqlConnection sqlConnection) {
        Document details = new Document();

        String connectionType;
        if (isLocalConnection(sqlConnection)) {
            connectionType = "local";
        } else {
            connectionType = "network";
        }
        details.append("type", connectionType);
        details.append("shared", sqlConnection.getResourceInfo().getSharedFolder() != null);

        Proxy proxy = sqlConnection.getProxy();
        if (proxy.type() == Proxy.Type.SOCKS) {
            details.append("proxy", "socks");
        } else if (proxy.type() == Proxy.Type.HTTP) {
            details.append("proxy", "http");
        }

        return details;
    }

    /**
     * success is a Boolean rather than a boolean so callers can pass null to leave the key out.
     */
    public void logConnected(Connection3 connection, ConnectionMode connectionMode, Boolean success) {
        Document details = createConnectionDetails(connection, connectionMode, success);

        log(ProgressEvent.CONNECTED, details);
    }

    /**
     * The event is recorded even when exception is null; only the message key is left out in that
     * case.
     */
    public void logFailedConnection(ConnectionException exception, Connection3 connection) {
        Document details = createConnectionDetails(connection, null, null);

        if (exception != null) {
            details.append("message", exception.getMessage());
        }
        log(ProgressEvent.CONNECTION_FAILED, details);
    }

    public void logConnected(SqlConnection sqlConnection) {
        Document details = createConnectionDetails(sqlConnection);

        log(ProgressEvent.SQL_CONNECTED, details);
    }

    /**
     * The server version string is recorded as given, with no parsing or null check.
     */
    public void logConnectedVersion(String version) {
        Document details = new Document().append("version", version);
        log(ProgressEvent.CONNECTED_VERSION, details);
    }

    public void logSQLConnectedVersion(String version) {
        Document details = new Document().append("version", version);
        log(ProgressEvent.SQL_CONNECTED_VERSION, details);
    }

    /**
     * domain, API URL and the raw response text are each stored under their own key, unmodified.
     */
    public void logObtainAccessTokenFailed(String domain, String lmApiUrl, String response) {
        Document details = new Document().append("domain", domain).append("lmApiUrl", lmApiUrl).append("response", response);
        log(ProgressEvent.OBTAIN_ACCESS_TOKEN_FAILED, details);
    }

    public void logDisconnected(Connection3 connection) {
        Document details = createConnectionDetails(connection, null, null);

        log(ProgressEvent.DISCONNECTED, details);
    }

    public void logDisconnected(SqlConnection sqlConnection) {
        Document details = createConnectionDetails(sqlConnection);

        log(ProgressEvent.SQL_DISCONNECTED, details);
    }

    public void logOpenedConnectionFromMyConnectionResources() {
        log(ProgressEvent.OPENED_CONNECTION_FROM_MY_CONNECTION_RESOURCES);
    }

    public void logOpenedConnectionFromConnectionManagerList() {
        log(ProgressEvent.OPENED_CONNECTION_FROM_CONNECTION_MANAGER_LIST);
    }

    public void logOpenedConnectionFromToolbarDropDown() {
        log(ProgressEvent.OPENED_CONNECTION_FROM_TOOLBAR_DROP_DOWN);
    }

    public void logOpenedConnectionFromQuickstartPage() {
        log(ProgressEvent.OPENED_CONNECTION_FROM_QUICKSTART_PAGE);
    }

    public void logOpenedMongoAtlasLinkFromQuickstartPage() {
        log(ProgressEvent.OPENED_MONGO_ATLAS_LINK_FROM_QUICKSTART);
    }

    /**
     * Same OPENED_COLLECTION_VIEW event as the no-argument overload below, but with registeredFrom
     * taken through TextUtils.asString. Listeners can tell the two calls apart only by whether
     * details are present.
     */
    public void logOpenedCollectionView(String from) {
        log(ProgressEvent.OPENED_COLLECTION_VIEW, new Document("registeredFrom", TextUtils.asString(from)));
    }

    public void logColorCodeConnection() {
        log(ProgressEvent.COLOR_CODE_CONNECTION);
    }

    public void logOpenedCollectionView() {
        log(ProgressEvent.OPENED_COLLECTION_VIEW);
    }

    public void logOpenedCollectionViewCustomPageSize() {
        log(ProgressEvent.OPENED_COLLECTION_VIEW_CUSTOM_PAGE_SIZE);
    }

    public void logOpenedViewView() {
        log(ProgressEvent.OPENED_VIEW_VIEW);
    }

    public void logOpenedReferenceView() {
        log(ProgressEvent.OPENED_REFERENCE_VIEW);
    }

    /**
     * Listeners see the key names, not the parameter names: viewMode is stored as viewType, and
     * validJson as isView.
     */
    public void logExecutedFindQueryInCollectionView(boolean query, boolean projection, boolean sort, boolean skip, boolean limit, boolean queryBuilder, String viewMode, boolean validJson, boolean allowDiskUse, boolean collationChecked) {
        Document details = new Document().append("isQuery", query).append("isProjection", projection).append("isSort", sort)
                .append("isSkip", skip).append("isLimit", limit).append("isQueryBuilder", queryBuilder)
                .append("viewType", viewMode).append("isView", validJson).append("allowDiskUse", allowDiskUse)
                .append("isCollation", collationChecked);
        log(ProgressEvent.EXECUTED_FIND_QUERY_IN_COLLECTION_VIEW, details);
    }

    public void logCopyAndPasteItemBetweenConnections() {
        log(ProgressEvent.COPY_AND_PASTE_ITEM_BETWEEN_CONNECTIONS);
    }

    public void logOpenedIndexTab() {
        log(ProgressEvent.OPENED_INDEX_TAB);
    }

    public void logOpenedIntelliShell(String from) {
        log(ProgressEvent.OPENED_INTELLISHELL, new Document("registeredFrom", TextUtils.asString(from)));
    }

    /**
     * A null val sends no event at all. Otherwise the details carry only the int from hash, so
     * equal strings give equal values across events while the string itself is not placed in the
     * document. The three other logOpenedFileIn methods follow the same rule.
     */
    public void logOpenedFileInIntelliShell(String val) {
        if (val == null) {
            return;
        }

        Document details = new Document("hash", hash(val));
        log(ProgressEvent.OPENED_FILE_IN_INTELLISHELL, details);
    }

    public void logEnabledQueryAssist() {
        log(ProgressEvent.ENABLED_QUERY_ASSIST);
    }

    public void logDisabledQueryAssist() {
        log(ProgressEvent.DISABLED_QUERY_ASSIST);
    }

    /**
     * statementType is stored under executionStyle.
     */
    public void logExecutedQueryInIntelliShell(String statementType, String viewType) {
        Document details = new Document().append("executionStyle", statementType).append("viewType", viewType);
        log(ProgressEvent.EXECUTED_QUERY_IN_INTELLISHELL, details);
    }

    public void logOpenedSqlTab(String from) {
        log(ProgressEvent.OPENED_SQL_TAB, new Document("registeredFrom", TextUtils.asString(from)));
    }

    public void logOpenedFileInSqlTab(String val) {
        if (val == null) {
            return;
        }

        Document details = new Document("hash", hash(val));
        log(ProgressEvent.OPENED_FILE_IN_SQL_TAB, details);
    }

    /**
     * executionMethod is stored under querySource, and viewMode under viewType.
     */
    public void logExecutedQueryInSqlTab(String activeTab, String viewMode, String executionMethod) {
        Document details = new Document().append("activeTab", activeTab).append("viewType", viewMode).append("querySource", executionMethod);
        log(ProgressEvent.EXECUTED_QUERY_IN_SQL_TAB, details);
    }

    public void logOpenedAggregationScreen(String from) {
        log(ProgressEvent.OPENED_AGGREGATION_SCREEN, new Document("registeredFrom", TextUtils.asString(from)));
    }

    public void logOpenedFileInAggregationScreen(String val) {
        if (val == null) {
            return;
        }
        Document details = new Document("hash", hash(val));
        log(ProgressEvent.OPENED_FILE_IN_AGGREGATION_SCREEN, details);
    }

    /**
     * Shares its keys with the two per-stage methods below but has no stageNum, since the whole
     * pipeline ran.
     */
    public void logExecutedEntirePipelineInAggregationScreen(int numberOfStages, boolean retainResults, String viewMode, boolean validView) {
        Document details = new Document().append("numStages", numberOfStages).append("isRetainResults", retainResults)
                .append("viewType", viewMode).append("isView", validView);
        log(ProgressEvent.EXECUTED_FULL_PIPELINE_IN_AGGREGATION_SCREEN, details);
    }

    public void logExecutedInputToStageInAggregationScreen(int stage, int numberOfStages, boolean retainResults, String viewMode, boolean validView) {
        Document details = new Document().append("stageNum", stage).append("numStages", numberOfStages).append("isRetainResults", retainResults)
                .append("viewType", viewMode).append("isView", validView);
        log(ProgressEvent.EXECUTED_INPUT_TO_STAGE_IN_AGGREGATION_SCREEN, details);
    }

    /**
     * Details are identical to the input-to-stage variant; only the event constant differs.
     */
    public void logExecutedOutputFromStageInAggregationScreen(int stage, int numberOfStages, boolean retainResults, String viewMode, boolean validView) {
        Document details = new Document().append("stageNum", stage).append("numStages", numberOfStages).append("isRetainResults", retainResults)
                .append("viewType", viewMode).append("isView", validView);
        log(ProgressEvent.EXECUTED_OUTPUT_FROM_STAGE_IN_AGGREGATION_SCREEN, details);
    }

    public void logOpenedSearchTab() {
        log(ProgressEvent.OPENED_SEARCH_TAB);
    }

    public void logOpenedCreateView() {
        log(ProgressEvent.OPENED_CREATE_VIEW);
    }

    public void logOpenedEditView() {
        log(ProgressEvent.OPENED_EDIT_VIEW);
    }

    public void logOpenedMapReduceScreen() {
        log(ProgressEvent.OPENED_MAP_REDUCE_SCREEN);
    }

    public void logOpenedFileInMapReduceScreen(String val) {
        if (val == null) {
            return;
        }

        Document details = new Document("hash", hash(val));
        log(ProgressEvent.OPENED_FILE_IN_MAP_REDUCE_SCREEN, details);
    }

    public void logOpenedVisualQueryBuilder(String activeParentTab) {
        Document details = new Document().append("activeTab", activeParentTab);
        log(ProgressEvent.OPENED_VQB, details);
    }

    public void logExecutedVisualQueryBuilder(String activeParentTab) {
        Document details = new Document().append("activeTab", activeParentTab);
        log(ProgressEvent.EXECUTED_VQB, details);
    }

    public void logExecutedFullJobInMapReduceScreen(boolean retainResults, String viewMode) {
        Document details = new Document().append("isRetainResults", retainResults).append("viewType", viewMode);
        log(ProgressEvent.EXECUTED_FULL_JOB_IN_MAP_REDUCE_SCREEN, details);
    }

    /**
     * stage is a String here, unlike the int stage numbers of the aggregation methods.
     */
    public void logExecutedInputToStageInMapReduceScreen(String stage, boolean retainResults, String viewMode) {
        Document details = new Document().append("stage", stage).append("isRetainResults", retainResults).append("viewType", viewMode);
        log(ProgressEvent.EXECUTED_INPUT_TO_STAGE_IN_MAP_REDUCE_SCREEN, details);
    }

    /**
     * Same details as the input variant, sent as EXECUTED_OUTPUT_TO_STAGE_IN_MAP_REDUCE_SCREEN.
     */
    public void logExecutedOutputFromStageInMapReduceScreen(String stage, boolean retainResults, String viewMode) {
        Document details = new Document().append("stage", stage).append("isRetainResults", retainResults).append("viewType", viewMode);
        log(ProgressEvent.EXECUTED_OUTPUT_TO_STAGE_IN_MAP_REDUCE_SCREEN, details);
    }

    /**
     * Both view modes are converted with TextUtils.asString rather than toString, and stored under
     * from and to.
     */
    public void logSwitchedViewType(ViewMode fromViewType, ViewMode toViewType) {
        Document det = new Document().append("from", TextUtils.asString(fromViewType)).append("to", TextUtils.asString(toViewType));
        log(ProgressEvent.SWITCHED_VIEW_TYPE, det);
    }

    public void logOpenedStoredJsManager() {
        log(ProgressEvent.OPENED_STORED_JS_MANAGER);
    }

    public void logOpenedSqlImportTab() {
        log(ProgressEvent.OPENED_SQL_IMPORT_TAB);
    }

    public void logOpenedMigrationFromSqlTab() {
        log(ProgressEvent.OPENED_MIGRATION_FROM_SQL_TAB);
    }

    public void logOpenedMigrationToSqlTab() {
        log(ProgressEvent.OPENED_MIGRATION_TO_SQL_TAB);
    }

    public void logHackoladeSqlMigrationFileAdded() {
        log(ProgressEvent.HACKOLADE_SQL_MIGRATION_FILE_ADDED);
    }

    public void logHackoladeSqlMigrationStarted() {
        log(ProgressEvent.HACKOLADE_SQL_MIGRATION_STARTED);
    }

    public void logOpenedUsersTab() {
        log(ProgressEvent.OPENED_USERS_TAB);
    }

    public void logOpenedRolesTab() {
        log(ProgressEvent.OPENED_ROLES_TAB);
    }

    public void logOpenedGridFsTab() {
        log(ProgressEvent.OPENED_GRIDFS_TAB);
    }

    public void logOpenedDataCompareAndSync() {
        log(ProgressEvent.OPENED_DATA_COMPARE_AND_SYNC);
    }

    /**
     * Builds one sub-document per ComparisonConfig, in the order getComparisons returns them, and
     * stores the list under comparisons; an empty session sends an empty list. isSourceFilter and
     * isTargetFilter are false for null or empty filter text. isSameFilter uses Objects.equals, so
     * two null filters count as the same. Example: a source filter "{a: 1}" with a null target
     * filter gives isSourceFilter true, isTargetFilter false and isSameFilter false.
     */
    public void logRanComparisonInDataCompareAndSync(DataCompareSession comparison) {
        List comparisons = new ArrayList();
        for (ComparisonConfig config : comparison.getComparisons()) {
            // matchOn depends only on isMatchOnId. numSelectedFields is still read from the
            // effective match fields in both cases.
            String matchOn = config.isMatchOnId() ? "ID" : "SELECTED_FIELDS";
            int numSelectedFields = config.getEffectiveMatchFields().size();
            String compareMode = config.getCompareMode().toString();
            int wsCompareNumSpecifiedFields = config.getComparisonFields().size();
            int wsCompareNumIgnoredFields = config.getIgnoredFields().size();
            int batchSize = config.getBatchSize();
            boolean sourceHasFilter = !TextUtils.isNullOrEmpty(config.getSourceConfig().getFilterQuery());
            boolean destinationHasFilter = !TextUtils.isNullOrEmpty(config.getTargetConfig().getFilterQuery());
            boolean sameFilterForBothSides = Objects.equals(config.getSourceConfig().getFilterQuery(), config.getTargetConfig().getFilterQuery());

            // treatNumbersEqually comes straight from isNumbersEqual and is the only key not
            // prepared in a local variable above.
            comparisons.add(new Document().append("matchOn", matchOn).append("numSelectedFields", numSelectedFields).append("compare", compareMode).append("numSpecifiedFields", wsCompareNumSpecifiedFields).append("numIgnoredFields", wsCompareNumIgnoredFields).append("batchSize", batchSize).append("isSourceFilter", sourceHasFilter).append("isTargetFilter", destinationHasFilter).append("isSameFilter", sameFilterForBothSides).append("treatNumbersEqually", config.isNumbersEqual()));
        }

        Document details = new Document("comparisons", comparisons);
        log(ProgressEvent.RAN_COMPARISON_IN_DATA_COMPARE_AND_SYNC, details);
    }

    public void logOpenedSchemaExplorer() {
        log(ProgressEvent.OPENED_SCHEMA_EXPLORER);
    }

    /**
     * analyze and analyzeN record the sampling choice as given, and the three booleans record
     * whether the options were set.
     */
    public void logRanAnalysisInSchemaExplorer(String analyze, int analyzeNSize, boolean omitArrayElements, boolean query, boolean sort) {
        Document details = new Document().append("analyze", analyze).append("analyzeN", analyzeNSize)
                .append("isOmitArrayElements", omitArrayElements).append("isQuery", query).append("isSort", sort);
        log(ProgressEvent.RAN_ANALYSIS_IN_SCHEMA_EXPLORER, details);
    }

    /**
     * sqlFormat is always the literal "N/A", so import events carry the same key set as migration
     * events.
     */
    public void logExecutedImport(String sourceFormat, boolean fromClipboard) {
        Document details = new Document().append("sourceFormat", sourceFormat).append("isFromClipboard", fromClipboard).append("sqlFormat", "N/A");
        log(ProgressEvent.EXECUTED_IMPORT, details);
    }

    /**
     * name() is called on sqlFormat, so it must not be null.
     */
    public void logExecutedMigrationFromSql(SqlFormat sqlFormat) {
        Document details = new Document().append("sqlFormat", sqlFormat.name());
        log(ProgressEvent.EXECUTED_MIGRATION_FROM_SQL, details);
    }

    public void logExecutedMigrationToSql(SqlFormat sqlFormat, int numberOfExportUnits, int numberOfIncrementalUnits) {
        Document details = new Document().append("sqlFormat", sqlFormat.name()).append("numberOfExportUnits", numberOfExportUnits).append("numberOfIncrementalUnits", numberOfIncrementalUnits);
        log(ProgressEvent.EXECUTED_MIGRATION_TO_SQL, details);
    }

    public void logExecutedReschema(int numberOfExportUnits) {
        Document details = new Document().append("numUnits", numberOfExportUnits);
        log(ProgressEvent.EXECUTED_RESCHEMA, details);
    }

    /**
     * The raw list is passed to a helper typed List<ExportNode> without a check. An element that
     * is not an ExportNode fails with ClassCastException when the stream maps it.
     */
    public void logOpenExportTab(List collections, ExportFormat exportFormat, String exportOrigin) {
        log(ProgressEvent.OPENED_EXPORT_TAB, createExportTelemetryDetails(collections, exportFormat, exportOrigin));
    }

    /**
     * exportSources is the list of node names in input order; format is the enum constant name.
     */
    private Document createExportTelemetryDetails(List<ExportNode> collections, ExportFormat exportFormat, String exportOrigin) {
        List exportDetails = collections.stream().map(ExportNode::getNodeName).toList();
        return new Document("format", exportFormat.name()).append("exportSources", exportDetails).append("origin", exportOrigin);
    }

    public void logExecutedExport(ExportJob exportJob, List exportSources) {
        log(ProgressEvent.EXECUTED_EXPORT, createExportExecutionDetails(exportJob, exportSources));
    }

    /**
     * numberOfIncrementalUnits counts the export units with incremental execution enabled. Three
     * units with one incremental gives numberOfExportUnits 3 and numberOfIncrementalUnits 1.
     * exportSources is stored as given under exportDetails.
     */
    private Document createExportExecutionDetails(ExportJob exportJob, List exportSources) {
        final int numberOfIncrementalUnits = (int) exportJob.getExportUnits().stream().filter(ExportUnit::isIncrementalExecutionEnabled).count();
        return new Document().append("numberOfExportUnits", exportJob.getExportUnits().size()).append("numberOfIncrementalUnits", numberOfIncrementalUnits).append("exportDetails", exportSources);
    }

    /**
     * The server is identified only by the hash of its connection id's string form.
     */
    private Document createDatabaseCountDetails(ServerNode db, int count) {
        return new Document().append("hash", hash(db.getConnectionItem().getConnection().getId().toString())).append("count", count);
    }

    public void logDatabaseCount(ServerNode db, int count) {
        Document details = createDatabaseCountDetails(db, count);
        log(ProgressEvent.DATABASE_COUNT, details);
    }

    /**
     * Hashes "connectionId.name": for id "abc" and name "sales" that is hash("abc.sales"), so
     * equal names on different connections give different values.
     */
    private Document createCollectionCountDetails(DatabaseNode collection, int count) {
        return new Document().append("hash", hash(collection.getConnectionItem().getConnection().getId() + "." + collection.getName())).append("count", count);
    }

    public void logCollectionCount(DatabaseNode collection, int count) {
        Document details = createCollectionCountDetails(collection, count);
        log(ProgressEvent.COLLECTION_COUNT, details);
    }

    /**
     * Lets callers skip logDocumentCount for a collection already reported this session.
     * logDocumentCount does not check the set itself, so calling it twice sends two events.
     */
    public boolean isCollectionDataAlreadySent(String collectionUid) {
        return collectionDataSendPerSession.contains(collectionUid);
    }

    /**
     * Only the bucketed range is sent; the collection key is added to the session set after the
     * event. A count of 250 is sent as "<1000" and 42_000 as "10000-100000". Because count is an
     * int, ">1000000000" covers 1_000_000_000 up to Integer.MAX_VALUE.
     */
    public void logDocumentCount(CollectionTreeNode collectionItem, int count) {
        String collectionUid = collectionItem.getConnectionInfo().getName() + "." + collectionItem.getDatabaseName() + "." + collectionItem.getName();
        Document details = new Document().append("countRange", getBucket(count));
        log(ProgressEvent.DOCUMENT_COUNT, details);
        collectionDataSendPerSession.add(collectionUid);
    }

    public void logInlineEditStarted() {
        log(ProgressEvent.INLINE_EDIT_STARTED);
    }

    public void logOpenedQueryCodeTab(String parentTab, String currentLanguage) {
        // The key "current language" contains a space, unlike the other keys in this class.
        Document details = new Document().append("parentTab", parentTab).append("current language", currentLanguage);
        log(ProgressEvent.OPEN_QUERY_CODE_SUBTAB, details);
    }

    public void logQueryCodeSwitchComboLanguage(String parentTab, String fromLang, String toLang) {
        Document details = new Document().append("parentTab", parentTab).append("from", fromLang).append("to", toLang);
        log(ProgressEvent.QUERY_CODE_SWITCHED_LANGUAGE_DETAILS, details);
    }

    public void logClickOnToolbarIcon(String id) {
        Document details = new Document().append("toolIconId", id);
        log(ProgressEvent.TOOLBAR_ICON_CLICK, details);
    }

    public void logOpenedCurrentOps() {
        log(ProgressEvent.OPENED_CURRENT_OPS);
    }

    /**
     * A null exception still sends the event, with an empty details document rather than null.
     * code is the MongoException error code.
     */
    public void logFailedReadingCurrentOps(MongoException e) {
        Document details = new Document();
        if (e != null) {
            details.append("code", e.getCode()).append("message", e.getMessage());
        }
        log(ProgressEvent.FAILED_READING_CURRENT_OPS, details);
    }

    /**
     * The SQL parameter is stored under result and typeAction under action.
     */
    public void logNonCommercialRestrictionsOnConnectionsDialogShown(String typeAction, String SQL) {
        Document details = new Document().append("action", typeAction).append("result", SQL);
        log(ProgressEvent.NON_COMMERCIAL_RESTRICTIONS_ON_CONNECTIONS_DIALOG_SHOWN, details);
    }

    public void logNonCommercialRestrictionsOnSelectConnectionsWizardAction(String action) {
        Document details = new Document().append("action", action);
        log(ProgressEvent.NON_COMMERCIAL_RESTRICTIONS_ON_SELECT_CONNECTIONS_WIZARD_ACTION, details);
    }

    /**
     * The exit code is recorded as given; no value is treated as success or failure here.
     */
    public void logUpdateDownload(String previousVersion, String newVersion, int updateExitCode) {
        final Document details = new Document()
                .append("updatingFromVersion", previousVersion)
                .append("updatingToVersion", newVersion)
                .append("exitCode", updateExitCode);

        log(ProgressEvent.UPDATE_DOWNLOAD, details);
    }

    public void logChangedDefaultCollectionView(String previousValue, String newValue) {
        Document details = new Document().append("previousViewType", previousValue).append("newViewType", newValue);
        log(ProgressEvent.DEFAULT_COLLECTION_VIEW_CHANGED, details);
    }

    public void logExplainFailed(ExplainVerbosity explainVerbosity) {
        // toString is called on the verbosity, so a null argument throws before any event is sent.
        // logExplainExecuted below behaves the same way.
        Document details = new Document().append("verbosity", explainVerbosity.toString());
        log(ProgressEvent.EXPLAIN_FAILED, details);
    }

    public void logExplainExecuted(ExplainVerbosity explainVerbosity) {
        Document details = new Document().append("verbosity", explainVerbosity.toString());
        log(ProgressEvent.EXPLAIN_EXECUTED, details);
    }

    public void logReschemaAddedTarget(boolean isNewTarget) {
        Document details = new Document().append("isNewTarget", isNewTarget);
        log(ProgressEvent.RESCHEMA_ADDED_TARGET, details);
    }

    /**
     * launch is "scheduled" when isScanned is true and "manual" otherwise; type is whatever
     * getType returns.
     */
    public void logTaskExecuted(ScheduledTask task, boolean isScanned) {
        final Document details = new Document()
                .append("type", task.getType())
                .append("launch", isScanned ? "scheduled" : "manual");
        log(ProgressEvent.TASK_EXECUTED, details);
    }

    /**
     * The list and map are appended as given under type and schedule.
     */
    public void logTaskScheduled(List scheduledTaskTypes, Map schedulerInfo) {
        final Document details = new Document()
                .append("type", scheduledTaskTypes)
                .append("schedule", schedulerInfo);
        log(ProgressEvent.TASK_SCHEDULED, details);
    }

    public void logTaskSchedulerOpened(List scheduledTaskTypes) {
        final Document details = new Document()
                .append("type", scheduledTaskTypes);
        log(ProgressEvent.OPENED_TASK_SCHEDULER, details);
    }

    public void logTasksCloned(Map taskTypes) {
        final Document details = new Document()
                .append("type", taskTypes);
        log(ProgressEvent.TASKS_CLONED, details);
    }

    public void logDataMaskingOpened() {
        log(ProgressEvent.OPENED_DATA_MASKING_TAB);
    }

    public void logIntelliShellScriptTabOpened() {
        log(ProgressEvent.OPENED_INTELLISHELL_SCRIPT_TAB);
    }

    /**
     * The whole detail document comes from DataMaskingUtils.createMaskingDetails.
     */
    public void logDataMaskingExecuted(List dataMaskingUnitList) {
        Document details = DataMaskingUtils.createMaskingDetails(dataMaskingUnitList);
        log(ProgressEvent.EXECUTED_DATA_MASKING, details);
    }

    /**
     * Both branches send the same details; isRunAll only picks RUN_ALL_TASK_UNITS or
     * RUN_SELECTED_UNITS.
     */
    public void logRunTaskUnits(String taskTab, String runType, boolean isRunAll) {
        Document details = new Document().append("taskTab", taskTab).append("runType", runType);

        if (isRunAll) {
            log(ProgressEvent.RUN_ALL_TASK_UNITS, details);
        } else {
            log(ProgressEvent.RUN_SELECTED_UNITS, details);
        }
    }

    /**
     * toString is called on uuid, so it must not be null. The command is described by
     * DataMaskingUtils rather than stored as an object.
     */
    public void logDataMaskingCmdExecuted(UUID uuid, DataMaskingCommand dataMaskingCommand) {
        final Document details = new Document();
        details.put("unitID", uuid.toString());
        details.put("executed_command", DataMaskingUtils.describeCommand(dataMaskingCommand));
        log(ProgressEvent.EXECUTED_DATA_MASKING_COMMAND, details);
    }

    /**
     * The shown and dismissed events carry the same two keys, so listeners can pair them by
     * notificationKey.
     */
    public void logInAppBannerShown(String notificationKey, String bannerText) {
        final Document details = new Document("bannerText", bannerText)
                .append("notificationKey", notificationKey);
        log(ProgressEvent.INAPP_BANNER_SHOWN, details);
    }

    public void logInAppBannerDismissed(String notificationKey, String bannerText) {
        final Document details = new Document("bannerText", bannerText)
                .append("notificationKey", notificationKey);
        log(ProgressEvent.INAPP_BANNER_DISMISS_CLICKED, details);
    }

    public void logInAppBannerLinkClicked(String notificationKey, String url) {
        final Document details = new Document("linkClicked", url)
                .append("notificationKey", notificationKey);
        log(ProgressEvent.INAPP_BANNER_LINK_CLICKED, details);
    }

    /**
     * Invokes the supplier here, on the calling thread, and its result decides both the event and
     * the return value. true logs BOOKMARK_ADDED and returns true; false returns false with no
     * event. A null result fails when the cast Boolean is unboxed.
     */
    public boolean logBookmarkAdded(QueryContext queryContext, BookmarkSource source, Supplier bookmarkAddedFuture) {

        if ((Boolean) bookmarkAddedFuture.get()) {
            logBookmarkEvent(queryContext, source, ProgressEvent.BOOKMARK_ADDED);
            return true;
        }

        return false;
    }

    public void logBookmarkAdded(QueryContext queryContext, BookmarkSource source) {
        logBookmarkEvent(queryContext, source, ProgressEvent.BOOKMARK_ADDED);
    }

    /**
     * The open event is logged at once. The edit event is logged later, and only if editCompleted
     * completes normally with a result whose isSaved is true. thenAccept runs the callback on the
     * thread that completes the future, or immediately if the future is already done. An
     * exceptional completion skips the callback, so only the open event appears.
     */
    public void logEditBookmarkOpenedAndBookmarkEdited(QueryContext queryContext, BookmarkSource source, CompletableFuture editCompleted) {
        logEditBookmarkOpened(queryContext, source);

        editCompleted.thenAccept((Consumer<BookmarkEditResult>) result -> {
            if (result.isSaved()) {
                // INSTANCE is the same object as this, because the enum has a single constant.
                TelemetryLogger.INSTANCE.logBookmarkEdited(queryContext, source, result);
            }
        });
    }

    public void logEditBookmarkOpened(QueryContext queryContext, BookmarkSource source) {
        logBookmarkEvent(queryContext, source, ProgressEvent.OPEN_EDIT_BOOKMARK);
    }

    public void logBookmarkEdited(QueryContext queryContext, BookmarkSource source, BookmarkEditResult result) {
        logBookmarkEvent(queryContext, source, ProgressEvent.BOOKMARK_EDITED, result);
    }

    private void logBookmarkEvent(QueryContext queryContext, BookmarkSource source, ProgressEvent event) {
        logBookmarkEvent(queryContext, source, event, null);
    }

    /**
     * Nothing is logged when queryContext or source is null. isBookmarkChanged is present only
     * when a result is given, and is true only for BOOKMARK_SAVED_AND_CHANGED.
     */
    private void logBookmarkEvent(QueryContext queryContext, BookmarkSource source, ProgressEvent event, BookmarkEditResult result) {
        if (queryContext == null || source == null) return;

        Document det = new Document("parentTab", queryContext.getTabName())
                .append("registeredFrom", source.getLocation())
                .append("method", source.getMethod());

        if (result != null) {
            det.append("isBookmarkChanged", result == BookmarkEditResult.BOOKMARK_SAVED_AND_CHANGED);
        }

        log(event, det);
    }

    /**
     * A null array returns without an event, but tour must be non-null because toString is called
     * on it. The cap overwrites the caller's array in place, so the caller sees the capped values
     * afterwards. {1200, 150000} is sent as the string "[1200, 99999]".
     */
    public void logFeatureTourUsage(FeatureTour tour, long[] stepsTimes) {
        if (stepsTimes == null) return;
        // Capping the stepTime for each step at 99999
        for (int i = 0; i < stepsTimes.length; i++) {
            if (stepsTimes[i] > 99999) stepsTimes[i] = 99999;
        }
        final Document details = new Document("tourId", tour.toString())
                .append("stepsTimes", Arrays.toString(stepsTimes));
        log(ProgressEvent.FEATURE_TOUR_SHOWN, details);
    }

    /**
     * Same key shape as logBookmarkEvent, but registeredFrom and method come from the applied
     * record rather than from a BookmarkSource.
     */
    public void logBookmarkApplied(QueryContext queryContext, BookmarkRecord bookmarkRecord) {
        if (queryContext == null || bookmarkRecord == null) return;

        Document det = new Document("parentTab", queryContext.getTabName())
                .append("registeredFrom", bookmarkRecord.getLocation())
                .append("method", bookmarkRecord.getMethod());

        log(ProgressEvent.BOOKMARK_APPLIED, det);
    }

    /**
     * Unlike the bookmark methods, there is no null check, so a null queryContext throws instead
     * of being skipped.
     */
    public void logHistoryItemApplied(QueryContext queryContext) {
        Document det = new Document("parentTab", queryContext.getTabName());
        log(ProgressEvent.HISTORY_ITEM_APPLIED, det);
    }

    /**
     * registeredFrom is always "Run button", and isBookmarkChanged here carries
     * wasRecentlyApplied.
     */
    public void logBookmarkExecuted(String queryTabName, boolean wasRecentlyApplied) {
        Document det = new Document("parentTab", queryTabName);
        det.append("registeredFrom", "Run button");
        det.append("isBookmarkChanged", wasRecentlyApplied);
        log(ProgressEvent.BOOKMARK_EXECUTED, det);
    }

    public void logCreateNewSharedFolder() {
        log(ProgressEvent.CREATE_SHARED_FOLDER_OPENED);
    }

    /**
     * errorType must be non-null because isEmpty is called on it; the error key is added only when
     * the list has entries. resourceCount holds the map of resources by type.
     */
    public void logCreateNewSharedFolderFinished(Map resourcesByType, int userCount, boolean isSuccess, List errorType) {
        Document det = new Document("resourceCount", resourcesByType);
        det.append("userCount", userCount);
        det.append("success", isSuccess);
        if (!errorType.isEmpty()) {
            det.append("error", errorType);
        }

        log(ProgressEvent.CREATE_SHARED_FOLDER_FINISHED, det);
    }

    public void logManageUserRoleForSharedFolderOpened() {
        log(ProgressEvent.MANAGE_SHARED_FOLDER_USER_ROLES_OPENED);
    }

    /**
     * Same error rule as logCreateNewSharedFolderFinished: a non-null list, and an error key only
     * when it is non-empty.
     */
    public void logUserRoleChangedForSharedFolder(boolean isSuccess, List errorType) {
        Document det = new Document("success", isSuccess);
        if (!errorType.isEmpty()) {
            det.append("error", errorType);
        }

        log(ProgressEvent.MANAGE_SHARED_FOLDER_USER_ROLES_ATTEMPTED, det);
    }

    public void logEmailVerificationBannerOpened(String registeredFrom) {
        Document det = new Document("location", registeredFrom);
        log(ProgressEvent.EMAIL_VERIFICATION_PROMPT_ATTEMPTED, det);
    }

    public void logRefreshServerResourcesClicked() {
        log(ProgressEvent.REFRESH_RESOURCE_INFO_PANE_ATTEMPT);
    }

    /**
     * The preference value is stored under eldeRexDisabled and sent as
     * DISABLE_TEAM_SHARING_PREFERENCE_TAB.
     */
    public void logDisableEldeRexFromPreference(boolean value) {
        Document det = new Document("eldeRexDisabled", value);
        log(ProgressEvent.DISABLE_TEAM_SHARING_PREFERENCE_TAB, det);
    }

    /**
     * The connection is described only by getDescription, stored under type.
     */
    public void logQuickShareInvitationOpened(ConnectionContext conn) {
        Document det = new Document("type", conn.getDescription());
        log(ProgressEvent.QUICKSHARE_SEND_INVITE_OPENED, det);
    }

    public void logOnQuickShareInvitationSent(ConnectionContext conn, int userCount, boolean isSuccess) {
        Document det = new Document("type", conn.getDescription());
        det.append("userCount", userCount);
        det.append("success", isSuccess);
        log(ProgressEvent.QUICKSHARE_SEND_INVITE_FINISHED, det);
    }

    /**
     * isSuccess is stored as accepted and viewAfterAccept as acceptAll. logQuickShareRejectInvite
     * below mirrors this with rejected and rejectAll.
     */
    public void logQuickShareAcceptInvite(boolean sharedFolderBulkAction, ConnectionContext conn, boolean isSuccess, boolean viewAfterAccept) {
        Document det = new Document("sharedFolder", sharedFolderBulkAction);
        det.append("type", conn.getDescription());
        det.append("accepted", isSuccess);
        det.append("acceptAll", viewAfterAccept);
        log(ProgressEvent.QUICKSHARE_ACCEPT_INVITE, det);
    }

    public void logQuickShareRejectInvite(boolean sharedFolderBulkAction, ConnectionContext conn, boolean isSuccess, boolean viewRejected) {
        Document det = new Document("sharedFolder", sharedFolderBulkAction);
        det.append("type", conn.getDescription());
        det.append("rejected", isSuccess);
        det.append("rejectAll", viewRejected);
        log(ProgressEvent.QUICKSHARE_REJECT_INVITE, det);
    }

    public void logInAppRegistrationBrowserLaunch() {
        log(ProgressEvent.PRODUCT_ACTIVATION_IN_APP_REGISTRATION_BROWSER_LAUNCH);
    }

    public void logInAppRegistrationCancelPressed(String currentPage) {
        Document det = new Document("currentPage", currentPage);
        log(ProgressEvent.PRODUCT_ACTIVATION_IN_APP_REGISTRATION_CANCEL_PRESSED, det);
    }

    public void logDisableTrialConfirmationDialogShown(boolean value) {
        Document det = new Document("trialDisabled", value);
        log(ProgressEvent.DISABLE_TRIAL_CONFIRMATION_DIALOG_SHOWN, det);
    }

    public void logDisabledQueryAssistByDefaultForNewIntelliShellTabs() {
        log(ProgressEvent.DISABLE_QUERY_ASSIST_BY_DEFAULT_FOR_NEW_INTELLISHELL_TABS);
    }

    public void logEnabledQueryAssistByDefaultForNewIntelliShellTabs() {
        log(ProgressEvent.ENABLE_QUERY_ASSIST_BY_DEFAULT_FOR_NEW_INTELLISHELL_TABS);
    }

    /**
     * This method and the index and validator methods that follow send only their event, with null
     * details.
     */
    public void logIndexOpen() {
        log(ProgressEvent.INDEX_OPEN);
    }

    public void logIndexAdd() {
        log(ProgressEvent.INDEX_ADD);
    }

    public void logIndexModify() {
        log(ProgressEvent.INDEX_MODIFY);
    }

    public void logIndexDrop() {
        log(ProgressEvent.INDEX_DROP);
    }

    public void logIndexHide() {
        log(ProgressEvent.INDEX_HIDE);
    }

    public void logIndexUnHide() {
        log(ProgressEvent.INDEX_UNHIDE);
    }

    public void logIndexCopy() {
        log(ProgressEvent.INDEX_COPY);
    }

    public void logIndexPaste() {
        log(ProgressEvent.INDEX_PASTE);
    }

    public void logCreateIndex() {
        log(ProgressEvent.CREATE_INDEX);
    }

    public void logDropAndRecreateIndex() {
        log(ProgressEvent.DROP_AND_RECREATE_INDEX);
    }

    /**
     * registeredFrom is stored as given, without TextUtils.asString, so a null stays null.
     */
    public void logValidatorOpen(String registeredFrom) {
        Document det = new Document("registeredFrom", registeredFrom);
        log(ProgressEvent.VALIDATOR_OPEN, det);
    }

    public void logValidatorAdded() {
        log(ProgressEvent.VALIDATION_ADDED);
    }

    public void logValidatorModified() {
        log(ProgressEvent.VALIDATION_MODIFIED);
    }

    public void logValidatorSavedNoChanges() {
        log(ProgressEvent.VALIDATION_SAVED_WITH_NO_CHANGES);
    }

    // SERVER STATS

    public void logServerStatusSuccessful() {
        log(ProgressEvent.SERVER_STATUS_SUCCESSFUL);
    }

    /**
     * Same pattern as logFailedReadingCurrentOps: an empty document when e is null, otherwise the
     * error code and message.
     */
    public void logFailedReadingServerStatus(MongoException e) {
        Document details = new Document();
        if (e != null) {
            details.append("code", e.getCode()).append("message", e.getMessage());
        }
        log(ProgressEvent.FAILED_READING_SERVER_STATUS, details);
    }

    public void logServerStatusChartsSuccessful() {
        log(ProgressEvent.SERVER_STATUS_CHARTS_SUCCESSFUL);
    }

    /**
     * The server status, charts and build info paths each have a success method with no details
     * and a failure method with this shape.
     */
    public void logFailedReadingServerStatusCharts(MongoException e) {
        Document details = new Document();
        if (e != null) {
            details.append("code", e.getCode()).append("message", e.getMessage());
        }
        log(ProgressEvent.FAILED_READING_SERVER_STATUS_CHARTS, details);
    }

    public void logServerBuildInfoSuccessful() {
        log(ProgressEvent.SERVER_BUILD_INFO_SUCCESSFUL);
    }

    public void logFailedReadingServerBuildInfo(MongoException e) {
        Document details = new Document();
        if (e != null) {
            details.append("code", e.getCode()).append("message", e.getMessage());
        }
        log(ProgressEvent.FAILED_READING_SERVER_BUILD_INFO, details);
    }

    public void logAiHelperOpened(String registeredFrom) {
        final Document details = new Document("registeredFrom", registeredFrom);
        log(ProgressEvent.AI_HELPER_OPENED, details);
    }

    public void logAiHelperSettingsOpened(String registeredFrom) {
        final Document details = new Document("registeredFrom", registeredFrom);
        log(ProgressEvent.AI_HELPER_SETTINGS_OPEN, details);
    }

    /**
     * The error text is stored under message next to registeredFrom, as given.
     */
    public void logAiHelperError(String registeredFrom, String error) {
        final Document details = new Document("registeredFrom", registeredFrom);
        details.append("message", error);
        log(ProgressEvent.AI_HELPER_ERROR, details);
    }

    public void logAiHelperAskQuestion(String registeredFrom) {
        final Document details = new Document("registeredFrom", registeredFrom);
        log(ProgressEvent.AI_HELPER_ASK_QUESTION, details);
    }

    /**
     * connectionNum is stored as a string, so 3 becomes "3"; mode is stored through toString.
     */
    public void logSshCredentialEvent(String registeredFrom, SshCredentialAction mode, int connectionNum) {
        final Document details = new Document("registeredFrom", registeredFrom);
        details.append("mode", mode.toString());
        details.append("numOfAssignedConnections", String.valueOf(connectionNum));
        log(ProgressEvent.SSH_CREDENTIAL_EVENT, details);
    }

    public void logCollectionHistoryTreeItemClick() {
        log(ProgressEvent.COLLECTION_HISTORY_TREE_ITEM_CLICK);
    }

    /**
     * The keys in this group use snake_case, unlike the camelCase keys elsewhere.
     */
    public void logCollectionHistoryRestoreOperationInit(long selectedAmtRecords) {
        log(ProgressEvent.COLLECTION_HISTORY_RESTORE_OPERATION_INIT,
                new Document("restore_count", selectedAmtRecords));
    }

    public void logCollectionHistoryResolveConflictDialogOpen(long conflictAmtRecords) {
        log(ProgressEvent.COLLECTION_HISTORY_RESOLVE_CONFLICT_DIALOG_OPEN,
                new Document("conflicts_count", conflictAmtRecords));
    }

    public void logCollectionHistorySummaryTableHasRecordsOnFirstOpen(int amtRecords) {
        log(ProgressEvent.COLLECTION_HISTORY_SUMMARY_TABLE_HAS_RECORDS_ON_OPEN,
                new Document("summary_table_amount_records", amtRecords));
    }

    public void logCollectionHistoryEnabledViaPrefTabGlobally() {
        log(ProgressEvent.COLLECTION_HISTORY_ENABLED_VIA_PREF_TAB_GLOBALLY);
    }

    public void logCollectionHistoryEnabledViaSuggestDialog() {
        log(ProgressEvent.COLLECTION_HISTORY_ENABLED_VIA_FIRST_TIME_SUGGEST_DIALOG);
    }

    public void logCollectionHistoryEnabledForSpecificConnection() {
        log(ProgressEvent.COLLECTION_HISTORY_ENABLED_FOR_SPECIFIC_CONNECTION);
    }

    // Query Profiler events

    public void logQueryProfilerOnSuccess() {
        log(ProgressEvent.QUERY_PROFILER_ON_SUCCESS);
    }

    public void logQueryProfilerOffSuccess() {
        log(ProgressEvent.QUERY_PROFILER_OFF_SUCCESS);
    }

    /**
     * The error key is present even when exceptionMessage is null, with a null value.
     * logQueryProfilerOffFailed behaves the same way.
     */
    public void logQueryProfilerOnFailed(String exceptionMessage) {
        log(ProgressEvent.QUERY_PROFILER_ON_FAILED, new Document("error", exceptionMessage));
    }

    public void logQueryProfilerOffFailed(String exceptionMessage) {
        log(ProgressEvent.QUERY_PROFILER_OFF_FAILED, new Document("error", exceptionMessage));
    }

    public void logQueryProfilerWithViewAndEdit() {
        log(ProgressEvent.QUERY_PROFILER_WITH_VIEW_AND_EDIT);
    }

    public void logQueryProfilerWithViewOnly() {
        log(ProgressEvent.QUERY_PROFILER_WITH_VIEW_ONLY);
    }

    public void logQueryProfilerWithEditOnly() {
        log(ProgressEvent.QUERY_PROFILER_WITH_EDIT_ONLY);
    }

    public void logQueryProfilerWithNoPermission() {
        log(ProgressEvent.QUERY_PROFILER_WITH_NO_PERMISSION);
    }

    public void logQueryProfilerFromConnectionTreeDatabase() {
        log(ProgressEvent.QUERY_PROFILER_FROM_CONNECTION_TREE_DATABASE);
    }

    public void logQueryProfilerFromConnectionTreeCollection() {
        log(ProgressEvent.QUERY_PROFILER_FROM_CONNECTION_TREE_COLLECTION);
    }

    public void logQueryProfilerFromShellMenuDatabase() {
        log(ProgressEvent.QUERY_PROFILER_FROM_SHELL_MENU_DATABASE);
    }

    public void logQueryProfilerFromShellMenuCollection() {
        log(ProgressEvent.QUERY_PROFILER_FROM_SHELL_MENU_COLLECTION);
    }

    public void logQueryProfilerOpenExplainPlan() {
        log(ProgressEvent.QUERY_PROFILER_OPEN_EXPLAIN_PLAN);
    }

    public void logQueryProfilerOpenViewFullJson() {
        log(ProgressEvent.QUERY_PROFILER_OPEN_VIEW_FULL_JSON);
    }

    public void logQueryProfilerOpenInIntelliShell() {
        log(ProgressEvent.QUERY_PROFILER_OPEN_IN_INTELLISHELL);
    }

    public void logQueryProfilerOpenInCollectionTab() {
        log(ProgressEvent.QUERY_PROFILER_OPEN_IN_COLLECTION_TAB);
    }

    public void logQueryProfilerOpenInAggregationEditor() {
        log(ProgressEvent.QUERY_PROFILER_OPEN_IN_AGGREGATION_EDITOR);
    }

    public void logQueryProfilerOpenedInStandaloneServer() {
        log(ProgressEvent.QUERY_PROFILER_OPENED_IN_STANDALONE_SERVER);
    }

    public void logQueryProfilerOpenedInReplicaset() {
        log(ProgressEvent.QUERY_PROFILER_OPENED_IN_REPLICASET);
    }

    public void logQueryProfilerOpenedInReplicasetDirectConnection() {
        log(ProgressEvent.QUERY_PROFILER_OPENED_IN_REPLICASET_DIRECT_CONNECTION);
    }

    public void logQueryProfilerOpenedInShardedCluster() {
        log(ProgressEvent.QUERY_PROFILER_OPENED_IN_SHARDED_CLUSTER);
    }

    public void logQueryProfilerUnsupportedServer() {
        log(ProgressEvent.QUERY_PROFILER_UNSUPPORTED_SERVER);
    }

    /**
     * Builds the GENERAL snapshot and returns it without calling log. Each call creates a new
     * ObjectId for _id, so no two snapshots share an id. It reads both connection stores, app
     * settings, license and account state, OS properties and, through the UI thread, DPI and
     * screen size. It therefore needs both managers set and a usable SWT display.
     */
    Document createGeneralDetails() {
        int totalNumOfConnections = 0;
        int numOfCosmosDbConnections = 0;
        int numOfDocumentDbConnections = 0;
        int numOfAtlasConnections = 0;
        int numOfLocalConnections = 0;
        int numOfNetworkConnections = 0;
        int numOfOtherConnections = 0;
        int numOfDirectConnections = 0;
        int numOfRsOrClusterConnections = 0;
        int numOfColouredConnections = 0;
        // Raw set of SWT Color objects, so distinct colours are counted according to Color.equals.
        final Set uniqueUsedColours = new HashSet();
        // Each of these maps goes from a tool source to the number of counted connections that use
        // it.
        final Map mongoTool = new HashMap();
        final Map mongoDump = new HashMap();
        final Map mongoRestore = new HashMap();

        for (Connection3 connection : connectionManager.getConnectionStore().getConnections()) {
            // Transient connections are not counted as available connections.
            if (connection.isTransient()) {
                continue;
            }

            // Local, network and other are mutually exclusive, so the three counters always add up
            // to totalNumOfConnections.
            totalNumOfConnections++;
            if (isLocalConnection(connection)) {
                numOfLocalConnections++;
            } else if (isNetworkConnection(connection)) {
                numOfNetworkConnections++;
            } else {
                numOfOtherConnections++;
            }
            // The cloud counters form a separate chain, checked in the order atlas, cosmos,
            // documentdb. A connection can count as local and as atlas at once when its first host
            // is local but its connection string contains ".mongodb.net".
            if (isAtlasConnection(connection)) {
                numOfAtlasConnections++;
            } else if (isCosmosDBConnection(connection)) {
                numOfCosmosDbConnections++;
            } else if (isDocumentDBConnection(connection)) {
                numOfDocumentDbConnections++;
            }
            // Every counted connection goes to exactly one of direct or replica-set/cluster, so
            // the two add up to the total. A cluster mode other than SINGLE, null included, counts
            // as replica-set/cluster.
            numOfDirectConnections += ((ClusterConnectionMode.SINGLE.equals(connection.getClusterConnectionMode())) ? 1 : 0);
            numOfRsOrClusterConnections += ((ClusterConnectionMode.SINGLE.equals(connection.getClusterConnectionMode())) ? 0 : 1);

            final Color color = connection.getColorSettings().getColor();
            numOfColouredConnections += color != null ? 1 : 0;
            if (color != null) {
                uniqueUsedColours.add(color);
            }

            // merge adds 1 under the connection's tool source; sources A, A, B give {A: 2, B: 1}.
            mongoTool.merge(connection.getMongoToolConfig().getToolSource(), 1, (BiFunction<Integer, Integer, Integer>) Integer::sum);
            mongoDump.merge(connection.getMongodumpToolConfig().getToolSource(), 1, (BiFunction<Integer, Integer, Integer>) Integer::sum);
            mongoRestore.merge(connection.getMongorestoreToolConfig().getToolSource(), 1, (BiFunction<Integer, Integer, Integer>) Integer::sum);
        }

        int numOfSQLConnections = 0;
        int numOfOracleConnections = 0;
        int numOfMySQLConnections = 0;
        int numOfDB2Connections = 0;
        int numOfMSSQLConnections = 0;
        int numOfPostgresConnections = 0;
        int numOfSybaseConnections = 0;
        int numOfLocalSQLConnections = 0;
        int numOfNetworkSQLConnections = 0;

        // The SQL loop has no transient filter, so every stored SQL connection counts. A database
        // type that matches none of the six checks counts only in total; local and network always
        // add up to total.
        for (SqlConnection sqlConnection : sqlConnectionHandler.getSqlConnectionStore().getConnections()) {
            numOfSQLConnections++;
            if (sqlConnection.getDatabaseType().isOracle()) {
                numOfOracleConnections++;
            } else if (sqlConnection.getDatabaseType().isMySQL()) {
                numOfMySQLConnections++;
            } else if (sqlConnection.getDatabaseType().isDB2()) {
                numOfDB2Connections++;
            } else if (sqlConnection.getDatabaseType().isMSSQL()) {
                numOfMSSQLConnections++;
            } else if (sqlConnection.getDatabaseType().isPostgres()) {
                numOfPostgresConnections++;
            } else if (sqlConnection.getDatabaseType().isSybase()) {
                numOfSybaseConnections++;
            }

            if (isLocalConnection(sqlConnection)) {
                numOfLocalSQLConnections++;
            } else {
                numOfNetworkSQLConnections++;
            }
        }

        // Taken after the loop, so it equals the number of distinct non-null colours among the
        // counted connections.
        final int totalNumOfUsedColours = uniqueUsedColours.size();
        final boolean startupWithConnectionManager = AppSettings.getInstance().isShowConnectionManagerAtStartup();
        int numOpenConnections = countNumOpenConnections();
        // eventEdition comes from the event license, while edition and currentEdition below come
        // from the main and current licenses.
        String eventEdition = AppInfo.getEventLicense().getEditionName();

        String osVersionText;
        // Falls back to "unknown" when either the OS version object or its text is null.
        if (OperatingSystem.get().getVersion() != null && OperatingSystem.get().getVersion().getVersionText() != null) {
            osVersionText = OperatingSystem.get().getVersion().getVersionText();
        } else {
            osVersionText = "unknown";
        }

        // Objects.equals(Boolean.TRUE, x) turns a null setting into false for
        // sessionRestoreEnabled, currentlyOnTrial and trialHasExpired. currentEdition is "None"
        // when the current license reports none. The SQL counters are grouped in their own
        // sub-document under numSQLConnections.
        Document details = new Document("_id", new ObjectId()).append("event", ProgressEvent.GENERAL.toString())
                .append("app", AppSettings.getInstance().getAppName())
                .append("edition", AppInfo.getLicense().getEdition().getFullAppName())
                .append("version", appVersion)
                .append("theme", AppSettings.getInstance().getTheme().getAlphabeticString())
                .append("sessionRestoreEnabled", Objects.equals(Boolean.TRUE, AppSettings.getInstance().getSessionRestoreEnabled()))
                .append("licenseType", licenseType)
                .append("lmRegistered", Objects.equals(Boolean.TRUE, (AppInfo.getLicense() instanceof LmLicense) || (AppInfo.getLicense() instanceof FreeEdition)))
                .append("currentlyOnTrial", Objects.equals(Boolean.TRUE, AppInfo.getTrialLicense().isTrial()))
                .append("currentEdition", AppInfo.getCurrentLicense().isNone() ? "None" : AppInfo.getCurrentLicense().getEdition().displayString())
                .append("emailVerified", AccountManager.isEmailVerified())
                .append("eldeRexAppProperty", AppSettings.getInstance().getEldeRexEnabled()) // Whether team sharing is enabled in the app settings.
                .append("teamsSharingFeatureFlag", FeatureFlags.TEAM_SHARING.isEnabled()) // Whether the feature flag for this feature is enabled.
                .append("trialHasExpired", Objects.equals(Boolean.TRUE, new LicenseSession().isTrialExpired()))
                .append("firstInstalledVersion", AppSettings.getInstance().getFirstInstalledVersion())
                .append("os", OperatingSystem.get().toString())
                .append("osName", System.getProperty("os.name", "unknown"))
                .append("osArch", System.getProperty("os.arch", "unknown"))
                .append("osVersion", osVersionText)
                .append("osTheme", org.eclipse.swt.widgets.Display.isSystemDarkTheme() ? "dark" : "light")
                .append("checkForUpdates", onlineSettingsStore.getCheckForUpdates())
                .append("notifyAboutUpdates", AppSettings.getInstance().getNotifyAboutUpdates())
                .append("totalNumConnections", totalNumOfConnections)
                .append("numLocalConnections", numOfLocalConnections)
                .append("numNetworkConnections", numOfNetworkConnections)
                .append("numOtherConnections", numOfOtherConnections)
                .append("numAtlasConnections", numOfAtlasConnections)
                .append("numCosmosDBConnections", numOfCosmosDbConnections)
                .append("numDocumentDBConnections", numOfDocumentDbConnections)
                .append("numDirectConnections", numOfDirectConnections)
                .append("numRsOrClusterConnections", numOfRsOrClusterConnections)
                .append("numColouredConnections", numOfColouredConnections)
                .append("totalNumColours", totalNumOfUsedColours)
                .append("showConnectionManagerAtStartUp", startupWithConnectionManager)
                .append("mongoToolInfo", mongoTool)
                .append("mongodumpToolInfo", mongoDump)
                .append("mongorestoreToolInfo", mongoRestore)
                .append("numOpenConnections", numOpenConnections)
                .append("numSQLConnections", new Document()
                        .append("total", numOfSQLConnections)
                        .append("oracle", numOfOracleConnections)
                        .append("mysql", numOfMySQLConnections)
                        .append("db2", numOfDB2Connections)
                        .append("mssql", numOfMSSQLConnections)
                        .append("postgresql", numOfPostgresConnections)
                        .append("sybase", numOfSybaseConnections)
                        .append("local", numOfLocalSQLConnections)
                        .append("network", numOfNetworkSQLConnections))
                .append("eventEdition", eventEdition);

        // Fetch DPI from the UI thread
        try {
            // Single-element arrays let the lambda write its results, since a lambda can only
            // capture effectively final locals.
            int[] dpiX = new int[]{-1};
            int[] dpiY = new int[]{-1};
            int[] width = new int[]{-1};
            int[] height = new int[]{-1};

            // syncExec runs the block on the UI thread and blocks the caller until it finishes; on
            // the UI thread itself it runs directly. dpi and screen are appended only after it
            // returns, so any exception leaves both keys out and is only debug-logged.
            org.eclipse.swt.widgets.Display.getDefault().syncExec(() -> {
                dpiX[0] = UiThread.getDpiX();
                dpiY[0] = UiThread.getDpiY();
                // Display.getCurrent is usable here because the block runs on the UI thread; width
                // and height are the display's client area.
                width[0] = org.eclipse.swt.widgets.Display.getCurrent().getClientArea().width;
                height[0] = org.eclipse.swt.widgets.Display.getCurrent().getClientArea().height;
            });

            final Document dpiDocument = new Document().append("x", dpiX[0])
                    .append("y", dpiY[0]);
            details.append("dpi", dpiDocument);
            final Document screenDocument = new Document().append("w", width[0])
                    .append("h", height[0]);
            details.append("screen", screenDocument);
        } catch (Exception e) {
            Logger.debug(e, "Unable to determine DPI.");
        }


        // distroInfo is added only on Linux and may be an empty string if lsb_release failed.
        if (OperatingSystem.isLinux()) {
            details.append("distroInfo", getLinuxDistroInfo());
        }

        return details;
    }

    private boolean isLocalConnection(ConnectionConfig connection) {

        if (connection.isSshEnabled()) {
            return false;
        }

        String hostname = connection.getHosts().isEmpty() ? "" : String.valueOf(connection.getHosts().get(0));
        return hostname.contains("localhost") || hostname.contains("127.0.0.1") || hostname.equals("::1");
    }

    /**
     * Network means any of the three cloud checks matches, or the first host or connection string
     * contains one of the listed hosting fragments. Callers treat everything else that is not
     * local as "other".
     */
    private boolean isNetworkConnection(Connection3 connection) {

        if (isAtlasConnection(connection) || isDocumentDBConnection(connection) || isCosmosDBConnection(connection)) {
            return true;
        }

        List hostnames = List.of(".mlab.com", ".dblayer.com", ".objectrocket.com", ".objectrocket.net", ".scalegrid.io", ".scalegrid.net", ".digitalocean.com", ".amazonaws.com");

        return isConnectionContainsHostnames(hostnames, connection);
    }

    private boolean isCosmosDBConnection(Connection3 connection) {
        List hostnames = List.of(".mongo.cosmos.azure.com", ".documents.azure.com");
        return isConnectionContainsHostnames(hostnames, connection);
    }

    private boolean isDocumentDBConnection(Connection3 connection) {
        List hostnames = List.of(".docdb.amazonaws.com");
        return isConnectionContainsHostnames(hostnames, connection);
    }

    private boolean isAtlasConnection(Connection3 connection) {
        List atlasHostnames = List.of(".mongodb.net", ".mongodb.com");
        return isConnectionContainsHostnames(atlasHostnames, connection);
    }

    /**
     * Returns false for an empty host list even if the connection string contains a listed
     * fragment. The test is a substring match anywhere, not a suffix match, against the first host
     * and against the connection string, with a null connection string read as "".
     */
    private boolean isConnectionContainsHostnames(List hostnames, Connection3 connection) {
        if (connection.getHosts().isEmpty()) {
            return false;
        }

        String primaryHost = connection.getHosts().isEmpty() ? "" : String.valueOf(connection.getHosts().get(0));
        String otherHosts = Strings.nullToEmpty(connection.getConnectionString());
        for (String hostname : (List<String>) hostnames) {
            if (primaryHost.contains(hostname) || otherHosts.contains(hostname)) {
                return true;
            }
        }

        return false;
    }

    /**
     * The count comes from the main window through getMongoDbApp().size2() and is used only for
     * numOpenConnections.
     */
    private int countNumOpenConnections() {
        return AppWindow.getInstance().getMongoDbApp().size2();
    }

    /**
     * Takes the SHA-512 of val.getBytes() and keeps the first four bytes of the digest as an int.
     * getBytes uses the platform default charset, so a non-ASCII string can hash differently on
     * machines with different defaults, and two different strings can share a value.
     */
    private int hash(String val) {
        return Hashing.sha512().hashBytes(val.getBytes()).asInt();
    }

    /**
     * Telemetry toggles are sent as plain events with null details, through the same listener loop
     * as every other event.
     */
    public void sendTelemetryEnabled() {
        log(ProgressEvent.TELEMETRY_ENABLED);
    }


    public void sendTelemetryDisabled() {
        log(ProgressEvent.TELEMETRY_DISABLED);
    }
}
