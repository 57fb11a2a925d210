/*
 * Tells whether a string looks like a dotted version, and whether such a version reaches a given
 * major.minor. For example, "3.6.2" matches, and isAtLeast("3.6.2", 3, 4) is true.
 */
package t3.utils.codec;

import com.google.common.base.Splitter;

import java.util.List;
import java.util.regex.Pattern;

public class VersionCheck
{
  /**
   * matches() must cover the whole string, so two dots are needed: "3.6" fails and "3.6.x" passes.
   */
  public static final Pattern VERSION_PATTERN = Pattern.compile( "\\d+\\.\\d+\\..+" );

  public static boolean isVersionString( final String version )
  {
    if( version == null )
    {
      return( false );
    }
    return( VERSION_PATTERN.matcher( version ).matches() );
  }

  /**
   * Compares the major and minor parts of a dotted version string.
   */
  public static boolean isAtLeast( final String version, final int major, final int minor )
  {
    if( version == null )
    {
      return( false );
    }
    // Only the first two parts are parsed; input with no dot throws IndexOutOfBoundsException, and
    // a non-numeric part throws NumberFormatException.
    final List<String> parts = Splitter.on( '.' ).trimResults().splitToList( version );
    final int other_major = Integer.parseInt( parts.get( 0 ) );
    final int other_minor = Integer.parseInt( parts.get( 1 ) );
    // Major decides first and minor breaks ties: 4.0 against 3.9 is true, 3.5 against 3.6 is
    // false.
    return( other_major > major || other_major == major && other_minor >= minor );
  }

}
