/*
 * ValueList over a Document: its size is the number of top-level keys, and iteration yields the
 * Map.Entry key/value pairs through EntryIterator, in the document's key order.
 */
package t3.utils.y.bson;

import java.util.Iterator;

import org.bson.Document;

class DocumentSequence implements ValueList
{
  final Document document;
  final DocumentCodec codec;

  DocumentSequence( DocumentCodec codec, Document document )
  {
    this.codec = codec;
    this.document = document;
  }

  @Override
  public int getSize()
  {
    return document.size();
  }

  @Override
  public Iterator iterator()
  {
    Iterator iter = this.document.entrySet().iterator();
    return new EntryIterator( this, iter );
  }
}
