/*
 * Adapts an org.bson.Document into a ValueList over its key/value entries; any other type fails
 * the cast.
 */
package t3.utils.y.bson;

import org.bson.Document;

public class DocumentCodec implements ContainerAdapter
{
  @Override
  public ValueList wrap( Object value ) {
    Document document = (Document)value;
    return new DocumentSequence( this, document );
  }
}
