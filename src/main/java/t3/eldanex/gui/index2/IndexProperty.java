/*
 * One immutable child row of an Index: the owning index, used to find the parent, and the text
 * shown.
 */
package t3.eldanex.gui.index2;

public class IndexProperty 
{
	private final Index  index;
    private final String text;

    public IndexProperty(final Index index, final String text)
    {
    	this.index = index;
        this.text = text;
    }
    
    public Index getIndex()
    {
        return index;
    }

    public String getText()
    {
        return text;
    }
}
