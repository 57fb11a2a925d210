package t3.utils.transfer.jobs;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

import t3.utils.operations.Operation;
import t3.utils.swt.UiThread;

/**
 * The jobs (migrations, data masking runs) that are running now, by job id, so that one job is
 * never started twice at the same time.
 */
public final class RunningJobRegistry {

    private static final RunningJobRegistry INSTANCE = new RunningJobRegistry();

    /**
     * A concurrent set, so registering is atomic: of two simultaneous tryRegister calls for one
     * id, only one gets true.
     */
    private final Set<UUID> running = ConcurrentHashMap.newKeySet();

    private RunningJobRegistry() {
    }

    public static RunningJobRegistry getInstance() {
        return INSTANCE;
    }

    /**
     * Registers the job as running.
     *
     * @return {@code false} when it is already running, and then nothing changes
     */
    public boolean tryRegister(UUID jobId) {
        return running.add(jobId);
    }

    /**
     * Marks the job as finished, so it can run again.
     */
    public void unregister(UUID jobId) {
        // Removing an id that is not registered does nothing. Call this only from the run that
        // registered the job.
        running.remove(jobId);
    }

    public boolean isRegistered(UUID jobId) {
        return running.contains(jobId);
    }

    /**
     * Tells the user, in a warning dialog, that the job of this kind is already running.
     */
    public void showAlreadyRunning(String jobKind, String message, Supplier shellSupplier) {
        // The supplier is asked inside the runnable and must give a Shell or null. openWarning
        // returns when the user closes the dialog.
        UiThread.syncExec(() -> MessageDialog.openWarning((Shell) shellSupplier.get(), "Cannot start " + jobKind, message));
    }

    /**
     * Fails the job's operation with an {@link AlreadyRunningException}.
     */
    public void failAlreadyRunning(String jobKind, String message, Operation operation) {
        // The registration is left alone; it belongs to the run already in progress.
        operation.fail("Cannot start " + jobKind, new AlreadyRunningException(message));
    }
}
