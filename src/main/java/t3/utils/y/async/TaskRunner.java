/*
 * Runs AbstractTasks off the calling thread and reports back in several forms. startInThread,
 * submitTo and startAllInThread wrap tasks with toRunnable or toRunnableAll, which record progress
 * and any error in a BaseTask callback and post it through a UiThreadExecutor, falling back to the
 * default SWT Display. runForResult and runForDelete run on TaskExecutors.executor and complete a
 * CompletableFuture with an outcome object, and publisherOf streams update results.
 * runWithCallback and runWithFinally start plain Runnables on a new thread and report errors or
 * completion.
 */
package t3.utils.y.async;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Flow;
import java.util.concurrent.Future;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

import app.utils.NamedThread;
import app.utils.docsview.UiThreadExecutor;
import t3.utils.executors.TaskExecutors;

public class TaskRunner
{
  public static Thread startInThread( AbstractTask task, UiThreadExecutor executor, BaseTask callback )
  {
    Runnable runnable = toRunnable( task, executor, callback );
    Thread thread = new NamedThread( runnable, "server command" );
    thread.start();
    return thread;
  }

  public static CompletableFuture runForResult( AbstractTask task )
  {
    // The supplier's exception reaches handle wrapped in a CompletionException, so getCause()
    // yields the task's own exception; a task failure becomes an UpdateOutcome carrying the error
    // rather than an exceptional future.
    return( CompletableFuture
      .supplyAsync( () -> task.runForUpdate(), TaskExecutors.executor )
      .handle( ( UpdateResult result, Throwable e ) -> 
        ( e == null ? new UpdateOutcome( result, task ) : new UpdateOutcome( e.getCause() ) ) ) );
  }

  public static Flow.Publisher<UpdateResult> publisherOf( List<AbstractTask> tasks )
  {
    // No task runs here; each subscribe runs the list again.
    return new TaskPublisher( tasks );    
  }

  public static CompletableFuture runForDelete( AbstractTask task )
  {
    return( CompletableFuture
      .supplyAsync( () -> task.runForDelete(), TaskExecutors.executor )
      .handle( ( DeleteResult result, Throwable e ) -> 
      {
        // When the task stored neither result, the future completes with null whether or not the
        // task threw. Otherwise a non-null result gives a success outcome, and a null one is
        // treated as a failure, unwrapped as in runForResult.
        if( task.hasResult() )
        {
          return( result != null ? new DeleteOutcome( result, task) : new DeleteOutcome( e.getCause() ) );        
        }
        else
        {
          return( null );
        }
      } ) );
  }

  public static Thread startAllInThread( List<AbstractTask> tasks, UiThreadExecutor executor, BaseTask callback )
  {
    Runnable runnable = toRunnableAll( tasks, executor, callback );
    Thread thread = new NamedThread( runnable, "server command" );
    thread.start();
    return thread;
  }

  public static Future submitTo( ExecutorService service, AbstractTask task, UiThreadExecutor executor, BaseTask callback )
  {
    Runnable runnable = toRunnable( task, executor, callback );
    // The runnable catches whatever the task throws and hands it only to the callback, so
    // Future.get does not report task errors.
    return service.submit( runnable );
  }


  public static Runnable toRunnable( AbstractTask task, UiThreadExecutor executor, BaseTask callback )
  {
    UiThreadExecutor exec;
    // Without an executor, callbacks are posted with Display.asyncExec on the default display,
    // which is looked up here on the calling thread rather than in the worker.
    if( executor != null )
    {
      exec = executor;
    }
    else
    {
      Display display = Display.getDefault();
      Logger.debug( "Using default async executor" );
      exec = ( task2 ) -> display.asyncExec( task2 );
    }

    return( () ->
    {
      // Catches Throwable, not only Exception; without a callback the error is dropped.
      try
      {
        task.run();
      }
      catch( Throwable e )
      {
        if( callback != null )
        {
          callback.setError( e );
        }
      }
      
      // The callback is posted exactly once, after success or failure, carrying the task's
      // progress.
      if( callback != null )
      {
        callback.setProgress( task.getProgress() );
        exec.asyncExecOnUiThread( callback );
      }

    } );
  }

  public static Runnable toRunnableAll( List<AbstractTask> tasks, UiThreadExecutor executor, BaseTask callback )
  {
    UiThreadExecutor exec;
    if( executor != null )
    {
      exec = executor;
    }
    else
    {
      Display display = Display.getDefault();
      Logger.debug( "Using default async executor" );
      exec = ( task2 ) -> display.asyncExec( task2 );
    }

    return( () ->
    {
      // Running total of the progress of every task finished so far.
      int updates = 0;
      try
      {
        for( AbstractTask task : tasks )
        {
          task.run();
          updates += task.getProgress();
          // Posts after each task. Tasks with progress 3 and 5 post 3, then 8, and then a final 8
          // below.
          if( callback != null )
          {
            callback.setProgress( updates );
            exec.asyncExecOnUiThread( callback );
          }
        }
      }
      catch( Throwable e )
      {
        // A failure ends the loop, so later tasks don't run; the error and the total so far go out
        // in the final post.
        if( callback != null )
        {
          callback.setError( e );
        }
      }

      if( callback != null )
      {
        callback.setProgress( updates );
        exec.asyncExecOnUiThread( callback );
      }            
    } );
  }

  public static Thread runWithCallback( Runnable runnable, Consumer errorHandler )
  {
    Runnable runnableWithCallback = () ->
    {
      // Only Exception is caught; an Error thrown by runnable escapes and ends the thread
      // unreported.
      try
      {
        runnable.run();
      }
      catch( Exception e )
      {
        if( errorHandler != null )
        {
          errorHandler.accept( e );
        }
        else
        {
          // Without a handler, the exception is only logged.
          Logger.info( e, "LOG TO CONSOLE: No error error callback provided.");
        }
      }
    };
    Thread thread = new NamedThread( runnableWithCallback, "server command" );
    thread.start();
    return thread;
  }

  public static Thread runWithFinally( Runnable runnable, Consumer callback )
  {
    Runnable runnableWithCallback = () ->
    {
      Throwable e = null;
      try
      {
        runnable.run();
      }
      catch( Throwable error )
      {
        e = error;
      }
      finally
      {
        // Runs after success or failure: the callback gets null when runnable finished normally,
        // and otherwise the Throwable it threw.
        if( callback != null )
        {
          callback.accept( e );
        }
      }
    };
    Thread thread = new NamedThread( runnableWithCallback, "server command" );
    thread.start();
    return thread;
  }
}
