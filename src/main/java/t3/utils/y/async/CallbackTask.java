/*
 * Callback that runs one action on success or passes the stored error to a consumer; a null action
 * or consumer makes that branch do nothing.
 */
package t3.utils.y.async;

import java.util.function.Consumer;

public class CallbackTask extends BaseTask
{
  protected Runnable action = null;
  protected Consumer errorCallback = null;

  public CallbackTask( Runnable action, Consumer errorCallback )
  {
    this.action = action;
    this.errorCallback = errorCallback;
  }

  @Override
  public void run() 
  {
    // The error branch wins, so the action never runs once setError has been called.
    if( hasError() )
    {
      if( errorCallback != null )
      {
        errorCallback.accept( getError() );
      }
    }
    else if( action != null )
    {
      action.run();
    }
  }  
}
