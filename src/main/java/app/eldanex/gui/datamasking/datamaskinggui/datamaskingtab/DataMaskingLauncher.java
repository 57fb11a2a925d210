/*
 * Runs data masking for a list of units. It first claims the job's task id in the running-job
 * registry and opens a parent progress operation. A background thread then authenticates the job's
 * source and target connections for each unit and posts the rest of that unit's setup to the UI
 * thread. There the code builds a query export, a collection writer, a log file and masking
 * settings, and starts a child operation through the task runner. Connection providers are cached
 * by connection id for the length of one run. The parent operation's callbacks refresh the target
 * view and release the registry claim.
 */
package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import app.task.DataMaskingUtils;
import app.task.TaskManager;
import app.eldanex.gui.AppWindow;
import app.utils.TextUtils;
import app.utils.AppPaths;
import app.utils.NamedThread;
import app.utils.TextUtils;
import app.utils.connman.Connection2;
import app.utils.connman.Connection3;
import app.utils.connman.ConnectionManager2;
import t3.utils.connman.provider.CachedConnectionProvider;
import t3.utils.connman.provider.ProviderFactory;
import t3.utils.export.InsertionMode;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationManager;
import t3.utils.operations.OperationOption;
import t3.utils.mongoquery.FindQuery;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.transfer.jobs.AlreadyRunningException;
import t3.utils.transfer.jobs.RunningJobRegistry;
import t3.utils.pylo.export.PageRequestExport;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.docexport.collection.CollectionWriter;
import t3.utils.transfer.core.task.MigrationTask;
import t3.utils.swt.UiThread;

public class DataMaskingLauncher {

    /**
     * Yields the Shell for the already-running dialog and for authentication prompts. runMasking
     * casts its result to Shell, so the supplier must return one.
     */
    private final Supplier shellSupplier;

    public DataMaskingLauncher(Supplier shellSupplier) {
        this.shellSupplier = shellSupplier;
    }

    /**
     * Passes all three arguments unchanged to runMasking.
     */
    public void start(DataMaskingJob unitSource, List units, boolean
            showProgressForSubsequentUnits) {
        runMasking(unitSource, units, showProgressForSubsequentUnits);
    }

    public void runMasking(DataMaskingJob unitSource, List units,
                           boolean showProgressForSubsequentUnits) {
        // Telemetry is written before the already-running check, so it is recorded even when the
        // run is then refused.
        TelemetryLogger.INSTANCE.logDataMaskingExecuted(units);
        // Holds true only when this call registered the task id. Every release of the claim below
        // depends on this value.
        final boolean threadActive = RunningJobRegistry.getInstance().tryRegister(unitSource.getTaskId());
        // Without progress display a refused run shows a dialog and returns before any operation
        // exists. With progress display the refusal is handled after the parent operation is
        // created.
        if (!showProgressForSubsequentUnits && !threadActive) {
            RunningJobRegistry.getInstance().showAlreadyRunning("Data Masking",
                    "One or more units of this data masking are already running.",
                    shellSupplier);
            return;
        }
        final OperationManager state = AppWindow.getInstance().getViewerState();
        final Operation parentOperation = state
                .newOperation().onFinished(errorMessage -> {
                    // Runs synchronously on the UI thread from the finish callback. The registry
                    // entry is released only after the target view has been refreshed.
                    UiThread.syncExec(() -> AppWindow.getInstance().getMongoDbApp().refreshMatching(unitSource.getTargetConnectionId()));
                    // The registration is released once the whole parent operation finishes,
                    // if this call made it.
                    if (threadActive)
                        RunningJobRegistry.getInstance().unregister(unitSource.getTaskId());
                    return null;
                })
                .onError(error -> {
                    // An AlreadyRunningException leaves the registry entry in place. Any other
                    // error releases it.
                    if (!(error instanceof AlreadyRunningException))
                        RunningJobRegistry.getInstance().unregister(unitSource.getTaskId());
                })
                .title(String.format("Data Masking - %s", TaskManager.getInstance().getJobName(unitSource.getTaskId())))
                .options(OperationOption
                        .PROGRESS_AS_NUM_OF_FINISHED_CHILDREN)
                .description("Data Masking " + TextUtils.pluralize(units.size(), "unit")).start();
        // Registration failed and progress is wanted, so the registry fails the visible parent
        // operation and no unit starts.
        if (showProgressForSubsequentUnits && !threadActive) {
            RunningJobRegistry.getInstance().failAlreadyRunning("Data Masking",
                    "One or more units of this data masking are already running.", parentOperation);
            return;
        }
        // Shared by every unit of this run and read and written only from the background thread.
        // If one connection id serves as both source and target, or appears in several units, it
        // gets one provider.
        final HashMap<UUID, CachedConnectionProvider> cachedConnectionsMap = new HashMap<>();
        // Fetched on the calling thread before the worker starts, then captured for the
        // authenticate calls made on the worker.
        final Shell shell = (Shell) shellSupplier.get();
        // NonUiThread
        new NamedThread(
                () -> {
                    final ConnectionManager2 connectionMgr = ConnectionManager2.getInstance();
                    // Each unit reuses the job-level connection ids. The catch sits inside the
                    // loop, so a failing unit fails the parent operation and the loop goes on to
                    // the next unit.
                    for (final DataMaskUnit unit : (List<DataMaskUnit>) units) {
                        try {

                            final UUID sourceConId = unitSource.getSourceConnectionId();
                            final UUID targetConId = unitSource.getTargetConnectionId();
                            Connection3 conn = connectionMgr
                                    .getConnection(sourceConId);
                            if (conn == null)
                                throw new Exception("connection no longer exists");
                            // A null result means authentication failed and is turned into an
                            // exception. That exception fails the parent operation for this unit
                            // only.
                            conn = ConnectionManager2.getInstance().authenticate(conn, shell, showProgressForSubsequentUnits);
                            if (conn
                                    == null) {
                                throw new Exception("Authentication failed");
                            }
                            final Connection3 sourceAuthCon = conn;
                            CachedConnectionProvider connProvider1;
                            // A provider is created from the authenticated connection only the
                            // first time an id is seen. The put after the branch stores the same
                            // instance again when the id was already cached.
                            if (cachedConnectionsMap.containsKey(sourceConId)) {
                                connProvider1 = cachedConnectionsMap.get(sourceConId);
                            } else {
                                connProvider1
                                        =
                                        ProviderFactory
                                                .cachedOidcProvider(sourceAuthCon);
                            }
                            cachedConnectionsMap.put(sourceConId, connProvider1);
                            conn = connectionMgr
                                    .getConnection(targetConId);
                            if (conn == null)
                                throw new Exception("connection no longer exists");
                            conn = ConnectionManager2.getInstance().authenticate(conn, shell, showProgressForSubsequentUnits);
                            if (conn
                                    == null) {
                                throw new Exception("Authentication failed");
                            }
                            final Connection3 targetAuthCon
                                    = conn;
                            CachedConnectionProvider connProvider2;
                            if (cachedConnectionsMap.containsKey(targetConId)) {
                                connProvider2 = cachedConnectionsMap.get(targetConId);
                            } else {
                                connProvider2
                                        =
                                        ProviderFactory
                                                .cachedOidcProvider(targetAuthCon);
                            }
                            cachedConnectionsMap.put(targetConId, connProvider2);

                            // The source connection is taken on the worker thread. Setup for this
                            // unit is then queued to the UI thread with asyncExec, so the loop
                            // does not wait for it.
                            final Connection2 sourceConnection
                                    = connProvider1.getConnection();
                            UiThread.asyncExec(() -> {
                                        final FindQuery query
                                                = FindQuery
                                                .of(unit.getSource()
                                                        .getDatabase(), unit.getSource()
                                                        .getCollection());
                                        // The query comment is attached only when DataMaskingUtils
                                        // reports that one is configured.
                                        if (DataMaskingUtils.hasQueryComment()) {
                                            query.setComment(DataMaskingUtils.QUERY_COMMENT);
                                        }
                                        final QueryResultSet exporter = new PageRequestExport(
                                                sourceConnection, query, true, true);
                                        final CollectionWriter writerOut =
                                                new CollectionWriter(connProvider2, unit.getTarget()
                                                        .getDatabase(), unit.getTarget()
                                                        .getCollection(), unit.getMode());
                                        // The name is "DM_", the source collection, "_unit_", the
                                        // unit's 1-based position and ".log", passed through
                                        // toSafeName. For collection "users" as the second unit
                                        // this gives DM_users_unit_2.log before sanitising.
                                        // indexOf finds the first equal element, so equal units
                                        // share a number. A null path throws on the UI thread,
                                        // outside the worker's catch.
                                        final File targetLogFile
                                                = Objects.requireNonNull(AppPaths.getLogFilePath(TextUtils
                                                .toSafeName("DM_" + unit.getSource()
                                                        .getCollection() + "_unit_" + (units.indexOf(unit) +
                                                        1) + ".log"))).toFile();
                                        final MaskingSettings settings
                                                =
                                                DataMaskingRunner
                                                .builder(writerOut, unit.getMasking()
                                                        .getRules
                                                                (), unit.getOptions()).logFile(targetLogFile).build();
                                        // The child operation is tied to the parent, which drives
                                        // the finished-children progress count. The per-unit log
                                        // file is attached to it.
                                        final Operation unitOperation = state.newOperation().parent
                                                (parentOperation).title(exporter.getDisplayString())
                                                .options(OperationOption.ADD_PROGRESS_AT_END,
                                                        OperationOption.SHOW_PROGRESS_PERCENTAGE_ONLY).description
                                                        ("Masking documents").showDetails(true)
                                                .start();
                                        unitOperation.setLogFile(targetLogFile.toPath());
                                        final MigrationTask maskingTask
                                                = new
                                                MigrationTask(exporter, settings);
                                        AppWindow.getInstance().getMongoDbApp().getTaskRunner().run(maskingTask, unitOperation);
                                    }
                            );
                        } catch (Exception ex) {
                            Logger.error(ex);
                            UiThread.asyncExec(() -> parentOperation.fail("Failed to connect", ex));
                        }
                    }
                }, "DataMaskingRunner::runDataMasking").start();
        // Runs on the calling thread right after the worker starts, not when masking completes.
        AppWindow.getInstance().getTreeView().refresh();
    }
}
