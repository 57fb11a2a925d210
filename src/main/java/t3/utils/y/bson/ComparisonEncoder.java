/*
 * BSON encoder used by DocumentComparer that rewrites field values before the base encoder writes
 * them, so that values the options treat as equal encode to the same bytes. Numbers may be
 * normalized to longs, and doubles may be replaced by ApproximateDouble placeholders kept in
 * collected. BsonRegularExpression and BsonTimestamp are converted to Pattern and BSONTimestamp,
 * which the base encoder writes.
 */
package t3.utils.y.bson;

import java.util.regex.Pattern;

import org.bson.BsonRegularExpression;
import org.bson.BsonTimestamp;
import org.bson.BsonUndefined;
import org.bson.types.BSONTimestamp;

import app.utils.RegexFlags;
import app.utils.document.DocumentField;

class ComparisonEncoder extends CollectingEncoder
{
  final boolean normalizeNumbers;
  final boolean approximateDoubles;
  final double tolerance;

  ComparisonEncoder( boolean normalizeNumbers, boolean approximateDoubles, double tolerance )
  {
    this.normalizeNumbers = normalizeNumbers;
    this.approximateDoubles = approximateDoubles;
    this.tolerance = tolerance;
  }

  @Override
  protected void _putObjectField( String key, Object obj )
  {
    // DocumentField wrappers are unwrapped first, so every branch below sees the raw value.
    if ( obj instanceof DocumentField )
    {
      obj = ((DocumentField)obj).getValue();
    }

    if ( obj instanceof BsonUndefined )
    {
      putUndefined( key );
    }
    else if ( this.normalizeNumbers && obj instanceof Number )
    {
      // Integral doubles and all Integers become longs, so 3, 3L and 3.0 encode identically; 3.5
      // and other Number types go through putNumber unchanged.
      boolean success = false;

      if ( obj instanceof Double )
      {
        double doubleValue = (Double) obj;
        long longValue = (long) doubleValue;
        // The cast truncates, so only a double with no fractional part compares equal to its long.
        if ( doubleValue == longValue )
        {
          putNumber( key, longValue );
          success = true;
        }
      }
      else if ( obj instanceof Integer )
      {
        putNumber( key, (long)( (Integer) obj ) );
        success = true;
      }

      if ( !success )
      {
        putNumber( key, (Number) obj );
      }
    }
    else if ( this.approximateDoubles && obj instanceof Double )
    {
      // Reached only when normalizeNumbers is off, because that branch takes every Number. The
      // wrapper goes to the base encoder, where CollectingEncoder.putSpecial writes an index
      // placeholder and keeps the value for the tolerance check.
      super._putObjectField( key, new ApproximateDouble( (Double) obj, this.tolerance ) );
    }
    else if ( obj instanceof BsonRegularExpression )
    {
      BsonRegularExpression regex = (BsonRegularExpression) obj;

      // The regex option letters become Pattern flags, so the rebuilt Pattern keeps the same
      // matching behavior.
      int flags = RegexFlags.toPatternFlags( regex.getOptions() );
      super._putObjectField( key, Pattern.compile( regex.getPattern(), flags ) );
    }
    else if ( obj instanceof BsonTimestamp )
    {
      BsonTimestamp bts = (BsonTimestamp) obj;
      // Time and increment are copied into the legacy timestamp type.
      super._putObjectField( key, new BSONTimestamp( bts.getTime(), bts.getInc() ) );
    }
    else
    {
      super._putObjectField( key, obj );
    }
  }
}
