/*
 * Connects an IntelliShell tab (the host) to a shell engine and runs the user's commands on a
 * background single-thread executor. runCommand handles a few built-in words itself and passes
 * everything else to dispatchCommand. dispatchCommand sends raw scripts to executeRaw, and sends
 * parsed scripts to executePrompt, which uses buildCommands to split the statements into separate
 * ShellCommands. executeCommands submits all of them as one task stored in queryTask, streams each
 * command's output to the host and shows the parsed results on the UI thread. initEngine,
 * shutdownEngine and restartWith manage the engine and executor, and the restarting flag and
 * queryTask state behind isRunning and isIdle decide whether a new run is accepted.
 */
package t3.eldanex.gui.intellishell;

import com.google.common.base.Strings;

import java.io.File;
import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.pmw.tinylog.Logger;

import t3.utils.shell.ShellException;
import t3.core.ShellSpec;
import t3.eldanex.gui.model.JobUnit;
import app.utils.FeatureFlags;
import app.utils.NamedThread;
import t3.utils.activity.ActivityTracker;
import app.utils.connman.ClusterType;
import app.utils.connman.Connection2;
import app.utils.connman.FloatingWindow;
import t3.utils.connman.replica.ReplicaMember;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.mongoquery.FindQuery;
import t3.eldanex.mongodb.shell.completion.ShellMetadata;
import t3.utils.shell.engine.HostInfo;
import t3.utils.shell.engine.InteractiveShellEngine;
import t3.utils.shell.engine.JavaScriptShellEngine;
import t3.utils.codec.command.ShellCommand;
import t3.utils.shell.engine.ShellEngine;
import t3.utils.codec.command.ShellOutput;
import t3.utils.shell.engine.view.ConsoleSession;
import t3.utils.shell.engine.view.OutputView;
import t3.utils.shell.grammar.generated.ShellGrammarParser.StatementContext;
import t3.utils.shell.parse.CollectionResolver;
import t3.utils.shell.parse.ShellParser;
import t3.utils.shell.parse.ShellToken;
import app.utils.results.AggregateQueryRedirect;
import app.utils.results.FindQueryRedirect;
import app.utils.results.ShellOutputParser;
import t3.utils.shell.script.results.ShellRedirect;
import t3.utils.shell.ShellConfig;
import t3.utils.shellconfig.ShellConfigException;
import t3.utils.store.AppSettings;
import t3.utils.ad.settings.SettingsStore;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.UiThread;

/**
 * Encapsulates the state and logic for an IntelliShell, its underlying shell
 * engine, and the various output views it uses.
 * 
 */
public class IntelliShellController {
    /**
     * Read once when the class is loaded, so changing the feature flag later does not affect
     * controllers that already exist.
     */
    private static final boolean multiScriptModeOff = !FeatureFlags.INTELLISHELL_MULTI_SCRIPT_MODE.isEnabled();
    final IntelliShellTab host;
    private String name;
    private final Supplier supplier;

    /**
     * Taken from the host's connection at construction, or updated later by a connection listener.
     * buildCommands reads it to decide whether cursor queries are split out, and showQuery reads
     * it as a precondition.
     */
    boolean connected;
    private ShellConfig connection;
    ShellEngine engine;
    /**
     * Volatile because restartWith and the startShell callbacks write it, while the UI thread
     * reads it through isRunning. While it is true, isRunning reports false even if the engine
     * itself is running.
     */
    volatile boolean restarting;
    /**
     * Set to true by cancelQuery after the task is cancelled, so code reading the output can stop.
     * It is volatile because the UI thread and the executor thread both touch it.
     */
    volatile boolean cancelled;
    /**
     * Created by initEngine and set back to null by shutdownEngine. It has a single thread, so
     * submitted query tasks run strictly one after another.
     */
    private ExecutorService executor;
    /**
     * Holds the task submitted most recently by executeCommands. isQueryRunning inspects it, the
     * running task polls it for cancellation, and cancelQuery also uses it as the lock object.
     */
    private Future queryTask;
    ConsoleSession initialConsole;
    OutputView consoleView;
    OutputView errorView;
    
    /**
     * Before each command runs, this tracker receives the engine's shell version.
     */
    private final BookmarkStateTracker outputListener = new BookmarkStateTracker(this);
    private boolean recording;
    /** Whether finds and aggregations are elevated to the application's result views. */
    private boolean queryAssistEnabled = AppSettings.getInstance().getQueryAssistPreference().getValue();
    /**
     * True only until the first command starts. Together with whether the engine already knows its
     * version, it tells the bookmark tracker that this is the first update.
     */
    private boolean firstRun = true;
    public FloatingWindow runningItem;
    private boolean embedded;
    /**
     * Set together with onDone by startScript. getPendingScript exposes it, and runCompletion
     * invokes onDone.
     */
    private JobUnit pendingScript;
    private Runnable onDone;
    /**
     * Registered on the client connection by initEngine and removed again by clearReconnect.
     */
    private app.utils.connman.ConnectionListener reconnectTask;

    /**
     * Creates a controller bound to the given IntelliShell tab.
     */
    public IntelliShellController(IntelliShellTab host, String name, Supplier supplier, boolean embedded) {
        this.host = host;
        this.name = name;
        this.supplier = supplier;
        this.embedded = embedded;

        // When the tab has no connection yet, a listener records the connected state once a
        // connection reports in. Otherwise the current state is read right away, and in that case
        // no listener is added.
        if (this.host.currentConnection() == null) {
            this.host.addConnectionListener((Consumer<Connection2>) conn -> setConnected(conn.isConnected()));
        } else {
            connected = this.host.currentConnection().isConnected();
        }

        // When the tab is disposed, the engine, the executor and any running task are torn down,
        // and the console view is released if one was created.
        this.host.addDisposeListener(e -> {
            shutdownEngine();
            if (consoleView != null) {
                consoleView.release();
            }
        });
        recording = AppSettings.getInstance().getRecordingSettings().isRecording();
    }

    /**
     * The history limit is a fixed value: it always returns 10.
     */
    public static int getMaxHistory() {
        return 10;  
    }

    public boolean isMultiScriptMode() {
        return multiScriptModeOff;
    }

    public IntelliShellTab getHost() {
        return host;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean value) {
    	
        this.connected = value;
        host.updateControls();
    }

    public boolean isRecording() {
        return recording;
    }

    /**
     * Unlike the query-assist flag, this setting is stored in the application settings and saved
     * to disk straight away, so it carries over to new controllers.
     */
    public void setRecording(boolean value) {
        this.recording = value;
        AppSettings.getInstance().getRecordingSettings().setRecording(value);
        AppSettings.getInstance().save();
    }

    public boolean isQueryAssistEnabled() {
        return queryAssistEnabled;
    }

    /**
     * This flag is kept only in memory. A new controller starts again from the saved preference.
     */
    public void setQueryAssistEnabled(boolean value) {
        this.queryAssistEnabled = value;
    }

    public void openScript(String fileName, boolean isFileOpen) {
        ScriptEditor newTab = host.createScriptTab(fileName, isFileOpen);
        host.showTab(newTab.getName());
    }

    /** Closes the named script's tab; asks first about unsaved changes if confirm is set. */
    public void closeScript(String scriptName, boolean confirm) {
        host.closeScript(scriptName, confirm);
    }

    /** Whether the tab's script changed since it was last saved. */
    boolean isModified() {
        return host.getHostState().isModified();
    }

    void newScript() {
        openEmptyScript();
    }

    void clearResultView() {
        host.clearResults();
    }

    /** Whether the results part shows anything. */
    boolean hasResults() {
        return host.hasResults();
    }

    /** An edit makes the markers of the last run stale, so they are cleared. */
    public void clearStatus() {
        host.clearErrorMarkers();
    }

    /**
     * Keeps the job and the callback for later use by getPendingScript and runCompletion. It then
     * opens and shows a script tab created from the job's script text, passing false for the
     * file-open flag, as openEmptyScript does.
     */
    public void startScript(JobUnit task, Runnable onCompleted) {
        pendingScript = task;
        onDone = onCompleted;
        ScriptEditor newTab = host.createScriptTab(task.getScript(), false);
        host.showTab(newTab.getName());
    }

    public void runCompletion() {
        // Does nothing when startScript has not registered a completion callback.
        if (null != onDone) {
            onDone.run();
        }
    }

    /**
     * This and the other save helpers below forward to the active editor. When no editor is active
     * they return false or null.
     */
    public boolean canSave() {
        ScriptEditor editor = host.getActiveEditor();
        if (editor != null) {
            return editor.canSave();
        }
        return false;
    }

    public String getSaveFileName() {
        ScriptEditor editor = host.getActiveEditor();
        if (editor != null) {
            return editor.getSaveFileName();
        }
        return null;
    }

    public boolean saveFile() {
        ScriptEditor editor = host.getActiveEditor();
        if (editor != null) {
            return editor.saveFile();
        }
        return false;
    }

    public String getSaveDialogTitle() {
        ScriptEditor editor = host.getActiveEditor();
        if (editor != null) {
            return editor.getSaveDialogTitle();
        }
        return null;
    }

    public boolean saveFileAs() {
        ScriptEditor editor = host.getActiveEditor();
        if (editor != null) {
            return editor.saveFileAs();
        }
        return false;
    }

    public String getSaveAsTitle() {
        ScriptEditor editor = host.getActiveEditor();
        if (editor != null) {
            return editor.getSaveAsTitle();
        }
        return null;
    }

    public void clearHistory() {
        host.clearHistory();
    }

    void openEmptyScript() {
        openScript("", false);
    }


    /**
     * Returns the name of the new tab. If reading the file throws an IOException, it shows an
     * error dialog and returns null instead; runScriptFile treats null as failure.
     */
    public String openFile(File file) {
        String tabName = null;
        try {
            ScriptEditor newTab = host.openFile(file, true);
            host.showTab(newTab.getName());
            tabName = newTab.getName();
        } catch (IOException ioe) {
            host.showError("Error Opening File", "Could not open file '"
                    + file.getPath() + "'", ioe);
        }
        return tabName;
    }

    Connection2 currentConnection() {
        return host.currentConnection();
    }

    ShellConfig getConnection() {
        return connection;
    }

    /**
     * Returns null when no engine exists, for example before initEngine has succeeded or after
     * shutdownEngine.
     */
    HostInfo getEngineInfo() {
        if (engine == null) {
            return null;
        } else {
            return engine.getHostInfo();
        }
    }

    String getEngineText() {
        if (engine == null) {
            return "";
        } else {
            return engine.getHostInfo().getDisplayText();
        }
    }
    
    /**
     * Builds the connection label. Example: for a replica set named rs0 and a host string
     * "rs0/a:1,b:2", the buffer gets "rs0", the host join is skipped, and because there are two
     * hosts on a non-standalone cluster the result is "rs0 [" plus the cluster label plus "]". For
     * a single host "a:1" that matches a ReplicaMember, the result is "a:1 [PRIMARY]" or "a:1
     * [SECONDARY]".
     */
    String formatHosts(HostInfo hostInfo) {
        StringBuilder buf = new StringBuilder();
        Connection2 conn = currentConnection();

        // A null host becomes an empty string, which yields no hosts. The label then falls back to
        // the connection's display name.
        String hostStr = Strings.nullToEmpty(hostInfo.getHost());

        if (conn.isReplicaSet()) {
            String setPrefix = conn.getOptions().getReplicaSetName();
            // The replica set name is shown only when the host string carries the "setName/"
            // prefix. The prefix is then removed so that only the host list remains.
            if (hostStr.startsWith(setPrefix + "/")) {
                buf.append(conn.getOptions().getReplicaSetName());
                hostStr = hostStr.replace(setPrefix + "/", "");
            }
        }

        // Map the hosts through the optional host lookup table.
        final Optional lookup = engine.getHostLookup();
        List hosts = Arrays
                .stream(hostStr.split(","))
                .filter(value -> !value.isEmpty())
                .map(node -> {
                    if (lookup.isPresent()) {
                        return (String) ((Map) lookup.get()).getOrDefault(node, node);
                    } else {
                        return node;
                    }
                })
                .collect(Collectors.toList());

        // Hosts are joined only when no set name was added, so a replica-set label shows the set
        // name instead of the host list.
        if (buf.length() == 0) {
            buf.append(StringUtils.join(hosts, ","));
        }

        // Standalone servers never get a role or cluster suffix.
        if (buf.length() > 0 && conn.getOptions().getClusterType() != ClusterType.STANDALONE) {
            // Try to use whether we're connected to a primary or secondary for replica set/sharded cluster...
            if (hosts.size() == 1) {

                // A host matches a server address when the host equals "host:port" for that
                // address. Only ReplicaMember addresses carry a member state, so hosts with no
                // such match get no suffix.
                conn.getServerAddresses()
                        .stream()
                        .filter(addr -> ((String) hosts.get(0)).equals(String.format("%s:%s", addr.getHost(), addr.getPort())) && addr instanceof ReplicaMember)
                        .findFirst()
                        .ifPresent(primaryOrSecondary -> {
                            buf.append(" [");
                            buf.append((((ReplicaMember) primaryOrSecondary).getMemberState().isPrimary() ? "PRIMARY" : "SECONDARY"));
                            buf.append("]");
                        });

            } else { // ...otherwise we are connected to multiple hosts.
                buf.append(" [");
                buf.append(hostInfo.getClusterLabel());
                buf.append("]");
            }
        }

        // Covers the case where both the set name and the host list came out empty.
        if (buf.length() == 0) {
            buf.append(conn.getDisplayName());
        }

        return buf.toString();
    }

    /**
     * Parses the host string the same way formatHosts does, but returns one entry per host instead
     * of a single label. Example: for "a:1,b:2", where a:1 is a primary ReplicaMember and b:2 is
     * not a member, the result is ["a:1 [PRIMARY]", "b:2"].
     */
    List listHosts(HostInfo hostInfo) {

        Connection2 conn = currentConnection();

        String hostStr = Strings.nullToEmpty(hostInfo.getHost());

        if (conn.isReplicaSet()) {
            String setPrefix = conn.getOptions().getReplicaSetName() ;
            if (hostStr.startsWith(setPrefix + "/")) {
                hostStr = hostStr.replace(setPrefix + "/", "");
            }
        }


        // Map the hosts through the optional host lookup table.
        final Optional lookup = engine.getHostLookup();
        List hosts = Arrays
                .stream(hostStr.split(","))
                .filter(value -> !value.isEmpty())
                .map(node -> {
                    if (lookup.isPresent()) {
                        return (String) ((Map) lookup.get()).getOrDefault(node, node);
                    } else {
                        return node;
                    }
                })
                .collect(Collectors.toList());


        // Hosts are matched after the lookup mapping, so a renamed host only gets its role when
        // the new name equals a server's "host:port".
        for (int i = 0; i < hosts.size(); i++) {
            String host = (String) hosts.get(i);
            StringBuilder shardName = new StringBuilder();
            shardName.append(host);
            conn.getServerAddresses()
                    .stream()
                    .filter(addr -> host.equals(String.format("%s:%s", addr.getHost(), addr.getPort())) && addr instanceof ReplicaMember)
                    .findFirst()
                    .ifPresent(primaryOrSecondary -> {
                                shardName.append(" [");
                                shardName.append((((ReplicaMember) primaryOrSecondary).getMemberState().isPrimary() ? "PRIMARY" : "SECONDARY"));
                                shardName.append("]");
                    }
                    );

            hosts.set(i, shardName.toString());
        }

        return hosts;

    }


    /**
     * A query counts as running only when a task exists that is neither done nor cancelled.
     */
    boolean isQueryRunning() {
        if (queryTask == null) {
            return false;
        } else {
            return !queryTask.isDone() && !queryTask.isCancelled();
        }
    }

    /**
     * Idle means the engine is running, no restart is in progress and no query task is active.
     * executeRaw and executePrompt require this and throw when it does not hold.
     */
    boolean isIdle() {
        return isRunning() && !isQueryRunning();
    }

    boolean isRunning() {
        if (engine == null) {
            return false;
        } else {
            // A restart masks an engine that is still running, so commands are refused until
            // startShell reports back.
            return engine.isRunning() && !isRestarting();
        }
    }

    boolean isRestarting() {
        return restarting;
    }

    ShellOutput getEngineHandler() {
        if (engine == null) {
            return null;
        } else {
            return engine.getLastOutput();
        }
    }

    Supplier getSupplier() {
        return supplier;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * Engine setup errors are swallowed here, so the shell simply stays not running and isRunning
     * keeps returning false.
     */
    void startWith(ShellConfig config) {
        try {
            initEngine(config);
        } catch (ShellException | ShellConfigException ignore) {
        }
    }

    boolean openInTab(String code, boolean autoFocus) {
        return host.openInTab(code, autoFocus);
    }

    boolean applyFlag(boolean autoFocus) {
        return host.applyFlag(autoFocus);
    }

    void prepareRun() {
        host.prepareRun();
    }

    void refreshHost() {
        host.refreshHost();
    }

    void updateView() {
        host.updateView();
    }

    ConsoleSession getInitialConsole() {
        return initialConsole;
    }

    OutputView getConsoleView() {
        return consoleView;
    }

    OutputView getErrorView() {
        return errorView;
    }

    /**
     * The checks run in order: readiness, then busy, then built-in words. cls, intellishell and
     * manatee must match the whole text. t3edit and t3run must be followed by a space and are
     * honoured only when isMultiScriptMode returns false. Example: the text t3run "my script" is
     * stripped to "my script" with its quotes, which runScriptByName then unquotes.
     */
    void runCommand(ShellParser script, boolean autoFocus) throws IllegalStateException {
        if (!isRunning()) {
            host.showError("Shell is not ready", "Cannot run commands because the shell is not running.", null);
        } else if (isQueryRunning()) {
            host.showError("Shell is Busy", "Cannot run commands because the shell is busy.", null);

        } else if ("cls".equals(script.getText())) {
            runClear();
        } else if ("intellishell".equals(script.getText())) {
            runIntelliShell();
        } else if ("manatee".equals(script.getText())) {
            runManatee();
        } else if (! isMultiScriptMode() && script.getText().startsWith("t3edit ")) {
            String code = script.getText();
            code = stripPrefix(code, "t3edit");
            runScriptFile(code);
        } else if (! isMultiScriptMode() && script.getText().startsWith("t3run ")) {
            String code = script.getText();
            code = stripPrefix(code, "t3run");
            runScriptByName(code, autoFocus);
        } else {
           dispatchCommand(script, autoFocus);
        }
    }

    /**
     * The caller has already checked startsWith, so this drops the command word and trims the
     * spaces that follow it.
     */
    private String stripPrefix(String source, String cmd) {
    	
        return source.substring(cmd.length()).trim();
    }

    /** The databases and collections of the tab's connection, for content assist and the query builder. */
    private final ShellMetadata metadata = new ShellMetadata(this::currentConnection);

    ShellMetadata getMetadataProvider() {
        return metadata;
    }

    /**
     * Runs the query to show its results, when the shell is connected and free; a query with
     * errors, or one that comes while the shell is busy, is not run.
     */
    void showQuery(ShellParser query, boolean autoFocus) {
        // When any condition fails, the query is dropped silently and no dialog is shown.
        if (isConnected() && isIdle() && query.getErrors().isEmpty()) {
            host.executeCommand(query, autoFocus);
        }
    }

    /**
     * Activity is recorded even when the command is refused. Unlike executeRaw, this path reports
     * a refusal with a dialog instead of an exception.
     */
    void executeCommand(ShellParser script, boolean autoFocus) {
        ActivityTracker.getInstance().recordActivity();

        if (!isRunning()) {
            host.showError("Shell is not ready", "Cannot execute commands because the shell is not running.", null);
        } else if (isQueryRunning()) {
            host.showError("Shell is Busy", "Cannot execute commands because the shell is busy.", null);
        } else {
            host.executeCommand(script, autoFocus);
        }
    }

    /**
     * The name is escaped so it can sit inside a JavaScript string literal, and runScriptByName
     * reverses this when it unquotes. Example: the name a"b becomes t3run "a\"b", which unquotes
     * back to a"b.
     */
    void runEscapedScript(String name) {
        name = StringEscapeUtils.escapeEcmaScript(name);
        executeCommand(new ShellParser("t3run " + "\"" + name + "\""), true);
    }

    private void dispatchCommand(ShellParser commandText, boolean autoFocus) {
    	
        // Raw scripts skip the parse-error check. Both paths post a bookmark and prepare the
        // result view when autoFocus is set.
        if (ShellParser.isRawScript(commandText.getText())) {
            EventBus.getInstance().post(new ScriptBookmark(commandText.getText(), Instant.now()));
            if (autoFocus) {
                prepareRun();
            }
            executeRaw(commandText.getText());
            return;
        }

        // If parsing produced errors, they are shown as results and nothing runs, and no bookmark
        // is posted.
        List errors = commandText.getErrors();
        if (!errors.isEmpty()) {
            addResults(errors);
            return;
        }
        EventBus.getInstance().post(new ScriptBookmark(commandText.getText(), Instant.now()));
        if (autoFocus) {
            prepareRun();
        }
        executePrompt(commandText);

    }


    /**
     * Input is ignored while no engine exists.
     */
    void sendInput(String text) {
        if (engine == null) {
            return;
        }
        engine.sendInput(text, true);
    }

    boolean isEngineReady() {
        if (engine == null) {
            return false;
        } else {
            return engine.isReady();
        }
    }

    /**
     * This needs an engine, because its shell context is read.
     */
    boolean isCursorQuery(ShellToken item) {
        return CursorQueryChecker.hasCursorQuery(initialConsole, engine.getShellContext(), item);
    }

    void addResults(List result) {
        host.addResults(result);
    }

    /**
     * Returns null when the token is null or its statement is not a find call. A statement that is
     * a find call but holds bad JSON throws InvalidJsonException from the resolver.
     */
    FindQuery parseFindQuery(ShellToken item) throws InvalidJsonException {

        if (item == null) {
            return null;
        }

        StatementContext filter = item.getContext();

        CollectionResolver parser = new CollectionResolver();

        FindQuery rv = null;
        if (CollectionResolver.isFindCall(filter)) {
            rv = (FindQuery) parser.createResolver(filter).create();
        }

        return rv;
    }

    /**
     * Unlike the intellishell and manatee commands, cls also removes results and error markers,
     * not just the screen.
     */
    private void runClear() {
        // Clear screen.
        host.clearScreen();

        // Remove all results from the view.
        host.clearResults();

        // Remove all error markers from the script.
        host.clearErrorMarkers();

        // Reset query status.
        host.resetQueryStatus();
    }
    private void runIntelliShell() {
        // Clear screen.
        host.clearScreen();

        // Show IntelliShell prompt
        host.showIntelliShellPrompt();

        // Reset query status.
        host.resetQueryStatus();
    }
    private void runManatee() {
        // Clear screen.
        host.clearScreen();

        // Show Manatee prompt
        host.showManateePrompt();

        // Reset query status.
        host.resetQueryStatus();
    }

    /**
     * Unquotes only when the value has more than one character and starts and ends with the same
     * quote character, either " or '. The inside is unescaped as ECMAScript. Example: 'a\nb'
     * becomes a, a newline and b. If unescaping throws, the quoted value is returned unchanged.
     */
    private String unquote(String value) {
        // Unquote the string it if needed.
        if (value.length() > 1 && ((value.startsWith("\"") && value.endsWith("\"")) || (value.startsWith("'") && value.endsWith("'")))) {
            try {
                value = StringEscapeUtils.unescapeEcmaScript(value.substring(1, value.length() - 1));
            } catch (IllegalArgumentException ignore) {
            }
        }
        return value;
    }

    /**
     * Messages go through printLine and therefore through executeRaw. They show up in the shell
     * output, and each one needs the shell to be idle.
     */
    private void runScriptFile(String filePath) {
        Consumer<String> consumer = this::printLine;

        // Unquote the command.
        filePath = unquote(filePath);

        if (StringUtils.isBlank(filePath)) {
            consumer.accept("ERROR: Please specify a script path.");
            return;
        }

        // A relative path is resolved against the process's working directory, and the resulting
        // absolute path is used in every message.
        File inputFile = new File(filePath);
        String absolutePath = inputFile.getAbsolutePath();

        // Check if file exists.
        if (!inputFile.exists()) {
            consumer.accept("ERROR: Could not find file '" + absolutePath + "'.");

        } else if (!inputFile.canRead()) {
            consumer.accept("ERROR: Cannot read file '" + absolutePath + "'.");

        } else {
            // Open the file.
            String tabName = openFile(inputFile);
            if (tabName != null) {
                consumer.accept("Opened script '" + tabName + "'.");
            } else {
                consumer.accept("ERROR: Failed to open script file '" + absolutePath + "'.");
            }
        }
    }

    /**
     * When show is set, the result view is prepared before parsing, so it is prepared even if
     * parsing then fails and nothing runs.
     */
    private void runScriptByName(String name, boolean show) {
        name = unquote(name);

        String query;

        // Prefer the text of an open script with that name, else load the file.
        ScriptEditor script = host.findScript(name);
        // An open script's current text takes precedence over a file with the same name.
        if (script != null) {
            query = script.getText2();

        } else {
            // The name is escaped so that quotes or backslashes in a path cannot end the
            // load("...") literal early.
            name = StringEscapeUtils.escapeEcmaScript(name);
            query = "load(\"" + name + "\")";
        }

        if (show) {
            host.prepareRun();
        }

        ShellParser parser = ShellParser.parse(query, true);
        List errors = parser.getErrors();

        if (!errors.isEmpty()) {
            addResults(errors);
            return;
        }

        executePrompt(parser);
    }

    /**
     * Escaping keeps quotes and newlines in the message from breaking the print literal.
     */
    private void printLine(String text) {
        text = StringEscapeUtils.escapeEcmaScript(text);
        executeRaw("print(\"" + text + "\")\n");
    }

    /**
     * Sends the text as a single unparsed command, without splitting it into statements. It throws
     * IllegalStateException when not idle; runCommand declares that exception.
     */
    private void executeRaw(String query) throws IllegalStateException {
        if (!isIdle()) {
            throw new IllegalStateException("The shell is busy.");
        }
        executeCommands(Collections.singletonList(new ShellCommand(query, true, true)));

    }

    /**
     * Logs telemetry with the session id before building the commands. The busy check comes first,
     * so a refused run is not logged.
     */
    private void executePrompt(ShellParser script) throws IllegalStateException {
        if (!isIdle()) {
            throw new IllegalStateException("The shell is busy.");
        }
        TelemetryLogger.INSTANCE.logExecutedQueryInIntelliShell("prompt", AppSettings.getInstance().getSessionId().toString());
        executeCommands(buildCommands(script));
    }



    /**
     * Cancel the running query task if there is one.
     */
    public void cancelQuery(Runnable onCancelComplete) {
        // When there is no task, or the task has already finished, it returns without calling
        // onCancelComplete. Callers such as confirmDiscard then skip their follow-up work.
        if (queryTask == null) {
            return;
        }

        // The lock on the future keeps the done check and the cancellation together with other
        // code that synchronizes on the same task.
        synchronized (queryTask) {
            if (queryTask.isDone()) {
                return;
            }

            // The true argument interrupts the executor thread. The running task also sees
            // isCancelled and returns without showing further results.
            queryTask.cancel(true);

            // Stop reading the results.
            cancelled = true;
        }

        // Notify the caller.
        onCancelComplete.run();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Does nothing when initEngine never registered a listener. Otherwise the listener is removed
     * from the current connection and forgotten.
     */
    public void clearReconnect() {
        if (reconnectTask == null) {
            return;
        }

        currentConnection().removeListener(reconnectTask);
        reconnectTask = null;
    }

    /**
     * Splits the statements into partitions, and each non-empty partition becomes one
     * ShellCommand. Async statements, and cursor queries while connected, each get a partition of
     * their own flagged true; other consecutive statements share an unflagged one. Example: for
     * [s1, A(async), s2, C(cursor), s3] the partitions become [A], [s1], [s2], [C], [s3], so A
     * runs first and the rest keep their order.
     */
    private List buildCommands(ShellParser script) {
        ListHolder current = new ListHolder(false);
        LinkedList<ListHolder> partitions = new LinkedList<>(Collections.singletonList(current));
        int defaultIdx = 0;

        // Partition the tokens (according to various criteria).  This puts each
        // sub-list into separate queries.
        for (ShellToken batch : script.getStatements()) {
            // While disconnected no statement is treated as a cursor query, so only async
            // statements are split out.
            if (!batch.isAsync() && (!isConnected() || !isCursorQuery(batch))) {
                current.items.add(batch);
                continue;
            }

            ListHolder single = new ListHolder(true);

            // defaultIdx counts the async partitions already placed at the front, so each new one
            // goes after the previous ones.
            if (batch.isAsync()) {
                // async queries go to the front, in their original order
                partitions.add(defaultIdx++, single);
            } else {
                partitions.add(single);
            }

            single.items.add(batch);
            current = new ListHolder(false);
            partitions.add(current);
        }

        // Build each partition of queries.
        String queryText = script.getText();

        List result = new ArrayList<>();
        for (ListHolder holder : partitions) {
            List tokens = holder.items;

            // Skip empty queries!
            if (tokens.isEmpty()) {
                // Splitting leaves empty shared partitions behind, for example one before a
                // leading async statement or after a trailing cursor query; these must not become
                // empty commands.
                continue;
            }

            StringBuilder displayText = new StringBuilder();;
            StringBuilder queryBody = new StringBuilder();
            // The command is tied to the line where its first statement starts.
            int rangeStart = ((ShellToken) tokens.get(0)).getLine();

            // Add the tokens to the query.
            for (ShellToken token : (List<ShellToken>) tokens) {
                // Original text of the token
                String originalText = queryText.substring(token.getStart(), token.getEnd());

                // Each statement is cut from the full script text using its start and end offsets.
                // Statements are joined with newlines, both in the displayed text and in the
                // executed text.
                StatementContext filter = token.getContext();
                if (displayText.length() > 0) {
                    displayText.append('\n');
                    queryBody.append('\n');
                }

                // The same statement is rendered twice: with true it gives the text shown to the
                // user, and with false it gives the text that is sent to the engine.
                displayText.append(CollectionResolver.toText(originalText, filter, true));
                queryBody.append(CollectionResolver.toText(originalText, filter, false));
            }

            String displayString = displayText.toString();
            String cmd = queryBody.toString();

            // Create the actual query.
            result.add(new ShellCommand(displayString, cmd, rangeStart, holder.flag, true,
                    !holder.flag));
        }
        return result;
    }

    /**
     * Submits every command as one task on the executor, stores it in queryTask and returns at
     * once. The executor must exist, so initEngine has to have succeeded. Output is passed to the
     * host in batches on the display thread, and a batch that arrives after the tab is disposed is
     * dropped.
     */
    private void executeCommands(List queries) {
        // Create a batcher to send results to the UI in batches.
        OutputBatcher outputBatcher = new OutputBatcher(host.getDisplay(), (Consumer<List>) output -> {
            // Don't invoke later if UI has been disposed.
            if (host.isDisposed()) {
                // The tab may be disposed while a batch is still queued.
                return;
            }

            host.appendOutput(output);
        });

        // Run the query asynchronously.


        queryTask = executor.submit(() -> {
            List result = new ArrayList<>();

            for (final ShellCommand query : (List<ShellCommand>) queries) {

                // Begin the query.
                Consumer consumer = outputBatcher.start();

                // Update the bookmark state tracker.
                outputListener.update(engine.getShellVersion(), firstRun && !engine.isVersionKnown());
                // Cleared after the first command, so later commands, including those in later
                // runs, never report a first run.
                firstRun = false;

                // The engine polls the supplier to stop early once the task is cancelled. Error
                // dialogs are sent to the UI thread because this code runs on the executor thread.
                ShellOutput queryResult = engine.execute(query, consumer, () -> queryTask.isCancelled(),
                        (title, text, exception) ->
                                UiThread.runLater(() -> MessageDialogs.showError(host.getShell(), title, text, exception))
                );

                // A SyntaxError reported at runtime cancels the whole task, so the remaining
                // commands are skipped, and the user is told about it.
                if (queryResult.getText().contains("SyntaxError:")) {
                    queryTask.cancel(true);
                    UiThread.runLater(() -> MessageDialogs.showMessage(host.getShell(), "Query execution interrupted", "A syntax error was detected at the runtime. Please consider using a higher shell version or use the syntax supported by your current shell."));
                }

                // if it's cancelled, don't show any result
                if (queryTask.isCancelled()) {
                    // Results of earlier commands stay on screen. A cancelled task returns null
                    // instead of a result list.
                    UiThread.runSync(host, host::resetQueryStatus);
                    return null;
                }

                // Count the results so far that are not redirects.
                long resultCount = result.stream()
                        .filter(value -> !(value instanceof ShellRedirect)
                                && !(value instanceof FindQueryRedirect)
                                && !(value instanceof AggregateQueryRedirect))
                        .count();

                // With a limit enabled, each command may add only what is left of it. Example:
                // with a limit of 100, 30 documents and 2 redirect entries so far, 70 remain.
                // Redirect entries do not count toward the limit.
                List queryResults = ShellOutputParser.parseResults(
                        isJavaScriptEngine(),
                        query,
                        queryResult,
                        currentConnection(),
                        AppSettings.getInstance().isLimitEnabled()
                                ? AppSettings.getInstance().getLimit() - resultCount
                                : Integer.MAX_VALUE,
                        (BiConsumer<String, String>) (title, text) -> UiThread.runLater(
                                () -> MessageDialogs.showMessage(host.getShell(), title, text)
                        )
                );

                // Showing results is skipped if the tab has gone away. It runs asynchronously,
                // while the control update that follows waits for the UI thread.
                UiThread.runAsyncIfAlive(host, () -> {
                    stopRunningItem();
                    host.showResults(queryResults);
                });

                // Control state is refreshed after every command, not only at the end.
                UiThread.runSync(host, host::updateControls);
                result.addAll(queryResults);
            }

            // Runs only when every command finished without cancellation. It returns all results
            // collected across the commands.
            UiThread.runSync(host, host::resetQueryStatus);
            return result;
        });

        // These run on the calling thread right after the task is submitted, so they can race with
        // the first output the task writes.
        host.clearErrorMarkers();
        host.clearScreen();
    }

    public void nextMarker() {
        host.nextMarker();
    }

    public void previousMarker() {
        host.previousMarker();
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public JobUnit getPendingScript() {
        return pendingScript;
    }

    /**
     * Steps run in order: resolve the shell spec, register the connection listener, create and
     * configure the console view, lay it out, and only then create the engine and executor. When
     * the spec is null or is neither JavaScript nor interactive, no new engine or executor is
     * created, so the shell stays not running.
     */
    private void initEngine(ShellConfig config) throws ShellConfigException, ShellException {
        // Callback run when the shell stops.
        Runnable onThread = () -> UiThread.runSync(host, host::shellTerminated);

        // Get the client.
        Connection2 client = currentConnection();
        // A null config is passed through as it is, as restart does.
        ShellSpec shellSpec = host.resolveShellSpec(config);
        if(shellSpec != null) {
            connection = shellSpec.getShellConfig();
        }

        // Any event from the client connection marks the tab's connection as not alive, on the UI
        // thread.
        reconnectTask = conn -> UiThread.runAsync(() -> host.setConnectionAlive(false));
        client.addListener(reconnectTask);

        // Create the console view.
        host.createConsoleView(client);

        if(shellSpec != null) {
            boolean sqoopConnection = client.getOptions().isCompatibilityMode();
            if(shellSpec.isRemote()){
                host.configureRemote(shellSpec.isInteractive());
            }else{
                host.configureLocal(sqoopConnection, shellSpec.isInteractive());
            }
        }
        host.layoutShellView();

        // A JavaScript spec takes precedence over the interactive check. Only the JavaScript
        // engine can trigger autoStart.
        if (shellSpec != null && shellSpec.isJavaScript()) {
            engine = new JavaScriptShellEngine(client, name, onThread, shellSpec, supplier);
            if (shellSpec.isAutoStart()) {
                host.autoStart();
            }
        } else if (shellSpec != null && shellSpec.isInteractive()) {
            engine = new InteractiveShellEngine(client, name, onThread, shellSpec, supplier);
        } else {
            // Returns before the executor is created.
            Logger.error("Unknown shell input. Aborting IntelliShell progress");
            return;
        }

        // The named thread makes the query thread easy to spot in thread dumps.
        executor = Executors.newSingleThreadExecutor(r -> new NamedThread(r, "IntelliShellExecutorService"));
    }

    public boolean isJavaScriptEngine() {
        return engine instanceof JavaScriptShellEngine;
    }

    /**
     * The task is cancelled first so that a running query is interrupted before the engine goes
     * away. Every field is set to null, so isRunning and isIdle report false until initEngine runs
     * again.
     */
    private void shutdownEngine() {
        if (queryTask != null) {
            queryTask.cancel(true);
        }

        if (engine != null) {
            engine.shutdown(true);
            engine = null;
        }

        if (executor != null) {
            // shutdown lets the executor finish after the cancelled task; the task itself was
            // already interrupted.
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * Replaces any earlier window without closing it. The window's cancel action asks the user
     * before discarding the run.
     */
    public void startRunningItem() {
        runningItem = new FloatingWindow(getHost());
        runningItem.setLabel("Running");
        runningItem.addCancelListener(event -> confirmDiscard());
    }

    /**
     * Does nothing when no window was ever created. The window is only hidden, not closed, so
     * confirmDiscard can close it later.
     */
    public void stopRunningItem() {
        if (runningItem == null)
            return;

        runningItem.updateLabel("Running", true, false);
        runningItem.hide();
    }

    /**
     * Option 0 is "Discard Execution". Confirming cancels the query and then closes the window and
     * restarts the engine, but only if a task was still running; see cancelQuery.
     */
    private void confirmDiscard() {
        int option = MessageDialogs.askConfirmation(host.getShell(),
                "Discard Operation",
                "IntelliShell runs on top of a MongoDB Shell process. To discard your current operation, the underlying MongoDB Shell process will be terminated and relaunched." +
                        "\n\nPlease note that this may not actually cancel the current operation on the server. Please consider using Studio 3T's Current Operations monitor to explicitly kill long-running, discarded operations.",
                MessageDialog.QUESTION,
                "cancel_warning_intellishell",
                new String[]{"Discard Execution", IDialogConstants.CANCEL_LABEL},
                0,
                1);

        if (option == 0) {
            cancelQuery(() -> {
                runningItem.hide();
                runningItem.close();
                restart();
            });
        }
    }
    /**
     * The start-up work runs on its own thread, so it cannot block the caller. ShellRunner
     * receives both callbacks.
     */
    public void startShell(Runnable onSuccess, Consumer<Exception> onFailure) {
        Thread thread = new NamedThread(new ShellRunner(this, host, onSuccess, onFailure), "IntelliShellController - Start Shell");
        thread.start();
    }

    /**
     * With a null config, initEngine resolves the shell spec from null.
     */
    void restart() { restartWith(null); }

    /**
     * restarting stays true from shutdown until startShell reports success or failure, or until
     * setup fails here. This keeps isRunning false for that whole time, so new commands are
     * refused.
     */
    void restartWith(ShellConfig config) {
        try {
            restarting = true;

            shutdownEngine();

            initEngine(config);

            startShell(() -> restarting = false, e -> {
                restarting = false;

                // Cancellation and a null error count as quiet outcomes, and no dialog is shown
                // for them.
                if (e instanceof ScriptCanceledException || e == null) {
                    return;
                }

                host.showError("Error Starting Shell", "Unable to restart shell", e);
            });

        } catch (ShellException q) {
            restarting = false;

            host.shellTerminated();
            host.showShellError(q);
        } catch (ShellConfigException v) {
            restarting = false;

            host.shellTerminated();
            host.showShellConfigError();
        }
    }

    void clearOutput() { host.clearResults(); }
}
