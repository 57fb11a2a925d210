package app.utils;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.custom.CTabItem;

import t3.utils.ar.tabs.StyledTabItem;

/**
 * Sets the title of a tab that shows a collection (or a database): the kind's label, the
 * collection's name, and the database in the qualifier style; the tooltip gives the full name.
 */
public final class TabTitles {

    private TabTitles() {
    }

    public static void update(CTabItem item, CollectionTabKind kind, String databaseTitle, String collectionTitle) {
        if (item == null || item.isDisposed()) {
            return;
        }
        String name = StringUtils.isEmpty(collectionTitle) ? databaseTitle : collectionTitle;
        StyledString title = new StyledString();
        if (!kind.getLabel().isEmpty()) {
            title.append(kind.getLabel() + " ");
        }
        title.append(StringUtils.defaultString(name));
        if (StringUtils.isNotEmpty(collectionTitle) && StringUtils.isNotEmpty(databaseTitle)) {
            title.append(" (" + databaseTitle + ")", StyledString.QUALIFIER_STYLER);
        }
        if (item instanceof StyledTabItem) {
            ((StyledTabItem) item).setStyledText(title);
        } else {
            item.setText(title.getString());
        }
        item.setToolTipText(StringUtils.isEmpty(collectionTitle) ? databaseTitle : databaseTitle + "." + collectionTitle);
    }

    public static void updateTitle(CTabItem item, CollectionTabKind kind, String databaseTitle, String collectionTitle) {
        update(item, kind, databaseTitle, collectionTitle);
    }

    /**
     * Sets the title after the collection was renamed; the old name is not shown any more.
     */
    public static void updateRenamedTitle(CTabItem item, CollectionTabKind kind, String oldTitle, String newTitle) {
        String database = item == null || item.getToolTipText() == null ? "" : StringUtils.substringBefore(item.getToolTipText(), ".");
        update(item, kind, database, newTitle);
    }
}
