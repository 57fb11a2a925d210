package t3.utils.y.bson;

/**
 * A value that is compared with a tolerance instead of by its encoded bytes.
 */
public interface Approximable
{
  /**
   * Called pairwise in encoding order, and only after both encoded byte arrays matched.
   */
  boolean approxEquals( Approximable q );
}
