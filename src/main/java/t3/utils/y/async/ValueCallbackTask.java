/*
 * Callback that carries one value set before it runs and passes it to onSuccess, or passes the
 * stored error to onError when one is set; a null consumer makes its branch a no-op.
 */
package t3.utils.y.async;

import java.util.function.Consumer;

public class ValueCallbackTask extends BaseTask
{
  protected Object value = null;
  protected Consumer onSuccess = null;
  protected Consumer onError = null;

  public ValueCallbackTask( Consumer onSuccess, Consumer onError )
  {
    this.onSuccess = onSuccess;
    this.onError = onError;
  }

  public void setValue( Object value )
  {
    this.value = value;
  }

  public Object getValue()
  {
    return( this.value );
  }
  
  @Override
  public void run() 
  {
    // An error always takes precedence, so a value set alongside it is never delivered.
    if( hasError() )
    {
      if( onError != null )
      {
        onError.accept( getError() );
      }
    }
    else if( onSuccess != null )
    {
      onSuccess.accept( getValue() );
    }
  }  
}
