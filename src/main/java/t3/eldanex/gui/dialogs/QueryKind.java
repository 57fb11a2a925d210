/*
 * Lists the kinds of saved items shown in the query dialogs, each with a display description and
 * an `IconKey`. `fromAbstractHistoryItemType` maps a stored `ResourceType` onto one of these
 * kinds. The local and shared folder kinds are never produced by that mapping.
 */
package t3.eldanex.gui.dialogs;

import app.resource.ResourceType;
import t3.eldanex.gui.aggregation.AggregationBookmark;
import t3.eldanex.gui.bookmarks.FolderEntry;
import t3.eldanex.gui.intellishell.ScriptBookmark;
import app.eldanex.gui.sqltab.SqlBookmarkEntry;
import t3.utils.gui.icons.IconKey;

/**
 * Kinds of saved queries and folders, each with a description and an icon.
 */
public enum QueryKind {
    COLLECTION( "Collection query", 
                IconKey.LargeQueryBookmark), 
    SCRIPT( "IntelliShell script", 
                IconKey.GlobalToolBarIntelliShell), 
    SQL( "SQL query", 
                IconKey.LargeSQLBookmark),
    AGGREGATION( "Aggregation query", 
                IconKey.GlobalToolBarAggregation),
    FOLDER("Query folder", 
                IconKey.ResourceInfoPaneFolder),
    LOCAL_FOLDER("Local Resource",
                IconKey.LocalFolderBig),
    SHARED_FOLDER( "Shared folder", 
                IconKey.EldeRexFolderBig)
    ;

    private String description;
    private IconKey iconType;

    /**
     * `DEFAULT` is `COLLECTION`, the same kind `fromAbstractHistoryItemType` falls back to.
     */
    public static QueryKind DEFAULT = COLLECTION;

    private QueryKind(String description, IconKey iconType) {
        this.description = description;
        this.iconType = iconType;
    }

    public String getDescription() {
        return description;
    }

    public IconKey getIconType() {
        return iconType;
    }
    
    /**
     * The checks run in order folder, aggregation, SQL, script, and the first equal type wins. Any
     * unmatched type, including null (`equals(null)` is false), maps to `COLLECTION`.
     */
    public static QueryKind fromAbstractHistoryItemType(final ResourceType type) {
        if (FolderEntry.getEntryType().equals(type)) {
            return FOLDER;
        }
        if (AggregationBookmark.queryType().equals(type)) {
            return QueryKind.AGGREGATION;
        }

        if (SqlBookmarkEntry.queryType().equals(type)) {
            return QueryKind.SQL;
        }

        if (ScriptBookmark.getScriptType().equals(type)) {
            return QueryKind.SCRIPT;
        }

        return QueryKind.COLLECTION;
    }
}
