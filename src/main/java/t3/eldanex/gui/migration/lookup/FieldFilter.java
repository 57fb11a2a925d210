/*
 * Viewer filter that, while options.enabled is true, passes only DocumentField elements whose
 * isVisible is true, and otherwise passes every element. The options are read on each call, so a
 * change to the options shows only after the viewer refilters.
 */
package t3.eldanex.gui.migration.lookup;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

import app.utils.document.DocumentField;

class FieldFilter extends ViewerFilter {
	final FieldFilterOptions options;
	
	FieldFilter(FieldFilterOptions options) {
		this.options = options;
	}
	
	@Override
	public boolean select(Viewer viewer, Object parentElement, Object element) {
		if (this.options.enabled) {
			// Elements must be DocumentField instances, because this cast runs for every element
			// while filtering is enabled.
			return ((DocumentField)element).isVisible();
		}
		
		return true;
	}
}
