package t3.utils.y.async;

import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import t3.utils.executors.TaskExecutors;

class TaskPublisher implements Flow.Publisher<UpdateResult>
{
  final List<AbstractTask> tasks;


  TaskPublisher( List<AbstractTask> tasks )
  {
    this.tasks = tasks;
  }


  /**
   * Each subscribe call runs all tasks again, in order, on TaskExecutors.executor, each one only
   * once the subscriber has requested its result; cancel ends the loop. onNext gets null for a
   * task that stored no update result. The first exception ends the loop and goes to onError.
   */
  @Override
  public void subscribe( Flow.Subscriber<? super UpdateResult> subscriber )
  {
    List<AbstractTask> tasks = this.tasks;
    Semaphore requested = new Semaphore( 0 );
    AtomicBoolean cancelled = new AtomicBoolean();
    subscriber.onSubscribe( new Flow.Subscription()
    {
      @Override
      public void request( long n )
      {
        requested.release( (int) Math.min( n, tasks.size() ) );
      }

      @Override
      public void cancel()
      {
        cancelled.set( true );
        requested.release();
      }
    } );
    
    CompletableFuture.runAsync( () -> 
    {
      try
      {
        for( AbstractTask task : tasks )
        {
          requested.acquire();
          if( cancelled.get() )
          {
            return;
          }
          subscriber.onNext( task.runForUpdate() );
        }
        subscriber.onComplete();
      }
      catch( Exception e )
      {
        subscriber.onError( e );
      }
    }, TaskExecutors.executor);
  }
}
