/*
 * Pairs an Index with a label and a flag fixed at construction; the fields are package-visible but
 * have no setters.
 */
package t3.eldanex.gui.index2;

public class IndexEntry
{
  Index     index;
  String  label;
  boolean flagged;

  public IndexEntry(Index index, String label, boolean flagged)
  {
	this.index   = index;
	this.label   = label;
	this.flagged = flagged;
  }

  public Index getIndex()
  {
	return index;
  }

  public String getLabel()
  {
	return label;
  }

  public boolean isFlagged()
  {
	return flagged;
  }
}
