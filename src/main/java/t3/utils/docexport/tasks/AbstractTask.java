package t3.utils.docexport.tasks;

/**
 * Base of the export steps that run as one task: the subclass gives {@link #run()}.
 */
public abstract class AbstractTask implements Runnable {
}
