/*
 * Table sort orders, each holding the text name used to store and parse it and an SWT sort
 * direction constant. fromName maps a stored name back to its order, defaulting to Natural.
 */
package t3.utils.docsview.tableview;

import java.util.Arrays;

import org.eclipse.swt.SWT;

import t3.utils.swt.UiThread;

/**
 * <p>Defines table columns sort order.</p>
 */
public enum SortOrder {
	Natural("natural", SWT.NONE),
	Ascending("ascending", SWT.UP),
	Descending("descending", SWT.DOWN);

	private final String name;
	private final int inaccurateSwtSortDirection;

	SortOrder(String name, int sortDirection) {
		this.name = name;
		this.inaccurateSwtSortDirection = sortDirection;
	}

	public String getName() {
		return name;
	}

    /**
     * The stored SWT constant is passed through UiThread.correctSwtSortDirection on every call;
     * Natural starts from SWT.NONE.
     */
    public int getSwtSortDirectionCorrected() {
        return UiThread.correctSwtSortDirection(inaccurateSwtSortDirection);
    }


	public static SortOrder fromName(String name) {
		// An unknown or null name matches no order and yields Natural, so stored values parse
		// without throwing.
		return Arrays.stream(values()).filter($ -> $.getName().equals(name)).findFirst().orElse(Natural);
	}
}
