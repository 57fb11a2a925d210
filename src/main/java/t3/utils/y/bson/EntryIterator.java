/*
 * Iterator that forwards hasNext and next to a document's entry iterator, yielding Map.Entry
 * objects.
 */
package t3.utils.y.bson;

import java.util.Iterator;

/**
 * remove is not overridden, so it throws Iterator's default UnsupportedOperationException.
 */
class EntryIterator implements Iterator {
  final Iterator iterator;
  final DocumentSequence sequence;

  EntryIterator( DocumentSequence sequence, Iterator iterator )
  {
    this.sequence = sequence;
    this.iterator = iterator;
  }

  @Override
  public boolean hasNext()
  {
    return iterator.hasNext();
  }

  @Override
  public Object next()
  {
    return iterator.next();
  }
}
