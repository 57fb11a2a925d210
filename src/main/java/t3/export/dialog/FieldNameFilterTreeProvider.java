package t3.export.dialog;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

import t3.utils.export.fieldtree.TreeEntry;

/**
 * {@link ITreeContentProvider} implementation that filters the available field descriptors based on a user-supplied
 * filter string. The provider exposes a flat hierarchy.
 */
class FieldNameFilterTreeProvider implements ITreeContentProvider {

	/**
	 * Temporary collection of field descriptors that match the current filter. The list is reused between calls.
	 */
	private List matchedFields;

	/** Owner dialog providing access to the current filter model. */
	final ExportFieldsDialog owner;

	/**
	 * Constructor.
	 * @param dialog owner dialog that holds the filter model
	 */
	FieldNameFilterTreeProvider(ExportFieldsDialog dialog) {
		owner = dialog;
		// One list is created here and reused by every filter call, so a result returned earlier
		// changes on the next filtered call.
		matchedFields = new ArrayList();
	}//FieldNameFilterTreeProvider()

	/**
	 * Returns the provided field descriptors filtered by the stored filter text. When the filter is absent or empty,
	 * the original list is returned instead.
	 *
	 * @param input list of {@link TreeEntry}s to apply the filter to
	 * @return filtered list of descriptors
	 */
	private List filterFields(List input)
	{
		// With no filter text, or empty filter text, the input list itself is returned unfiltered,
		// not a copy.
		if(!owner.filterModel.getFilterText().isPresent() || Strings.isNullOrEmpty(owner.filterModel.getFilterText().get())) {
			return input;
		}//if

		// The previous matches are dropped before the new pass, so results never pile up across
		// calls.
		matchedFields.clear();
		for(Iterator x = input.iterator(); x.hasNext();) {
			// Every element must be a TreeEntry; any other type throws ClassCastException.
			TreeEntry fd = (TreeEntry)x.next();
			// Matching is a case-insensitive substring test, so a filter of "name" matches
			// "FieldName".
			if(StringUtils.containsIgnoreCase(fd.getFieldName(), owner.filterModel.getFilterText().get())) {
				matchedFields.add(fd);
			}//if
		}//for

		return matchedFields;
	}//filterFields()

	/**
	 * Returns an array of field descriptors matching the current filter when the provided input is a list. Any
	 * other input type yields an empty array.
	 * @param inputElement input supplied to the tree viewer, expected to be a list of {@link TreeEntry}s
	 * @return array of matching elements
	 */
	public Object[] getElements(Object inputElement)
	{
		// Only a List input is filtered; any other input, including null, yields no elements.
		// toArray copies the shared list, so the viewer's array stays fixed.
		if(inputElement instanceof List)
			return filterFields((List)inputElement).toArray();
		else
			return new Object[0];
	}//getElements()

	/**
	 * Field descriptors never expose children, so this method returns an empty array.
	 * @param parentElement the parent element (ignored)
	 * @return always an empty array
	 */
	@Override
	public Object[] getChildren(Object parentElement)
	{
		return new Object[0];
	}//getChildren()

	/**
	 * Elements have no parent in this flat hierarchy.
	 * @param element element requesting the parent (ignored)
	 * @return always {@code null}
	 */
	public Object getParent(Object element)
	{
		return null;
	}//getParent()

	/**
	 * Elements do not have children in this flat hierarchy.
	 * @param element element to check (ignored)
	 * @return {@code false} for all invocations
	 */
	@Override
	public boolean hasChildren(Object element)
	{
		return false;
	}//hasChildren()

	/**
	 * No resources to release.
	 */
	public void dispose()
	{
		/* do nothing */
	}//dispose()

	/**
	 * Viewers call this when the input changes; the provider does not maintain derived state so no action is required.
	 * @param viewer tree viewer
	 * @param oldInput previous input object (ignored)
	 * @param newInput new input object (ignored)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		/* do nothing */
	}//inputChanged()

}//class FieldNameFilterTreeProvider
