/*
 * Result of TaskRunner.runForDelete: either the error the task failed with, or the delete result
 * together with the task that produced it. hasError tells the two forms apart.
 */
package t3.utils.y.async;

import com.mongodb.client.result.DeleteResult;

public class DeleteOutcome
{
  private Throwable error;
  private DeleteResult deleteResult;
  private AbstractTask task;

  /**
   * In this form the result and the task stay null.
   */
  public DeleteOutcome( Throwable error )
  {
    this.error = error;
  }

  public DeleteOutcome( DeleteResult deleteResult, AbstractTask task )
  {
    this.deleteResult = deleteResult;
    this.task = task;
  }

  public Throwable getError()
  {
    return error;
  }

  public DeleteResult getDeleteResult()
  {
    return deleteResult;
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
