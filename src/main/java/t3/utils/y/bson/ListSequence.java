/*
 * ValueList over an ArrayList whose size and iteration come straight from the list, so elements
 * are yielded as stored.
 */
package t3.utils.y.bson;

import java.util.ArrayList;
import java.util.Iterator;

class ListSequence implements ValueList
{
  final ArrayList list;
  final ArrayCodec codec;

  ListSequence( ArrayCodec codec, ArrayList list )
  {
    this.codec = codec;
    this.list = list;
  }

  @Override
  public int getSize()
  {
    return list.size();
  }

  @Override
  public Iterator iterator()
  {
    // Returns the list's own iterator, so its remove works on the wrapped list.
    return this.list.iterator();
  }
}
