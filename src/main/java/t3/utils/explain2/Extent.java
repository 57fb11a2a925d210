/*
 * Immutable pair of horizontal and vertical extents with value equality, so two instances with
 * equal column and row compare equal and hash alike.
 */
package t3.utils.explain2;

import java.util.Objects;

public class Extent
{
	/**
	 * Horizontal extent
	 */
	public final int column;
	/**
	 * Vertical extent
	 */
	public final int row;

	public Extent(int column, int row)
	{
		this.column = column;
		this.row = row;
	}

	@Override
	public boolean equals (Object o)
	{
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Extent extent = (Extent) o;
		return column == extent.column &&
			row == extent.row;
	}

	@Override
	public int hashCode ()
	{
		return Objects.hash(column, row);
	}
}
