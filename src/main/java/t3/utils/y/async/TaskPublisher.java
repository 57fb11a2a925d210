package t3.utils.y.async;

import com.mongodb.client.result.UpdateResult;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Flow;

import t3.utils.executors.TaskExecutors;

class TaskPublisher implements Flow.Publisher<UpdateResult>
{
  final List<AbstractTask> tasks;


  TaskPublisher( List<AbstractTask> tasks )
  {
    this.tasks = tasks;
  }


  /**
   * Each subscribe call runs all tasks again, in order, on TaskExecutors.executor. onNext gets
   * null for a task that stored no update result. The first exception ends the loop and goes to
   * onError.
   */
  @Override
  public void subscribe( Flow.Subscriber<? super UpdateResult> subscriber )
  {
    List<AbstractTask> tasks = this.tasks;
    
    CompletableFuture.runAsync( () -> 
    {
      try
      {
        for( AbstractTask task : tasks )
        {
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
