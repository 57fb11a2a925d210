/*
 * Names two tab kinds; getTabTitle puts the display name of the context's query type into the
 * single %s of each pattern.
 */
package t3.utils.bookmark.ui;

public enum QueryTabType {
    HISTORY("%s history"),
    BOOKMARK("%s browser");

    private final String tabTitle;

    QueryTabType(String title) {
        this.tabTitle = title;
    }

    public String getTabTitle(QueryContext queryContext) {
        return String.format(tabTitle, QueryContext.getQueryType(queryContext).getDisplayName());
    }
}
