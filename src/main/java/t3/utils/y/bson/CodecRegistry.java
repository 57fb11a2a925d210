/*
 * Looks up the ContainerAdapter for a container value's class.
 */
package t3.utils.y.bson;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Map;

import org.bson.Document;

public class CodecRegistry
{

  /**
   * Keyed by exact class, so getCodec returns null for anything else, including subclasses of
   * ArrayList or Document; the immutable builder is copied into a mutable HashMap.
   */
  private static Map codecs = Maps.newHashMap( ImmutableMap.<Class, ContainerAdapter>builder()
    .put( ArrayList.class, new ArrayCodec() )
    .put( Document.class, new DocumentCodec() )
    .build() );

  public static ContainerAdapter getCodec( Class valueClass )
  {
    return (ContainerAdapter)codecs.get( valueClass );
  }
}
