/*
 * Supplies a flat list to a JFace tree viewer. The input list's elements become the roots, and
 * none has children or a parent, so the tree shows a single level.
 */
package t3.eldanex.gui.intellishell.dialog;

import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;

class TreeContentProvider implements ITreeContentProvider
{
	final IntelliShellScriptTab owner;


	TreeContentProvider(IntelliShellScriptTab dataUnitGuiPanel)
	{
		owner = dataUnitGuiPanel;
	}


	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement)
	{
		// The input must be a List; any other type throws ClassCastException.
		return ((List) inputElement).toArray();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	@Override
	public Object[] getChildren(Object parentElement)
	{
		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	@Override
	public Object getParent(Object element)
	{
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	@Override
	public boolean hasChildren(Object element)
	{
		return false;
	}
}
