/*
 * Turns a selection of collection tree nodes and a target node into copy tasks, then schedules
 * them as operations. resolveCopyTasks builds the tasks and opens one dialog per collection until
 * the user chooses apply-to-all. isCopyAllowed splits the tasks into direct copies and the rest,
 * and copyCollections schedules the rest first so their results can be passed to the direct
 * copies. Each copy gets a parent operation from createJob and a child from attachProgress. The
 * child's callbacks advance the parent's progress on the UI thread and refresh the target database
 * in the data manager.
 */
package app.eldanex.gui;

import com.mongodb.client.MongoDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.checks.SafeCalls;
import eldanex.mongodb.app.AppController;
import app.utils.ThrowableMessages;
import t3.utils.swt.UiThread;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionRegistry;
import t3.utils.operations.OperationManager;
import t3.utils.operations.Operation;
import t3.utils.operations.OperationOption;
import app.utils.docsview.DocumentsViewState;
import t3.utils.export.ClashResolution;
import t3.utils.export.CollectionCopyDialog;
import t3.utils.export.ExportTarget;
import t3.utils.export.InsertionMode;
import app.utils.indextree.DatabaseNode;
import app.utils.indextree.CollectionTreeNode;
import t3.utils.operations.ui.OperationItem;
import t3.utils.tasks.docexport.CopyHelper;
import t3.utils.tasks.docexport.results.CopyResult;

public class CollectionCopier
{

    /**
     * Builds the parent and child operation for every copy and is also handed to the copy helper.
     */
    private final OperationManager jobFactory;
    private final DataManager manager;
    private final AppController mongoContext;
    private final Shell shell;
    /**
     * Receives the parent operation of each copy for scheduling.
     */
    private final OperationItem jobRunner;
    private final CopyHelper copyHelper;

    public CollectionCopier(
        OperationManager jobFactory,
        DataManager manager,
        AppController mongoContext,
        Shell shell,
        OperationItem jobRunner)
    {
        this.shell = shell;
        this.jobFactory = jobFactory;
        this.jobRunner = jobRunner;
        this.manager = manager;
        this.mongoContext = mongoContext;

        // The helper gets the connection registry and a supplier that returns this copier's shell.
        copyHelper = new CopyHelper(this.jobFactory,
            ConnectionRegistry.getInstance(),
            () -> this.shell);
    }

    /**
     * Returns false without scheduling anything when the selection is null or empty, the target is
     * null, or the dialogs produce no tasks. Otherwise it schedules one parent operation per task
     * and returns true.
     */
    public boolean copyCollections(List collections, CollectionTreeNode target)
    {
        boolean userCompletedDialog = true;
        if (collections == null || collections.isEmpty() || target == null) {
            return false;
        }

        // Null here means a dialog was cancelled.
        List copyTasks = resolveCopyTasks(collections, target);
        if (copyTasks == null || copyTasks.isEmpty()) {
            // dialog canceled or something else stopped
            return false;
        } else {
            // group the tasks by isCopyAllowed
            Map<Boolean, List> groupedByConn =
                (Map<Boolean, List>) copyTasks.stream().collect(
                    Collectors.groupingBy(task -> isCopyAllowed((CopyTask) task)));

            // With no direct copies there are no results to pass on, so the tasks are scheduled in
            // selection order.
            if (groupedByConn.getOrDefault(true, new ArrayList()).isEmpty()) {
                // copy each collection on its own
                for (Iterator it = copyTasks.iterator(); it.hasNext(); ) {
                    CopyTask task = (CopyTask) it.next();
                    Operation operation = createJob(task, false);
                    // The child carries the progress and error callbacks, and both operations get
                    // the same view state.
                    Operation o = attachProgress(operation, task);
                    DocumentsViewState jobState = copyHelper.copyCollection(
                        o, task);
                    o.setViewState(jobState);
                    operation.setViewState(jobState);

                    // Only the parent is scheduled; the child is linked to it through parent() in
                    // attachProgress.
                    jobRunner.schedule(operation);
                }
            } else {
                // first run the other copies, then the allowed ones, which
                // get the results of the first ones

                List<CopyResult> copyResults = new ArrayList<>();

                // Tasks that cannot be copied directly go first, with progress enabled on their
                // parent, and their results are gathered.
                for (Iterator it = groupedByConn.getOrDefault(false, new ArrayList()).iterator(); it.hasNext(); ) {
                    CopyTask task = (CopyTask) it.next();
                    Operation operation = createJob(task, true);
                    Operation o = attachProgress(operation, task);

                    CopyResult copyResult = copyHelper.copyCollectionWithResult(o, task)
                        ;
                    o.setViewState(copyResult.getViewState());
                    operation.setViewState(copyResult.getViewState());

                    jobRunner.schedule(operation);

                    // Results are gathered in scheduling order for the direct copies below.
                    copyResults.add(copyResult);
                }

                // Every direct copy receives all the results gathered above through
                // copyCollectionAfter.
                for (Iterator it = groupedByConn.getOrDefault(true, new ArrayList()).iterator(); it.hasNext(); ) {
                    CopyTask task = (CopyTask) it.next();
                    Operation operation = createJob(task, false);
                    Operation o = attachProgress(operation, task);
                    DocumentsViewState jobState = copyHelper.copyCollectionAfter(o, task, copyResults);
                    o.setViewState(jobState);
                    operation.setViewState(jobState);

                    jobRunner.schedule(operation);
                }
            }

        }
        // Reached only after tasks were scheduled, and the flag is never changed, so this returns
        // true.
        return userCompletedDialog;
    }

    /**
     * Builds the parent operation with a copy title and two descriptions of the form "Source DB:
     * <database label> @ <connection name>", plus the same form for the target.
     */
    private Operation createJob(CopyTask copyTask, boolean showProgress)
    {

        Operation operation = jobFactory.newOperation()
            .title("Copy Collection - ")
            .options(OperationOption.PROGRESS_IN_TITLE,
                OperationOption.NO_DONE_MESSAGE_IN_DESCRIPTION,
                OperationOption.NO_PROGRESS_MESSAGE_IN_DESCRIPTION
            )
            .descriptions(
                new StyledString("Source DB: ").append(copyTask.getSourceDatabase()
                    .getStyledLabel())
                    .append(" @ ")
                    .append(copyTask.getSourceConnection()
                        .getSettings()
                        .getName()),
                new StyledString("Target DB: ").append(copyTask.getTargetDatabase()
                    .getStyledLabel())
                    .append(" @ ")
                    .append(copyTask.getTargetConnection()
                        .getSettings()
                        .getName())
            )
            .build();
        // Set only for tasks that run before the direct copies.
        if (showProgress) {
            operation.enableProgress();
        }
        return operation;
    }

    /**
     * Wraps the parent in a child operation whose subtitle reads "<source label> → <target
     * collection name>" and whose callbacks advance the parent's progress.
     */
    private Operation attachProgress(Operation operation, CopyTask task)
    {
        // Holds the counter and the total, shared by both callbacks; an array lets the lambdas
        // change it.
        int[] progress = {0, 1};

        operation.setProgress(progress[0],
            progress[1]);

        // Each message bumps the counter on the UI thread. With a total of 1, the first call gives
        // min 1, which is not below 1, so the parent is marked done; any later call also reaches
        // markDone.
        Function progressCallback = msg -> {
            UiThread.runLater(() -> {
                int min = ++progress[0];
                if (min < progress[1]) {
                    operation.setProgress(min, progress[1]);
                } else {
                    operation.markDone();
                }
                // Runs after every progress or error message so the tree shows the target's new
                // state.
                manager.refreshDatabase(task.getTargetDatabase());
            });
            return null;
        };

        // An error is turned into a message and counted like progress, so a failed copy also marks
        // its parent done.
        Consumer errorCallback = err -> {
            progressCallback.apply(
                ThrowableMessages.describe("", (Throwable) err)
            );
        };

        return jobFactory.newOperation()
            .parent(operation)
            .onProgress(progressCallback)
            .onError(errorCallback)
            .subtitle(
                task.getSourceCollection()
                    .getStyledLabel()
                    .append(" \u2192 ").append(task.targetCollectionName)
            )
            .option(OperationOption.ADD_PROGRESS_AT_END)
            .build();
    }

    /**
     * Builds one task per selected collection. One template is filled from each dialog and
     * duplicated into the result. Once the user ticks apply-to-all, no more dialogs open, and each
     * later collection gets a duplicate of the template with only its source collection changed,
     * plus a fresh name for CREATE_NEW_TARGET. Returns null when any dialog is cancelled, dropping
     * tasks already built.
     */
    private List resolveCopyTasks(List /*CollectionTreeNode*/ selectedColls,
        CollectionTreeNode target)
    {

        DatabaseNode targetCollection = target.getDatabaseNode();
        Connection2 targetConnection = target.getConnection();
        // Fetched once, before the loop, and used for every unique-name check.
        List targetConnectionCollectionNames =
            targetConnection.listCollectionNames(targetCollection.getName(), true);

        CopyTask template = new CopyTask(this);
        List result = new ArrayList<>();

        for (Iterator itCollItem = selectedColls.iterator(); itCollItem.hasNext(); ) {
            CollectionTreeNode collItem = (CollectionTreeNode) itCollItem.next();

            DatabaseNode coll = collItem.getDatabaseNode();
            Connection2 sourceConnection = coll.getConnection();
            // A dialog is shown for each collection until one returns with apply-to-all set.
            if (!template.applyToAll) {
                String targetDbName = target.getName();
                String targetCollName = uniqueTargetName(targetConnectionCollectionNames, collItem);

                // suggest copying into itself when the item is the target collection
                ExportTarget copyType;
                // Passed to the dialog as its suggested export mode.
                copyType = resolveExportMode(selectedColls, target, targetConnection, collItem);
                // check if collection already exists on target
                boolean collectionAlreadyExists =
                    SafeCalls.callOrDefault(
                        () -> SafeCalls.collectionExists(targetConnection, targetCollection.getName(),
                            target.getName()), false)
                        && hasExistingTarget(collItem);

                // The dialog opens with a free target name and a clash flag. The flag is true only
                // when both existence checks pass, and a failure inside the first check counts as
                // not existing.
                CollectionCopyDialog ccd = new CollectionCopyDialog(
                    shell,
                    targetCollName,
                    selectedColls.size() > 1,
                    selectedColls.size() == 1,
                    collectionAlreadyExists,
                    copyType
                );
                ccd.setApplyToAllLabel(
                    "Apply to all remaining collections");
                ccd.setSourceAndTarget(sourceConnection, coll.getName(), collItem.getName(), targetConnection, targetCollection.getName(), target.getName());

                // Any result other than 0 counts as a cancel and aborts the whole resolution.
                if (ccd.open() != 0) {
                    return null;
                }

                // The dialog's choices go onto the template, so they carry over to later
                // collections once apply-to-all is set.
                template.setApplyToAll(ccd.isApplyToAll());
                template.setClashResolution(ccd.getClashResolution());
                template.setInsertionMode(ccd.getInsertionMode());
                template.setTargetCollectionName(ccd.getTargetCollectionName());
                template.setCopyIndexes(ccd.isCopyIndexes());
                template.setCopyOptions(ccd.isCopyOptions());
                template.setSourceCollection(collItem);

                template.setSourceDatabase(coll);
                template.setSourceConnection(sourceConnection);

                template.setTargetDatabase(targetCollection);
                template.setTargetConnection(targetConnection);

                // The clash choice overrides the dialog's values. APPEND and REPLACE_TARGET write
                // into the target node's name, while CREATE_NEW_TARGET and REPLACE_TARGET force an
                // insertion mode.
                if (template.getClashResolution() == ClashResolution.APPEND) {
                    template.setTargetCollectionName(targetDbName);
                } else if (template.getClashResolution() == ClashResolution.CREATE_NEW_TARGET) {
                    template.setInsertionMode(InsertionMode.INSERT_WITH_NEW_ID_ON_CLASH);
                } else if (template.getClashResolution() == ClashResolution.REPLACE_TARGET) {
                    template.setInsertionMode(InsertionMode.OVERWRITE_EXISTING);
                    template.setTargetCollectionName(target.getName());
                }

                // A duplicate is added, so the template object itself never appears in the result.
                result.add(template.duplicate());

            } else /* applyToAll */ {
                // Keeps the template's databases, connections and settings and replaces only the
                // source collection.
                CopyTask templateClone = template.duplicate();
                templateClone.setSourceCollection(collItem);

                // Other clash choices reuse the template's target name.
                if (template.getClashResolution() == ClashResolution.CREATE_NEW_TARGET) {
                    templateClone.setTargetCollectionName(uniqueTargetName(targetConnectionCollectionNames, collItem));
                }
                result.add(templateClone);
            }
        }

        return result;
    }


    /**
     * Picks DEFAULT for a single selection and COPY_INTO_SELF for several. It also picks
     * COPY_INTO_SELF whenever the item has the same database, name and connection as the target.
     */
    private ExportTarget resolveExportMode(List /*CollectionTreeNode*/ selectedColls,
        CollectionTreeNode target,
        Connection2 targetConnection,
        CollectionTreeNode collItem)
    {
        ExportTarget copyType = selectedColls.size() == 1 ?
            ExportTarget.DEFAULT : ExportTarget.COPY_INTO_SELF;
        if (collItem.getDatabaseName()
            .equals(target.getDatabaseName()) &&
            collItem.getName()
                .equals(target.getName()) &&
            targetConnection.isSameAs(
                collItem.getConnection())) {
            copyType = ExportTarget.COPY_INTO_SELF;
        }
        return copyType;
    }

    /**
     * Returns the item's own name if it is free, else the first free name in the series Copy_of_X,
     * Copy(1)_of_X, Copy(2)_of_X and so on. For example, with orders and Copy_of_orders taken, the
     * result is Copy(1)_of_orders.
     */
    private String uniqueTargetName(List targetConnectionCollectionNames, CollectionTreeNode collItem)
    {
        String targetCollName = "";
        if (!targetConnectionCollectionNames.contains(collItem.getName())) {
            return collItem.getName();
        }
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            if (i == 0) {
                targetCollName = "Copy_of_" + collItem.getName();
            } else {
                targetCollName = String.format("Copy(%d)_of_%s", i, collItem.getName());
            }
            if (!targetConnectionCollectionNames.contains(targetCollName)) {
                return targetCollName;
            }
        }
        // Reached only if every counter value up to the int limit gives a taken name; it then
        // returns the last one tried.
        return targetCollName;
    }

    /**
     * True when the helper reports a direct copy possible for these connections, names and filter,
     * and the clash choice is not REPLACE_TARGET. A replacing task therefore always takes the
     * result-producing route.
     */
    private boolean isCopyAllowed(CopyTask task)
    {
        return CopyHelper.isDirectCopyPossible(task.getSourceConnection(),
            task.getSourceDatabase()
                .getName(),
            task.getSourceCollection()
                .getName(),
            task.getTargetConnection(),
            task.getTargetDatabase()
                .getName(),
            task.getTargetCollectionName(),
            task.getCopyFilter()
        ) && task.getClashResolution() != ClashResolution.REPLACE_TARGET;
    }

    /**
     * Looks up the item's own collection on its own connection; a failed lookup counts as absent.
     */
    private boolean hasExistingTarget(CollectionTreeNode ci)
    {

        String collName = ci.getName();
        MongoDatabase db = ci.getConnection()
            .getDatabase(ci.getDatabaseName());
        Optional targetExists = (Optional) SafeCalls.callOrDefault(() -> SafeCalls.findCollection(db, collName),
            Optional.empty()
        );
        return targetExists.isPresent();
    }

}
