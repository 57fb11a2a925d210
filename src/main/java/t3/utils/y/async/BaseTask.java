/*
 * Callback that is posted back after a task runs: TaskRunner stores the task's progress and any
 * thrown error here, and subclasses decide in run() what to call with them.
 */
package t3.utils.y.async;

import com.google.common.base.Strings;

import app.utils.ThrowableMessages;

public abstract class BaseTask implements Runnable
{
  protected Throwable error = null;
  protected long progress = 0; 

  public boolean hasError()
  {
    return( error != null );
  }

  public void setError( Throwable error )
  {
    this.error = error;
  }

  public Throwable getError()
  {
    return( this.error );
  }

  public void setProgress( long progress )
  {
    this.progress = progress;
  }

  public String getErrorMessage()
  {
    // Gives an empty string, not null, when there is no error.
    return( error != null ? ThrowableMessages.getMessage( error ) : "" );
  }

  public void setErrorMessage( String message )
  {
    // Replaces any earlier error; a null message becomes an exception with an empty message.
    this.error = new Exception( Strings.nullToEmpty( message ).trim() );
  }
}
