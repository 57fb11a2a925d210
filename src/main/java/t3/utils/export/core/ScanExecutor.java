package t3.utils.export.core;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.pmw.tinylog.Logger;

import app.utils.TriConsumer;

/**
 * Runs the field scan of an export source, on a worker thread when asynchronous, and hands the
 * scanned document, its mapping context and the field count to the finish callback, or the error
 * to the failure callback. A cancellable scan can be stopped; the task then ends early with what
 * it has read so far.
 */
public class ScanExecutor
{
    /**
     * One scan: reads the source and passes (document, mapping context, field count) to onFinished;
     * it should check stopRequested between documents.
     */
    @FunctionalInterface
    public interface ScanTask
    {
        void scan( BooleanSupplier stopRequested, TriConsumer onFinished ) throws Exception;
    }

    private boolean async;
    private boolean cancellable;
    private final AtomicBoolean stopRequested = new AtomicBoolean();

    public ScanExecutor setAsync( boolean async )
    {
        this.async = async;
        return this;
    }

    public ScanExecutor setCancellable( boolean cancellable )
    {
        this.cancellable = cancellable;
        return this;
    }

    public void execute( ScanTask task, TriConsumer onFinished, Consumer<Throwable> onFailed )
    {
        stopRequested.set( false );
        Runnable run = () -> {
            try
            {
                task.scan( () -> cancellable && stopRequested.get(), onFinished );
            }
            catch ( Throwable e )
            {
                Logger.warn( e, "Field scan failed" );
                onFailed.accept( e );
            }
        };
        if ( async )
        {
            Thread thread = new Thread( run, "field-scan" );
            thread.setDaemon( true );
            thread.start();
        }
        else
        {
            run.run();
        }
    }

    /**
     * Asks a running cancellable scan to stop.
     */
    public void stop()
    {
        stopRequested.set( true );
    }
}
