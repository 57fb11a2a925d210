/*
 * Base for a unit of work that TaskRunner runs: run() calls beforeRun() and then execute(), and
 * subclasses report a count through progress and keep a Mongo result through the protected
 * setters. runForUpdate and runForDelete run the task on the calling thread and then return
 * whichever result was stored.
 */
package t3.utils.y.async;

import com.mongodb.client.result.DeleteResult;
import com.mongodb.client.result.UpdateResult;

import app.utils.docsview.DocsViewException;

/**
 * A runnable server command that reports progress and may keep an update or delete result.
 */
public abstract class AbstractTask implements Runnable
{
  /**
   * TaskRunner reads this after run() and copies it into the callback's progress; subclasses write
   * it directly.
   */
  protected long progress = 0;
  private UpdateResult updateResult;
  private DeleteResult deleteResult;

  public long getProgress()
  {
    return( this.progress );
  }

  public abstract void execute();

  public UpdateResult runForUpdate()
  {
    this.run();
    // Stored results are never cleared, so a rerun that sets nothing returns the previous run's
    // result.
    return( updateResult );
  }

  protected void setUpdateResult( UpdateResult updateResult )
  {
    this.updateResult = updateResult;
  }

  public DeleteResult runForDelete()
  {
    this.run();
    return( deleteResult );
  }

  protected void setDeleteResult( DeleteResult deleteResult )
  {
    this.deleteResult = deleteResult;
  }

  public boolean hasResult()
  {
    // runForDelete checks this to decide whether to build an outcome at all.
    return( deleteResult != null || updateResult != null );
  }


  @Override
  public final void run()
  {
    beforeRun();
    execute();
  }

  protected void beforeRun() throws DocsViewException
  {
    // Override as necessary.
  }
}
