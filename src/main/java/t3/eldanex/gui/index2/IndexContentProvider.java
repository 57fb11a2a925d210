/*
 * Feeds a JFace tree with Index objects as roots and each index's IndexProperty children as
 * leaves; getParent walks back from a property to its index.
 */
package t3.eldanex.gui.index2;

import org.eclipse.jface.viewers.ITreeContentProvider;

public class IndexContentProvider implements ITreeContentProvider
{
	public Object[] getElements(Object content)
    {
        // Only an Index array is accepted as input; anything else, including null, shows an empty
        // tree.
        if(content instanceof Index[])
        {
        	return (Index[])content;
        }
        return new Object[0];
    }

    @Override
    public Object[] getChildren(Object parentObj)
    {
        if (!(parentObj instanceof Index))
        {
            return new Object[0];
        }
        return ((Index) parentObj).getChildren().toArray();
    }

    @Override
    public Object getParent(Object obj)
    {
        if (obj instanceof IndexProperty)
        {
            return ((IndexProperty) obj).getIndex();
        }
        return null;
    }

    @Override
    public boolean hasChildren(Object parentObj)
    {
        if (parentObj instanceof Index)
        {
            return ((Index) parentObj).getChildren().size() > 0;
        }
        return false;
    }
}
