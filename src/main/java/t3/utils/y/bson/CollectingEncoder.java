package t3.utils.y.bson;

import com.mongodb.DefaultDBEncoder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bson.BSONObject;

public class CollectingEncoder extends DefaultDBEncoder
{
  /**
   * One random key per class load, shared by every placeholder so the bytes of two documents can
   * match.
   */
  private static final String markerKey = UUID.randomUUID().toString();

  /**
   * Null until encode runs, and replaced on each call; callers keep the previous list before
   * encoding again.
   */
  public List<Approximable> collected = null;

  // putSpecial handles unrecognized types that need custom encoding
  @Override
  protected boolean putSpecial( String name, Object obj )
  {
    // 'obj' isn't a real Mongo type; store a placeholder and keep the value aside
    if ( obj instanceof Approximable )
    {
      // The field name is kept beside the marker; the placeholder stores the value's index in collected.
      putNumber( name + markerKey, collected.size() );
      collected.add( (Approximable) obj );
      return true;
    }
    return super.putSpecial( name, obj );
  }

  // encode the object, make sure we reset collected first
  @Override
  public byte[] encode( BSONObject obj )
  {
    collected = new ArrayList<>();
    return super.encode( obj );
  }
}
