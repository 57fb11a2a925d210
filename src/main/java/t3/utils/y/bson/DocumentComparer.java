/*
 * Decides document equality under comparison options. isEqualWithOptions rejects a null mismatch
 * and differing top-level key sets. It then copies both documents with keys sorted at every level,
 * encodes each with one ComparisonEncoder and compares the bytes. Last, it checks pairwise, with
 * the tolerance, the doubles the encoder set aside. isEqual, compare, areEqual and matches all
 * route to it.
 */
package t3.utils.y.bson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.TreeSet;

import org.bson.BasicBSONObject;
import org.bson.Document;

import app.comparison.ComparisonConfig;

/**
 * Compares documents by encoding both with sorted keys and comparing the bytes;
 * doubles may be compared with a tolerance.
 */
public class DocumentComparer
{
  /**
   * Static helpers only; no instances.
   */
  private DocumentComparer() { }

  public static boolean isEqual( Document a, Document b )
  {
    // Null options means exact comparison with no number normalization and no tolerance, so
    // Integer 1 and Long 1 encode differently and are unequal.
    return isEqualWithOptions( a, b, null );
  }


  public static boolean isEqualWithOptions( Document a, Document b, ComparisonConfig options )
  {
    if( a == null && b == null )
    {
      return true;
    }

    if( a == null || b == null )
    {
      return false;
    }

    // A cheap early reject; the sets compare equal regardless of key order.
    if( !Objects.equals( a.keySet(), b.keySet() ) )
    {
      return false;
    }

    boolean normalizeNumbers = ( options != null && options.isNumbersEqual() );
    boolean approximateDoubles = ( options != null && options.isCompareFloatsWithTolerance() );
    // The tolerance is only used when approximateDoubles is on.
    double tolerance = ( options != null ? options.getFloatTolerance() : 0.0 );

    ComparisonEncoder enc = new ComparisonEncoder( normalizeNumbers, approximateDoubles, tolerance );
    BasicBSONObject normalizedDocA = new BasicBSONObject( sortKeys( a ) );
    // encode() replaces collected with a new list, so approxA still holds A's values after B is
    // encoded with the same encoder.
    byte[] bytesA = enc.encode( normalizedDocA );
    List<Approximable> approxA = enc.collected;
    byte[] bytesB = enc.encode( new BasicBSONObject( sortKeys( b ) ) );
    List<Approximable> approxB = enc.collected;

    // Placeholders carry the collected index under the field name, so equal bytes mean both
    // documents had approximable doubles in the same places.
    if( !Arrays.equals( bytesA, bytesB ) )
    {
      return false;
    }

    if( approxA.size() != approxB.size() )
    {
      return false;
    }

    // Pairs match by encounter order, which the sorted keys make the same on both sides. With
    // approximateDoubles on, normalizeNumbers off and tolerance 0.01, {x: 1.004} and {x: 1.0} give
    // identical bytes and one ApproximateDouble each, so the result rests on equalsWithTolerance.
    for( int i = 0; i < approxA.size(); i++ )
    {
      if( !approxA.get( i ).approxEquals( approxB.get( i ) ) )
      {
        return false;
      }
    }

    return true;
  }


  /** Same as isEqualWithOptions; the name the compare and sync code calls it by. */
  public static boolean compare( Document a, Document b, ComparisonConfig options )
  {
    return isEqualWithOptions( a, b, options );
  }

  public static boolean areEqual( Document a, Document b, ComparisonConfig options )
  {
    return isEqualWithOptions( a, b, options );
  }

  public static boolean matches( Document a, Document b, ComparisonConfig options )
  {
    return isEqualWithOptions( a, b, options );
  }

  private static Document sortKeys( Document doc )
  {
    Document sortedDoc = new Document();
    // TreeSet orders keys by natural String order, so {b:1, a:2} and {a:2, b:1} become the same
    // document.
    TreeSet<String> sortedKeys = new TreeSet<>( doc.keySet() );

    for( String key : sortedKeys )
    {
      sortedDoc.put( key, normalizeValue( doc.get( key ) ) );
    }

    return sortedDoc;
  }


  private static Object normalizeValue( Object value )
  {
    if( value instanceof Document )
    {
      return sortKeys( (Document) value );
    }

    // List element order is kept; only documents inside the list are re-sorted.
    if ( value instanceof List )
    {
      return normalizeList( (List) value );
    }

    // Any other value passes through unchanged.
    return value;
  }


  private static List normalizeList( List list )
  {
    List normalizedList = new ArrayList( list.size() );

    for( Object item : list )
    {
      normalizedList.add( normalizeValue( item ) );
    }

    return normalizedList;
  }
}
