/*
 * Callback that carries two values set before it runs: on success it hands them to onPair as
 * (first, second), and on error it passes the stored Throwable to onError.
 */
package t3.utils.y.async;

import java.util.function.BiConsumer;
import java.util.function.Consumer;

public class PairCallbackTask extends BaseTask
{
  protected Object first = null;
  protected Object second = null;
  protected BiConsumer onPair = null;
  protected Consumer onError = null;

  public PairCallbackTask( BiConsumer onPair, Consumer onError )
  {
    this.onPair = onPair;
    this.onError = onError;
  }

  public void setFirst( Object first )
  {
    this.first = first;
  }

  public Object getFirst()
  {
    return( this.first );
  }

  public void setSecond( Object second )
  {
    this.second = second;
  }

  public Object getSecond()
  {
    return( this.second );
  }
  
  @Override
  public void run() 
  {
    // The values are ignored once an error is set, and a null consumer makes its branch a silent
    // no-op.
    if( hasError() )
    {
      if( onError != null )
      {
        onError.accept( getError() );
      }
    }
    else if( onPair != null )
    {
      onPair.accept( getFirst(), getSecond() );
    }
  }  
}
