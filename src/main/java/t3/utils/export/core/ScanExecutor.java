package t3.utils.export.core;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.pmw.tinylog.Logger;

import app.utils.SchemaAnalyzer;
import app.utils.TriConsumer;
import app.utils.document.Document2;
import t3.eldanex.gui.schema.ExportFilterSettings;
import t3.eldanex.gui.schema.ScanMode;
import t3.utils.pylo.export.QueryResultSet;
import t3.utils.pylo.export.ResultCursor;
import t3.utils.schema.SchemaScanner;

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

        /**
         * A scan of the documents that the settings choose from the query's result set (made when
         * the scan runs): all of them (full scan), the last ones or a random sample of them, else
         * the first ones, as many as the sample size. Their fields are merged into one document,
         * handed on with its mapping (a root of the given name) and its number of fields; the
         * result set is closed.
         */
        static ScanTask of( String name, Supplier<QueryResultSet> query, ExportFilterSettings settings )
        {
            return ( stopRequested, onFinished ) -> {
                QueryResultSet documents = query.get();
                ScanMode mode = settings.getScanMode();
                // FULL reads everything; read is a long, so it always stays below
                // Integer.MAX_VALUE.
                int size = mode == ScanMode.FULL ? Integer.MAX_VALUE : settings.getSampleSize();
                // LAST and RANDOM read the whole cursor and the size only bounds the sample; the
                // other modes stop after size documents.
                boolean sampling = mode == ScanMode.LAST || mode == ScanMode.RANDOM;
                Document2 schema = new Document2();
                List<Document2> sample = new ArrayList<>();
                Random random = new Random();
                try
                {
                    documents.prepare( message -> { } );
                    ResultCursor cursor = documents.openCursor();
                    // The stop flag is checked before each document; a stopped scan still merges
                    // and reports what it has read.
                    for ( long read = 0; ( sampling || read < size ) && cursor.hasNext() && !stopRequested.getAsBoolean(); read++ )
                    {
                        Document2 document = cursor.next();
                        if ( !sampling )
                        {
                            SchemaScanner.mergeInto( schema, document, false );
                        }
                        else if ( sample.size() < size )
                        {
                            sample.add( document );
                        }
                        else if ( mode == ScanMode.LAST )
                        {
                            // LAST keeps the newest size documents: with size 3, after documents 1
                            // to 5 it holds 3, 4 and 5.
                            sample.remove( 0 );
                            sample.add( document );
                        }
                        else if ( random.nextLong( read + 1 ) < size )
                        {
                            sample.set( random.nextInt( size ), document );
                        }
                    }
                }
                finally
                {
                    // Also closes after an error or a stop. query.get() runs before the try, so a
                    // failing get leaves nothing to close.
                    documents.close();
                }
                sample.forEach( document -> SchemaScanner.mergeInto( schema, document, false ) );
                onFinished.accept( schema, SchemaAnalyzer.analyzeSchema( name, schema, true, false, false ), schema.getFields( true ).size() );
            };
        }
    }

    private boolean async;
    private boolean cancellable;
    /**
     * Atomic because stop() is called from another thread than the scan.
     */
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
        // Reset so an earlier stop does not cancel this scan; a stop() made before execute is
        // lost.
        stopRequested.set( false );
        Runnable run = () -> {
            try
            {
                // A scan that is not cancellable never sees stop().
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
            // When async, both callbacks run on this thread, not on the UI thread.
            Thread thread = new Thread( run, "field-scan" );
            // Daemon, so a running scan does not keep the JVM alive at exit.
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
