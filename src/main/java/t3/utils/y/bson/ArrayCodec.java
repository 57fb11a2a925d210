/*
 * Adapts an ArrayList into a ValueList over its elements; any other type fails the cast with
 * ClassCastException.
 */
package t3.utils.y.bson;

import java.util.ArrayList;

public class ArrayCodec implements ContainerAdapter
{
  @Override
  public ValueList wrap( Object value )
  {
    ArrayList list = (ArrayList)value;
    return new ListSequence( this, list );
  }
}
