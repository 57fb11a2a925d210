/*
 * Result of TaskRunner.runForResult: either the error the task failed with, or its update result
 * together with the task. hasError tells them apart, and an outcome built from an error has a null
 * result and a null task.
 */
package t3.utils.y.async;

import com.mongodb.client.result.UpdateResult;

public class UpdateOutcome
{
  private Throwable error;
  private UpdateResult updateResult;
  private AbstractTask task;

  public UpdateOutcome( Throwable error )
  {
    this.error = error;
  }

  public UpdateOutcome( UpdateResult updateResult, AbstractTask task )
  {
    // updateResult is null when the task stored no update result.
    this.updateResult = updateResult;
    this.task = task;
  }

  public Throwable getError()
  {
    return error;
  }

  public UpdateResult getUpdateResult()
  {
    return updateResult;
  }

  public AbstractTask getTask()
  {
    return task;
  }

  public boolean hasError()
  {
    return( error != null );
  }
}
