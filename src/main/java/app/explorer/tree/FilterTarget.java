package app.explorer.tree;

/**
 * Marks classes as supporting filter target in the UI
 */
public interface FilterTarget {
	
	/**
	 *
	 * @return true if current content is matching text in the filter box
	 */
	boolean matches();
	
	String getFilterText();
}
