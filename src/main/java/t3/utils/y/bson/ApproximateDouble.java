/*
 * Double wrapper that CollectingEncoder sets aside, so that two encoded documents can compare the
 * value within a tolerance instead of by bytes.
 */
package t3.utils.y.bson;

import app.utils.FieldTypeResolver;

public class ApproximateDouble implements Approximable
{
  private double value;
  private double tolerance;

  public ApproximateDouble( double value, double tolerance )
  {
    this.value = value;
    this.tolerance = tolerance;
  }


  @Override
  public boolean approxEquals(Approximable q)
  {
    if ( this == q )
    {
      return true;
    }

    // Any other Approximable type is never equal to this one.
    if (!( q instanceof ApproximateDouble ))
    {
      return false;
    }

    ApproximateDouble a = (ApproximateDouble) q;
    // Uses this side's tolerance; the other value's tolerance is ignored.
    return FieldTypeResolver.equalsWithTolerance( value, a.value, tolerance );
  }
}
