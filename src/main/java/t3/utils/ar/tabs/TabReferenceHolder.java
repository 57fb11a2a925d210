package t3.utils.ar.tabs;

/**
 * A simple class to hold a reference to a ContentTabItem, and keep the reference up to date
 * when the tab item is replaced by another one.
 */
public class TabReferenceHolder {

    /**
     * The referenced tab item
     */
    private ContentTabItem tab;

    /**
     * Constructor - set the listener and tab reference
     *
     * @param tab - the tab to refer to
     */
    public TabReferenceHolder(ContentTabItem tab) {
        this.tab = tab;
        // Each move replaces the held tab with the new one, so getTab always returns the current
        // tab.
        this.tab.addMoveListener((oldTab, newTab) -> this.tab = newTab);
    }

    /**
     * @return the tab item referred to by this reference holder
     */
    public ContentTabItem getTab() {
        return tab;
    }

    public ContentTabItem getTabItem() {
        return tab;
    }

    /**
     * Dispose of the tab item if it hasn't been disposed of yet
     */
    public void dispose() {
        // A tab that is null or already disposed is skipped, so calling dispose more than once is
        // harmless.
        if(tab != null && !tab.isDisposed()) {
            tab.dispose();
        }
    }
}
