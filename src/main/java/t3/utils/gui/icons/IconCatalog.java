/*
 * Maps icon keys to resource path strings and turns those paths into SWT images on request. The
 * constructor fills the map once by calling registerIcons. That method builds nearly every path by
 * joining a subclass-supplied base from iconBasePath with a size folder and a file name, so one
 * key table serves whatever base directory a subclass picks. A lookup goes from key to path
 * through the map, then from path to image through ImageLoader; a missing path short-circuits to a
 * null image. verifyIcons walks every key and reports those with no entry or with a file
 * ImageLoader cannot find.
 */
package t3.utils.gui.icons;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import app.utils.gui.ImageLoader;

/**
 * Subclasses supply only the base directory through iconBasePath. The key-to-file table and the
 * loading logic are shared, so two subclasses with different bases resolve the same key to the
 * same relative file under different roots. Subclasses may also add or replace entries, because
 * iconPaths is protected and registerIcons is overridable.
 */
public abstract class IconCatalog {

    /**
     * Holds one path string per key and is filled during construction. HashMap.put replaces any
     * earlier value for the same key, so a key registered twice keeps the later path. Keys never
     * put here map to null, which getImage and getPath pass on to callers. The map has no
     * synchronization; after construction, this class itself only reads from it.
     */
    protected Map<IconKey, String> iconPaths = new HashMap<>();

    /**
     * Registration runs inside this constructor, so the map is complete by the time any subclass
     * constructor body runs. The flip side is that iconBasePath and any override of registerIcons
     * execute before the subclass's own field initializers have run.
     */
    public IconCatalog() {
        // Because this runs during superclass construction, any subclass instance field that
        // iconBasePath reads is still null or zero here. For example, a subclass returning a field
        // initialized to "res/" would still yield null at this point, and Java string
        // concatenation would produce "null16x16/Add-color.png" instead of
        // "res/16x16/Add-color.png". iconBasePath therefore must not depend on subclass instance
        // state.
        registerIcons();
    }

    /**
     * Called once per registered entry, so it should return the same string every time. Its result
     * is joined directly to segments such as "16x16/Add-color.png" with no separator added. It
     * must therefore end with a separator: a base of "res/" gives "res/16x16/Add-color.png", while
     * "res" would give "res16x16/Add-color.png".
     */
    protected abstract String iconBasePath();

    /**
     * Fills iconPaths in a fixed order in which the later put wins for a repeated key. An override
     * that does not call super leaves the map holding only the override's own entries. An override
     * that calls super first and then puts its own values replaces the defaults for those keys and
     * keeps everything else.
     */
    protected void registerIcons() {
        // The connection manager and toolbar groups go in before all inline entries. An inline put
        // further down that reused one of their keys would therefore replace their value rather
        // than be replaced by it.
        registerConnectionManagerIcons();
        registerGlobalToolBarIcons();

        // 14x14
        iconPaths.put(IconKey.OpenConnectionsTreeCollection, iconBasePath() + "14x14/Collection-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeCollectionTimeSeries, iconBasePath() + "14x14/Collection-timeseries-color.png");
        // Although it sits under the 14x14 marker, this path points into the 16x16 folder. The
        // folder segment of each string, not the section comment above it, decides which directory
        // is read. The same holds for CollectionClustered just below.
        iconPaths.put(IconKey.CollectionTimeSeries, iconBasePath() + "16x16/Collection-timeseries-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeCollectionClustered, iconBasePath() + "14x14/Collection-clustered-color.png");
        iconPaths.put(IconKey.CollectionClustered, iconBasePath() + "16x16/Collection-clustered-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeConnection, iconBasePath() + "14x14/Server-db-connection-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeSQLConnection, iconBasePath() + "14x14/Server-db-sql-connection-color.png");
        // The tree connection entries in this block reuse the file names of the 16x16 Server,
        // ServerSql and ServerLock entries further down but read them from the 14x14 folder.
        // Changing one file name does not change the other.
        iconPaths.put(IconKey.OpenConnectionsTreeConnectionLock, iconBasePath() + "14x14/Server-locked-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeDatabase, iconBasePath() + "14x14/Database-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeFolder, iconBasePath() + "14x14/Folder-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeGridFsBucket, iconBasePath() + "14x14/GridFS-Bucket-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeIndex, iconBasePath() + "14x14/Index-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeRoles, iconBasePath() + "14x14/Roles-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeUserRole, iconBasePath() + "14x14/Roles-green.png");
        iconPaths.put(IconKey.OpenConnectionsTreeUsers, iconBasePath() + "14x14/Users-color.png");
        iconPaths.put(IconKey.OpenConnectionsTreeView, iconBasePath() + "14x14/Views-color.png");
        // This key and QuickShareInviteFolder are put again near the end of registerIcons with
        // 16x16 paths. Those later puts replace these values, so after construction getPath
        // returns the 16x16 paths, and editing only these two lines has no visible effect.
        iconPaths.put(IconKey.TeamShareInviteFolder, iconBasePath() + "14x14/Team-share-invite-color.png");
        iconPaths.put(IconKey.QuickShareInviteFolder, iconBasePath() + "14x14/Invite-color.png");
        iconPaths.put(IconKey.AggregationQuery, iconBasePath() + "14x14/Open-in-aggregation-editor-color.png");
        iconPaths.put(IconKey.IntelliShellTreeIcon, iconBasePath() + "14x14/IntelliShell-color.png");
        iconPaths.put(IconKey.SQLQuery, iconBasePath() + "14x14/SQL-color.png");
        iconPaths.put(IconKey.DataMaskingTreeIcon, iconBasePath() + "14x14/Data-masking-color.png");
        iconPaths.put(IconKey.ReschemaTreeIcon, iconBasePath() + "14x14/Reschema-color.png");

        // 32x32
        iconPaths.put(IconKey.LargeTasksAdd, iconBasePath() + "32x32/Tasks-new.png");
        iconPaths.put(IconKey.LargeTasksClone, iconBasePath() + "32x32/Tasks-clone.png");
        iconPaths.put(IconKey.LargeTasksEdit, iconBasePath() + "32x32/Tasks-edit.png");
        iconPaths.put(IconKey.LargeTasksRemove, iconBasePath() + "32x32/Tasks-remove.png");
        iconPaths.put(IconKey.LargeTasksRun, iconBasePath() + "32x32/Tasks-run.png");
        iconPaths.put(IconKey.LargeTasksSchedule, iconBasePath() + "32x32/Tasks-schedule.png");
        iconPaths.put(IconKey.LargeTasksUnschedule, iconBasePath() + "32x32/Tasks-unschedule.png");
        iconPaths.put(IconKey.LargeCross, iconBasePath() + "32x32/Cross.png");
        iconPaths.put(IconKey.LargeExclamation, iconBasePath() + "32x32/Exclamation.png");
        iconPaths.put(IconKey.LargeTickGreen, iconBasePath() + "32x32/Tick-green.png");

        // 16x16
        iconPaths.put(IconKey.GridFsBucket, iconBasePath() + "16x16/GridFS-Bucket-color.png");
        iconPaths.put(IconKey.View, iconBasePath() + "16x16/Views-color.png");
        iconPaths.put(IconKey.Add, iconBasePath() + "16x16/Add-color.png");
        iconPaths.put(IconKey.AddBlue, iconBasePath() + "16x16/Add-blue.png");
        iconPaths.put(IconKey.AddChildMapping, iconBasePath() + "16x16/Add-child-mapping-color.png");
        iconPaths.put(IconKey.AddSiblingMapping, iconBasePath() + "16x16/Add-sibling-mapping-color.png");
        iconPaths.put(IconKey.Aggregation, iconBasePath() + "16x16/Open-in-aggregation-editor-color.png");
        iconPaths.put(IconKey.MapReduceColor, iconBasePath() + "16x16/Map-reduce-color.png");
        iconPaths.put(IconKey.ArrayAdd, iconBasePath() + "16x16/Array-add-color.png");
        iconPaths.put(IconKey.ArrayRemove, iconBasePath() + "16x16/Array-remove-color.png");
        // The two arrow variants differ only in colour, and each points at its own file in the
        // 24x12 folder. The white one is not derived from the grey one.
        iconPaths.put(IconKey.ArrowGray, iconBasePath() + "24x12/qt-arrow-gray.png");
        iconPaths.put(IconKey.ArrowWhite, iconBasePath() + "24x12/qt-arrow-white.png");
        iconPaths.put(IconKey.AutoCompletionAttributeA, iconBasePath() + "16x16/Script-attribute-a-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeC, iconBasePath() + "16x16/Script-attribute-c-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeE, iconBasePath() + "16x16/Script-attribute-e-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeF, iconBasePath() + "16x16/Script-attribute-f-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeI, iconBasePath() + "16x16/Script-attribute-i-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeK, iconBasePath() + "16x16/Script-attribute-k-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeL, iconBasePath() + "16x16/Script-attribute-l-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeM, iconBasePath() + "16x16/Script-attribute-m-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeO, iconBasePath() + "16x16/Script-attribute-o-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeP, iconBasePath() + "16x16/Script-attribute-p-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeT, iconBasePath() + "16x16/Script-attribute-t-color.png");
        iconPaths.put(IconKey.AutoCompletionAttributeV, iconBasePath() + "16x16/Script-attribute-v-color.png");
        iconPaths.put(IconKey.AutoCompletionFunction, iconBasePath() + "16x16/Function-color.png");
        iconPaths.put(IconKey.AutoCompletionGhost, iconBasePath() + "16x16/Ghost-color.png");
        iconPaths.put(IconKey.AutoCompletionHashtag, iconBasePath() + "16x16/Calendar-color.png");
        iconPaths.put(IconKey.AutoCompletionNew, iconBasePath() + "16x16/New-color.png");
        iconPaths.put(IconKey.AutoCompletionScriptBlock, iconBasePath() + "16x16/Script-block-color.png");
        iconPaths.put(IconKey.AutoCompletionScriptGlobe, iconBasePath() + "16x16/Script-globe-color.png");
        iconPaths.put(IconKey.AutoCompletionScriptImport, iconBasePath() + "16x16/Script-import-color.png");
        iconPaths.put(IconKey.AutoCompletionShellHelper, iconBasePath() + "16x16/Shell-helper-color.png");
        iconPaths.put(IconKey.AutoCompletionWarning, iconBasePath() + "16x16/Script-exclamation-color.png");
        iconPaths.put(IconKey.AutoSuggest, iconBasePath() + "16x16/Autosuggest-color.png");
        iconPaths.put(IconKey.BackArrow, iconBasePath() + "16x16/Breadcrumb-back-separator.png");
        // The Background status entries all read the 12x12 folder. Each combined state, such as an
        // error shown over OK, is its own file rather than an overlay composed in code.
        iconPaths.put(IconKey.BackgroundError, iconBasePath() + "12x12/Error-color.png");
        iconPaths.put(IconKey.BackgroundErrorOnOK, iconBasePath() + "12x12/Error-on-ok-color.png");
        iconPaths.put(IconKey.BackgroundHourglass, iconBasePath() + "12x12/Hourglass-color.png");
        iconPaths.put(IconKey.BackgroundHourglassOnError, iconBasePath() + "12x12/Hourglass-on-error-color.png");
        iconPaths.put(IconKey.BackgroundRunning, iconBasePath() + "12x12/Running-color.png");
        iconPaths.put(IconKey.BackgroundRunningOnError, iconBasePath() + "12x12/Running-on-error-color.png");
        // This is one of two entries that ignore iconBasePath and use a fixed path. Every subclass
        // resolves it to the same file whatever base it returns; with a base of "res/", this key
        // still resolves to the literal string here.
        iconPaths.put(IconKey.Blank, "t3/utils/blank-16x16.png");
        // Bookmark and Bookmarked point at the same files as Favorite and FavoriteSelected further
        // down. Keys are independent entries, so repointing one of a pair leaves the other on the
        // old file.
        iconPaths.put(IconKey.Bookmark, iconBasePath() + "16x16/Favourite-color.png");
        iconPaths.put(IconKey.Bookmarked, iconBasePath() + "16x16/Favourite-selected-color.png");
        iconPaths.put(IconKey.Bottom, iconBasePath() + "16x16/Bottom.png");
        // This path has no size folder, so it resolves directly under the base, for example
        // "res/Breadcrumb-separator.png". WhiteNextArrow near the end uses the same file name
        // under a fixed directory instead of the base.
        iconPaths.put(IconKey.BreadcrumbSeparator, iconBasePath() + "Breadcrumb-separator.png");
        iconPaths.put(IconKey.Broom, iconBasePath() + "16x16/Broom-color.png");
        iconPaths.put(IconKey.BroomMultiple, iconBasePath() + "16x16/Broom-multiple-color.png");
        iconPaths.put(IconKey.Cancel, iconBasePath() + "16x16/Cancel-color.png");
        iconPaths.put(IconKey.ChangeSource, iconBasePath() + "16x16/Change-source-color.png");
        iconPaths.put(IconKey.ChangeSourceAlt, iconBasePath() + "16x16/Change-source-alt-color.png");
        iconPaths.put(IconKey.ChangeType, iconBasePath() + "16x16/Change-type-color.png");
        // File names are not derived from key names. Here Clear reads Cleanup-color.png, and
        // nearby CogWheel reads View-options-dropdown.png. Renaming a file means finding every
        // string that names it, not every key with a matching name.
        iconPaths.put(IconKey.Clear, iconBasePath() + "16x16/Cleanup-color.png");
        iconPaths.put(IconKey.ClearTabs, iconBasePath() + "16x16/Delete-tabs-color.png");
        iconPaths.put(IconKey.ClosePanel, iconBasePath() + "16x16/Close-panel-color.png");
        iconPaths.put(IconKey.CogWheel, iconBasePath() + "16x16/View-options-dropdown.png");
        iconPaths.put(IconKey.Code, iconBasePath() + "16x16/Code-color.png");
        iconPaths.put(IconKey.CollapseLeft, iconBasePath() + "16x16/Collapse-left-arrow-color.png");
        iconPaths.put(IconKey.CollapseUp, iconBasePath() + "16x16/Collapse-arrow-color.png");
        iconPaths.put(IconKey.Collection, iconBasePath() + "16x16/Collection-color.png");
        iconPaths.put(IconKey.CollectionAdd, iconBasePath() + "16x16/Add-collection-color.png");
        // This entry reads the 14x14 folder even though it sits among 16x16 collection entries.
        iconPaths.put(IconKey.CollectionHistory, iconBasePath() + "14x14/Collection-history-color.png");
        iconPaths.put(IconKey.CollectionRemove, iconBasePath() + "16x16/Remove-collection-color.png");
        iconPaths.put(IconKey.CollectionRename, iconBasePath() + "16x16/Rename-collection-color.png");
        iconPaths.put(IconKey.ColorPicker, iconBasePath() + "16x16/Choose-colors-round.png");
        iconPaths.put(IconKey.ColorBlue, iconBasePath() + "16x16/Color-blue.png");
        iconPaths.put(IconKey.ColorBrown, iconBasePath() + "16x16/Color-brown.png");
        iconPaths.put(IconKey.ColorDisabled, iconBasePath() + "16x16/Color-disabled.png");
        iconPaths.put(IconKey.ColorGreen, iconBasePath() + "16x16/Color-green.png");
        iconPaths.put(IconKey.ColorGrey, iconBasePath() + "16x16/Color-grey.png");
        iconPaths.put(IconKey.ColorNone, iconBasePath() + "16x16/Color-none.png");
        iconPaths.put(IconKey.ColorPink, iconBasePath() + "16x16/Color-pink.png");
        iconPaths.put(IconKey.ColorPurple, iconBasePath() + "16x16/Color-purple.png");
        iconPaths.put(IconKey.ColorRed, iconBasePath() + "16x16/Color-red.png");
        iconPaths.put(IconKey.ColorTurquoise, iconBasePath() + "16x16/Color-turquoise.png");
        iconPaths.put(IconKey.ColorViolet, iconBasePath() + "16x16/Color-violet.png");
        iconPaths.put(IconKey.ColorResetToDefault, iconBasePath() + "16x16/Reset-to-default-color.png");
        iconPaths.put(IconKey.ColorSameColorsAs, iconBasePath() + "16x16/Same-colors-as-color.png");
        iconPaths.put(IconKey.ColorSetToNone, iconBasePath() + "16x16/Set-to-none-color.png");
        iconPaths.put(IconKey.ColumnAdd, iconBasePath() + "16x16/Column-add-color.png");
        iconPaths.put(IconKey.ColumnHide, iconBasePath() + "16x16/Hide-column-color.png");
        iconPaths.put(IconKey.ColumnShow, iconBasePath() + "16x16/Show-column-color.png");
        iconPaths.put(IconKey.Connect, iconBasePath() + "16x16/Connect-color.png");
        iconPaths.put(IconKey.Copy, iconBasePath() + "16x16/Copy-color.png");
        iconPaths.put(IconKey.Count, iconBasePath() + "16x16/Count-color.png");
        iconPaths.put(IconKey.CreateNewConnection, iconBasePath() + "16x16/Create-new-connection-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeG, iconBasePath() + "16x16/Document-attribute-g-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeI, iconBasePath() + "16x16/Document-attribute-i-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeK, iconBasePath() + "16x16/Document-attribute-k-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeN, iconBasePath() + "16x16/Document-attribute-n-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeQ, iconBasePath() + "16x16/Document-attribute-q-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeR, iconBasePath() + "16x16/Document-attribute-r-color.png");
        iconPaths.put(IconKey.CurrOpDocumentAttributeU, iconBasePath() + "16x16/Document-attribute-u-color.png");
        iconPaths.put(IconKey.Cut, iconBasePath() + "16x16/Cut-color.png");
        iconPaths.put(IconKey.Database, iconBasePath() + "16x16/Database-color.png");
        iconPaths.put(IconKey.DatabaseAdd, iconBasePath() + "16x16/Add-database-color.png");
        iconPaths.put(IconKey.DatabaseRemove, iconBasePath() + "16x16/Remove-database-color.png");
        iconPaths.put(IconKey.DataMasking, iconBasePath() + "16x16/Data-masking-color.png");
        iconPaths.put(IconKey.DataType, iconBasePath() + "16x16/Type-other-color.png");
        // This file name starts with a lower-case letter, unlike most of its neighbours. The
        // string has to match the resource name exactly as ImageLoader resolves it.
        iconPaths.put(IconKey.DCS, iconBasePath() + "16x16/compare-color.png");
        iconPaths.put(IconKey.Deactivate, iconBasePath() + "16x16/Deactivate-bw.png");
        iconPaths.put(IconKey.Delete, iconBasePath() + "16x16/Delete-color.png");
        iconPaths.put(IconKey.DeselectAll, iconBasePath() + "16x16/Deselect-all-color.png");
        iconPaths.put(IconKey.Disabled, iconBasePath() + "16x16/Disabled.png");
        iconPaths.put(IconKey.Disconnect, iconBasePath() + "16x16/Disconnect-color.png");
        iconPaths.put(IconKey.DisconnectAll, iconBasePath() + "16x16/Disconnect-all-color.png");
        iconPaths.put(IconKey.DisconnectOthers, iconBasePath() + "16x16/Disconnect-others-color.png");
        iconPaths.put(IconKey.Document, iconBasePath() + "16x16/Document-color.png");
        // DocumentAdd reuses the same file as CollectionAdd above. Changing the image for one key
        // means giving it its own path string here rather than editing the shared file.
        iconPaths.put(IconKey.DocumentAdd, iconBasePath() + "16x16/Add-collection-color.png");
        iconPaths.put(IconKey.DocumentEdit, iconBasePath() + "16x16/Edit-document-color.png");
        iconPaths.put(IconKey.DocumentView, iconBasePath() + "16x16/View-document-color.png");
        iconPaths.put(IconKey.Documents, iconBasePath() + "16x16/Documents-color.png");
        // This path is identical to the one for Count, so both keys load the same file.
        iconPaths.put(IconKey.DocumentsCount, iconBasePath() + "16x16/Count-color.png");
        iconPaths.put(IconKey.Download, iconBasePath() + "16x16/Download-color.png");
        iconPaths.put(IconKey.Download_BW, iconBasePath() + "16x16/Download-bw.png");
        iconPaths.put(IconKey.DragAndDropBlue, iconBasePath() + "16x16/Drag-and-drop-blue.png");
        iconPaths.put(IconKey.DragRule, iconBasePath() + "16x16/Field-color.png");
        iconPaths.put(IconKey.Duplicate, iconBasePath() + "16x16/Duplicate-color.png");
        iconPaths.put(IconKey.Edit, iconBasePath() + "16x16/Edit-color.png");
        iconPaths.put(IconKey.EditFieldType, iconBasePath() + "16x16/Edit-field-type-color.png");
        iconPaths.put(IconKey.Enabled, iconBasePath() + "16x16/Enabled.png");
        // Error reads the same file as Cancel, while ErrorSmall reads an 8x8 file and
        // ErrorRedBackground a separate 16x16 file. The three error keys are unrelated entries.
        iconPaths.put(IconKey.Error, iconBasePath() + "16x16/Cancel-color.png");
        iconPaths.put(IconKey.ErrorSmall, iconBasePath() + "8x8/Error-color.png");
        iconPaths.put(IconKey.ErrorRedBackground, iconBasePath() + "16x16/Cancel-red-bg-color.png");
        iconPaths.put(IconKey.ExcludeMapping, iconBasePath() + "16x16/Exclude-mapping-color.png");
        iconPaths.put(IconKey.ExecutionTime, iconBasePath() + "16x16/Execution-time-color.png");
        iconPaths.put(IconKey.ExpandDown, iconBasePath() + "16x16/Expand-arrow-color.png");
        // The disabled look is a separate file, not produced from ExpandDown by this class, so
        // both files must exist for verifyIcons to report nothing for these keys.
        iconPaths.put(IconKey.ExpandDownDisabled, iconBasePath() + "16x16/Expand-arrow-color-disabled.png");
        iconPaths.put(IconKey.ExpandRight, iconBasePath() + "16x16/Expand-right-arrow-color.png");
        iconPaths.put(IconKey.Explain, iconBasePath() + "16x16/Explain-color.png");
        iconPaths.put(IconKey.ExplainAtCursor, iconBasePath() + "16x16/Explain-from-current-cursor-color.png");
        iconPaths.put(IconKey.ExplainFull, iconBasePath() + "16x16/Full-explain-color.png");
        iconPaths.put(IconKey.ExplainSelection, iconBasePath() + "16x16/Explain-from-current-selection-color.png");
        iconPaths.put(IconKey.Extract, iconBasePath() + "16x16/Extract-color.png");
        iconPaths.put(IconKey.Favorite, iconBasePath() + "16x16/Favourite-color.png");
        iconPaths.put(IconKey.FavoriteSelected, iconBasePath() + "16x16/Favourite-selected-color.png");
        iconPaths.put(IconKey.Field, iconBasePath() + "16x16/Field-color.png");
        iconPaths.put(IconKey.FieldAdd, iconBasePath() + "16x16/Add-field-color.png");
        iconPaths.put(IconKey.FieldEdit, iconBasePath() + "16x16/Edit-field-color.png");
        iconPaths.put(IconKey.FieldRemove, iconBasePath() + "16x16/Remove-field-color.png");
        iconPaths.put(IconKey.File, iconBasePath() + "16x16/File-color.png");
        iconPaths.put(IconKey.FilePicker, iconBasePath() + "16x16/File-picker-color.png");
        iconPaths.put(IconKey.FirstPage, iconBasePath() + "16x16/Back-to-start-color.png");
        iconPaths.put(IconKey.FindQueryOptions, iconBasePath() + "16x16/Find-query-options-color.png");
        iconPaths.put(IconKey.Flatten, iconBasePath() + "16x16/Flatten.png");
        iconPaths.put(IconKey.GenerateDocumentation, iconBasePath() + "16x16/Generate-documentation-color.png");
        iconPaths.put(IconKey.HidePassword, iconBasePath() + "16x16/Hide-eye-color.png");
        iconPaths.put(IconKey.Help, iconBasePath() + "16x16/Help-color.png");
        iconPaths.put(IconKey.HideEmbedded, iconBasePath() + "16x16/Hide-embedded-fields-color-v2.png");
        iconPaths.put(IconKey.History, iconBasePath() + "16x16/Query-history-color.png");
        iconPaths.put(IconKey.IncludeMapping, iconBasePath() + "16x16/Include-mapping-color.png");
        iconPaths.put(IconKey.IncrementalExecution, iconBasePath() + "16x16/Incremental-execution-color.png");
        iconPaths.put(IconKey.Index, iconBasePath() + "16x16/Index-color.png");
        iconPaths.put(IconKey.Info, iconBasePath() + "16x16/Info-color.png");
        iconPaths.put(IconKey.InfoBlueBackground, iconBasePath() + "16x16/Info-blue-bg-color.png");
        iconPaths.put(IconKey.InTableSearch, iconBasePath() + "16x16/In-table-search-color.png");
        iconPaths.put(IconKey.IntelliShell, iconBasePath() + "16x16/IntelliShell-color.png");
        iconPaths.put(IconKey.InsertAsNewDocument, iconBasePath() + "16x16/Insert-as-new-document-color.png");
        iconPaths.put(IconKey.Key, iconBasePath() + "16x16/Key-color.png");
        iconPaths.put(IconKey.KeyDelete, iconBasePath() + "16x16/Key-delete-color.png");
        iconPaths.put(IconKey.LastPage, iconBasePath() + "16x16/Advance-to-end-color.png");
        // Layered points at the same file as Duplicate. DragRule above does the same with Field,
        // reading Field-color.png.
        iconPaths.put(IconKey.Layered, iconBasePath() + "16x16/Duplicate-color.png");
        iconPaths.put(IconKey.Lightning, iconBasePath() + "16x16/Lightning-color.png");
        iconPaths.put(IconKey.Link, iconBasePath() + "16x16/Link-color.png");
        iconPaths.put(IconKey.LinkBlue, iconBasePath() + "16x16/Link-blue.png");
        iconPaths.put(IconKey.LinkBreak, iconBasePath() + "16x16/Link-break-color.png");
        iconPaths.put(IconKey.LockLocked, iconBasePath() + "16x16/Lock-color.png");
        iconPaths.put(IconKey.LockUnlocked, iconBasePath() + "16x16/Lock-unlocked-color.png");
        iconPaths.put(IconKey.LogOut, iconBasePath() + "16x16/Log-out-color.png");
        iconPaths.put(IconKey.MainDataSet, iconBasePath() + "16x16/main-dataset-color.png");
        iconPaths.put(IconKey.MapArrayToRows, iconBasePath() + "16x16/Map-array-to-rows-color.png");
        iconPaths.put(IconKey.MapObjectFields, iconBasePath() + "16x16/Map-object-fields-color.png");
        iconPaths.put(IconKey.MapSchema, iconBasePath() + "16x16/Map-schema-color.png");
        iconPaths.put(IconKey.Move, iconBasePath() + "16x16/Move.png");
        iconPaths.put(IconKey.MoveDown, iconBasePath() + "16x16/Move-down-color.png");
        iconPaths.put(IconKey.MoveUp, iconBasePath() + "16x16/Move-up-color.png");
        iconPaths.put(IconKey.MultiLineEditor, iconBasePath() + "16x16/Multiline-editor-color.png");
        iconPaths.put(IconKey.NextPage, iconBasePath() + "16x16/Next-color.png");
        iconPaths.put(IconKey.ObjectAdd, iconBasePath() + "16x16/Object-add-color.png");
        iconPaths.put(IconKey.ObjectRemove, iconBasePath() + "16x16/Object-remove-color.png");
        iconPaths.put(IconKey.OneToMany, iconBasePath() + "16x16/One-to-many-color.png");
        iconPaths.put(IconKey.OneToOne, iconBasePath() + "16x16/One-to-one-color.png");
        iconPaths.put(IconKey.OneToOneAdd, iconBasePath() + "16x16/One-to-one-add-color.png");
        iconPaths.put(IconKey.Open, iconBasePath() + "16x16/Open-color.png");
        iconPaths.put(IconKey.OpenFile, iconBasePath() + "16x16/Open-file-color.png");
        iconPaths.put(IconKey.OpenTask, iconBasePath() + "16x16/Open-task-color.png");
        iconPaths.put(IconKey.OpenInTab, iconBasePath() + "16x16/Open-in-tab-color.png");
        iconPaths.put(IconKey.OpenQueryIn, iconBasePath() + "16x16/Open-query-in-color.png");
        iconPaths.put(IconKey.Overwrite, iconBasePath() + "16x16/Overwrite-color.png");
        iconPaths.put(IconKey.Paste, iconBasePath() + "16x16/Paste-color.png");
        iconPaths.put(IconKey.Pin, iconBasePath() + "16x16/Pin-color.png");
        iconPaths.put(IconKey.PopOut, iconBasePath() + "16x16/Export-color.png");
        iconPaths.put(IconKey.PrevPage, iconBasePath() + "16x16/Back-color.png");
        iconPaths.put(IconKey.Privilege, iconBasePath() + "16x16/Privilege-color.png");
        // Profile and ProfileBig share the file name Profile.png and differ only in folder, 24x24
        // versus 32x32.
        iconPaths.put(IconKey.Profile, iconBasePath() + "24x24/Profile.png");
        iconPaths.put(IconKey.ProfileBig, iconBasePath() + "32x32/Profile.png");
        // The progress dots read the 11x11 folder, and each colour is its own file.
        iconPaths.put(IconKey.ProgressDotGrey, iconBasePath() + "11x11/progress-dot-grey.png");
        iconPaths.put(IconKey.ProgressDotGreen, iconBasePath() + "11x11/progress-dot-green.png");
        iconPaths.put(IconKey.PlaceholderAdd, iconBasePath() + "16x16/Placeholder-add-color.png");
        iconPaths.put(IconKey.Purchase, iconBasePath() + "16x16/Purchase-bw.png");
        iconPaths.put(IconKey.RawShellMode, iconBasePath() + "16x16/Raw-shell-color.png");
        iconPaths.put(IconKey.Reactivate, iconBasePath() + "16x16/Reactivate-bw.png");
        iconPaths.put(IconKey.Redo, iconBasePath() + "16x16/Redo.png");
        iconPaths.put(IconKey.Refresh, iconBasePath() + "16x16/Refresh-color.png");
        iconPaths.put(IconKey.RelationshipTypeEmbed, iconBasePath() + "16x16/Relationship-type-embed-color.png");
        iconPaths.put(IconKey.Remove, iconBasePath() + "16x16/Remove-color.png");
        // RemoveMultiple and ShowRemoveDialog share one file, as do UpdateMultiple and
        // ShowUpdateDialog further down. Each pair appears as two separate puts.
        iconPaths.put(IconKey.RemoveMultiple, iconBasePath() + "16x16/Show-remove-dialog-color.png");
        iconPaths.put(IconKey.Renew, iconBasePath() + "16x16/Renew-color.png");
        iconPaths.put(IconKey.Replace, iconBasePath() + "16x16/Replace-color.png");
        iconPaths.put(IconKey.ReplaceColored, iconBasePath() + "16x16/Change-source-alt-blue.png");
        iconPaths.put(IconKey.ReplicaSet, iconBasePath() + "16x16/Replica-set-color.png");
        iconPaths.put(IconKey.Reschema, iconBasePath() + "16x16/Reschema-color.png");
        iconPaths.put(IconKey.RestartMongoShell, iconBasePath() + "16x16/Mongoshell-restart-color.png");
        iconPaths.put(IconKey.RetainTabs, iconBasePath() + "16x16/Show-tabs-color.png");
        iconPaths.put(IconKey.Role, iconBasePath() + "16x16/Roles-color.png");
        iconPaths.put(IconKey.RoleCustom, iconBasePath() + "16x16/Roles-green.png");
        iconPaths.put(IconKey.Run, iconBasePath() + "16x16/Run-color.png");
        iconPaths.put(IconKey.RunAtCursor, iconBasePath() + "16x16/Run-from-current-cursor-color.png");
        iconPaths.put(IconKey.RunSelection, iconBasePath() + "16x16/Run-from-current-selection-color.png");
        iconPaths.put(IconKey.RunRawShell, iconBasePath() + "16x16/Run-in-raw-shell-color.png");
        iconPaths.put(IconKey.RunAtCursorRawShell, iconBasePath() + "16x16/Run-cursor-in-raw-shell-color.png");
        iconPaths.put(IconKey.RunSelectionRawShell, iconBasePath() + "16x16/Run-selected-in-raw-shell-color.png");
        iconPaths.put(IconKey.Save, iconBasePath() + "16x16/Save-color.png");
        iconPaths.put(IconKey.SaveAs, iconBasePath() + "16x16/Save-as-color.png");
        iconPaths.put(IconKey.SaveAsFile, iconBasePath() + "16x16/Save-as-file-color.png");
        iconPaths.put(IconKey.SaveAsTask, iconBasePath() + "16x16/Save-as-task-color.png");
        iconPaths.put(IconKey.SchemaExplorer, iconBasePath() + "16x16/Schema-explorer-color.png");
        iconPaths.put(IconKey.Script, iconBasePath() + "16x16/Script-color.png");
        iconPaths.put(IconKey.Search, iconBasePath() + "16x16/Search-color.png");
        iconPaths.put(IconKey.SearchMatchCase, iconBasePath() + "16x16/Match-case-color.png");
        iconPaths.put(IconKey.SearchMatchCaseSelected, iconBasePath() + "16x16/Match-case-selected-color.png");
        iconPaths.put(IconKey.SearchMatchFullName, iconBasePath() + "16x16/Match-full-name-color.png");
        iconPaths.put(IconKey.SearchMatchFullNameSelected, iconBasePath() + "16x16/Match-full-name-selected-color.png");
        // SearchNoColor reads the 24x24 folder, while the other Search entries read 16x16 files.
        iconPaths.put(IconKey.SearchNoColor, iconBasePath() + "24x24/Search.png");
        iconPaths.put(IconKey.SearchRegex, iconBasePath() + "16x16/RegEx-color.png");
        iconPaths.put(IconKey.SearchRegexSelected, iconBasePath() + "16x16/RegEx-selected-color.png");
        iconPaths.put(IconKey.SelectAll, iconBasePath() + "16x16/Select-all-color.png");
        iconPaths.put(IconKey.Server, iconBasePath() + "16x16/Server-db-connection-color.png");
        iconPaths.put(IconKey.ServerSql, iconBasePath() + "16x16/Server-db-sql-connection-color.png");
        iconPaths.put(IconKey.ServerLock, iconBasePath() + "16x16/Server-locked-color.png");
        iconPaths.put(IconKey.ServerPrimary, iconBasePath() + "16x16/Server-primary-color.png");
        iconPaths.put(IconKey.ServerSecondary, iconBasePath() + "16x16/Server-secondary-color.png");
        iconPaths.put(IconKey.Session, iconBasePath() + "16x16/Session-color.png");
        iconPaths.put(IconKey.SetDefault, iconBasePath() + "16x16/Set-default-query-color.png");
        iconPaths.put(IconKey.ShowEmbedded, iconBasePath() + "16x16/Show-embedded-fields-color-v2.png");
        iconPaths.put(IconKey.ShowInput, iconBasePath() + "16x16/Show-input-color.png");
        iconPaths.put(IconKey.ShowLegend, iconBasePath() + "16x16/Show-legend-color.png");
        // ShowMore reads a 14x17 file and ShowMoreExpanded a 15x15 one. The two states do not
        // share a size folder.
        iconPaths.put(IconKey.ShowMore, iconBasePath() + "14x17/Chevron.png");
        iconPaths.put(IconKey.ShowMoreExpanded, iconBasePath() + "15x15/Show-more-tabs-expanded.png");
        iconPaths.put(IconKey.ShowOutput, iconBasePath() + "16x16/Show-output-color.png");
        iconPaths.put(IconKey.ShowPassword, iconBasePath() + "16x16/View-eye-color.png");
        iconPaths.put(IconKey.ShowRemoveDialog, iconBasePath() + "16x16/Show-remove-dialog-color.png");
        iconPaths.put(IconKey.ShowUpdateDialog, iconBasePath() + "16x16/Show-update-dialog-color.png");
        iconPaths.put(IconKey.ShowStatusLog, iconBasePath() + "16x16/Show-status-log-color.png");
        iconPaths.put(IconKey.Skip, iconBasePath() + "16x16/Skip-color.png");
        iconPaths.put(IconKey.SliderDot, iconBasePath() + "16x16/Slider-dot.png");
        iconPaths.put(IconKey.SliderDotEnabled, iconBasePath() + "16x16/Slider-dot-enabled.png");
        // The disabled slider dot points at the red file. The three slider dot states are three
        // separate files in the 16x16 folder.
        iconPaths.put(IconKey.SliderDotDisabled, iconBasePath() + "16x16/Slider-dot-red.png");
        // The four small pin states, unpinned and pinned each with and without hover, all read the
        // 15x15 folder. They are separate from the 16x16 Pin entry.
        iconPaths.put(IconKey.SmallPinUnpinned, iconBasePath() + "15x15/Pin-color.png");
        iconPaths.put(IconKey.SmallPinUnpinnedHovered, iconBasePath() + "15x15/Pin-hover-color.png");
        iconPaths.put(IconKey.SmallPinPinned, iconBasePath() + "15x15/Pin-pinned-color.png");
        iconPaths.put(IconKey.SmallPinPinnedHovered, iconBasePath() + "15x15/Pin-pinned-hover-color.png");
        iconPaths.put(IconKey.SortAscending, iconBasePath() + "16x16/Sort-ascending-color.png");
        iconPaths.put(IconKey.SortDescending, iconBasePath() + "16x16/Sort-descending-color.png");
        iconPaths.put(IconKey.SplitHorizontally, iconBasePath() + "16x16/Split-horizontally-color.png");
        iconPaths.put(IconKey.SplitVertically, iconBasePath() + "16x16/Split-vertically-color.png");
        iconPaths.put(IconKey.SQL, iconBasePath() + "16x16/SQL-color.png");
        iconPaths.put(IconKey.SQLMigration, iconBasePath() + "16x16/migrations-color.png");
        iconPaths.put(IconKey.Success, iconBasePath() + "16x16/Success-color.png");
        iconPaths.put(IconKey.Table, iconBasePath() + "16x16/Table-color.png");
        iconPaths.put(IconKey.TableCell, iconBasePath() + "16x16/Table-element-color.png");
        iconPaths.put(IconKey.TableColumn, iconBasePath() + "16x16/Column-color.png");
        iconPaths.put(IconKey.TableLinkOnChild, iconBasePath() + "16x16/Table-link-on-child-color.png");
        iconPaths.put(IconKey.TableLinkOnParent, iconBasePath() + "16x16/Table-link-on-parent-color.png");
        iconPaths.put(IconKey.TableNotLinked, iconBasePath() + "16x16/Table-not-linked-color.png");
        iconPaths.put(IconKey.Tasks, iconBasePath() + "16x16/Tasks-color.png");
        iconPaths.put(IconKey.TasksAdd, iconBasePath() + "16x16/Tasks-add-new-color.png");
        iconPaths.put(IconKey.TasksEdit, iconBasePath() + "16x16/Tasks-edit-color.png");
        iconPaths.put(IconKey.TasksRename, iconBasePath() + "16x16/Tasks-rename-color.png");
        iconPaths.put(IconKey.TasksRemove, iconBasePath() + "16x16/Tasks-remove-color.png");
        iconPaths.put(IconKey.TasksRun, iconBasePath() + "16x16/Tasks-run-color.png");
        iconPaths.put(IconKey.TasksSchedule, iconBasePath() + "16x16/Tasks-schedule-color.png");
        // TasksUnschedule reads Tasks-schedule-remove-color.png, while LargeTasksUnschedule reads
        // Tasks-unschedule.png. The two sizes do not share a file name.
        iconPaths.put(IconKey.TasksUnschedule, iconBasePath() + "16x16/Tasks-schedule-remove-color.png");
        iconPaths.put(IconKey.TextFormat, iconBasePath() + "16x16/Text-prose-color.png");
        iconPaths.put(IconKey.TextIndent, iconBasePath() + "16x16/Text-indent-color.png");
        iconPaths.put(IconKey.TextIndentRemove, iconBasePath() + "16x16/Text-indent-remove-color.png");
        iconPaths.put(IconKey.Tick, iconBasePath() + "16x16/Tick-color.png");
        iconPaths.put(IconKey.TickGreen, iconBasePath() + "16x16/Tick-green-color.png");
        iconPaths.put(IconKey.Completed, iconBasePath() + "16x16/Completed.png");
        iconPaths.put(IconKey.DeclineColour, iconBasePath() + "16x16/Decline-color.png");
        iconPaths.put(IconKey.Top, iconBasePath() + "16x16/Top.png");
        iconPaths.put(IconKey.Undo, iconBasePath() + "16x16/Undo.png");
        iconPaths.put(IconKey.Unwind, iconBasePath() + "16x16/Unwind-color.png");
        iconPaths.put(IconKey.UpdateMultiple, iconBasePath() + "16x16/Show-update-dialog-color.png");
        iconPaths.put(IconKey.UseLegacyShell, iconBasePath() + "16x16/Switch-shell-color.png");
        iconPaths.put(IconKey.User, iconBasePath() + "16x16/Users-color.png");
        iconPaths.put(IconKey.UserColor, iconBasePath() + "16x16/User-color.png");
        // UserAuth reads the 20x16 folder, the same folder as the connection manager tree entries.
        iconPaths.put(IconKey.UserAuth, iconBasePath() + "20x16/Connection-auth-color.png");
        iconPaths.put(IconKey.ViewAdd, iconBasePath() + "16x16/Views-add-color.png");
        iconPaths.put(IconKey.ViewEdit, iconBasePath() + "16x16/Views-edit-color.png");
        iconPaths.put(IconKey.ViewDetails, iconBasePath() + "16x16/View-details-color.png");
        iconPaths.put(IconKey.VisualQueryBuilder, iconBasePath() + "16x16/Visual-query-builder-color.png");
        iconPaths.put(IconKey.TabPopOut, iconBasePath() + "16x16/pop-out.png");
        iconPaths.put(IconKey.TabPopIn, iconBasePath() + "16x16/pop-in.png");
        iconPaths.put(IconKey.Wand, iconBasePath() + "16x16/Wand-color.png");
        iconPaths.put(IconKey.WandSmall, iconBasePath() + "8x8/Wand-color.png");
        iconPaths.put(IconKey.Warning, iconBasePath() + "16x16/Warning-color.png");
        // WarningBig is the only entry here that reads the 48x48 folder.
        iconPaths.put(IconKey.WarningBig, iconBasePath() + "48x48/Warning-big.png");
        iconPaths.put(IconKey.WarningYellowBackground, iconBasePath() + "16x16/Warning-yellow-bg-color.png");
        iconPaths.put(IconKey.KeyBullet, iconBasePath() + "16x16/Key-bullet-color.png");
        // Tab close and its hover state are two 15x15 files.
        iconPaths.put(IconKey.TabClose, iconBasePath() + "15x15/Close.png");
        iconPaths.put(IconKey.TabCloseHover, iconBasePath() + "15x15/Close-hover.png");
        // This 32x32 warning chart file sits among 16x16 entries; only the path decides its
        // folder.
        iconPaths.put(IconKey.SchemaExplorerChartImprecise, iconBasePath() + "32x32/Warning-chart-color.png");
        // Both code folding arrows read the 8x8 folder.
        iconPaths.put(IconKey.CodeFoldingExpandedArrow, iconBasePath() + "8x8/Expanded-color.png");
        iconPaths.put(IconKey.CodeFoldingCollapsedArrow, iconBasePath() + "8x8/Collapsed-color.png");

        // Exclamation reads a 24x24 file and is separate from LargeExclamation, which reads a
        // 32x32 file with the same name.
        iconPaths.put(IconKey.Exclamation, iconBasePath() + "24x24/Exclamation.png");

        // Registration entries go in at this point. The inline puts after this call would override
        // a registration key if one were ever repeated there.
        registerRegistrationIcons();

        // The four slider arrow entries cover previous and next, each with a hover variant, all in
        // the 40x40 folder.
        iconPaths.put(IconKey.SliderArrowPrev, iconBasePath() + "40x40/slider-arrow-prev.png");
        iconPaths.put(IconKey.SliderArrowNext, iconBasePath() + "40x40/slider-arrow-next.png");
        iconPaths.put(IconKey.SliderArrowPrevHover, iconBasePath() + "40x40/slider-arrow-prev-hover.png");
        iconPaths.put(IconKey.SliderArrowNextHover, iconBasePath() + "40x40/slider-arrow-next-hover.png");

        // ElementAnnotation and ElementAnnotationWin share one path, while ElementAnnotationMac
        // reads a different file.
        iconPaths.put(IconKey.ElementAnnotation, iconBasePath() + "14x14/Note-win-color.png");
        iconPaths.put(IconKey.ElementAnnotationWin, iconBasePath() + "14x14/Note-win-color.png");
        iconPaths.put(IconKey.ElementAnnotationMac, iconBasePath() + "14x14/Note-mac-color.png");

        // The two bullet states are separate 16x16 files named Unselected.png and Selected.png.
        iconPaths.put(IconKey.PostInstallBullet, iconBasePath() + "16x16/Unselected.png");
        iconPaths.put(IconKey.PostInstallBulletSelected, iconBasePath() + "16x16/Selected.png");
        iconPaths.put(IconKey.Local, iconBasePath() + "16x16/Local-color.png");

        // The EldeRex entries are added here, between two runs of inline puts, so a later inline
        // put with one of their keys would replace their value.
        registerEldeRexIcons();

        // These Small variants reuse the file names of TextFormat, TextIndent and TextIndentRemove
        // but read the 14x14 folder.
        iconPaths.put(IconKey.TextFormatSmall, iconBasePath() + "14x14/Text-prose-color.png");
        iconPaths.put(IconKey.TextIndentSmall, iconBasePath() + "14x14/Text-indent-color.png");
        iconPaths.put(IconKey.TextIndentRemoveSmall, iconBasePath() + "14x14/Text-indent-remove-color.png");
        iconPaths.put(IconKey.AutoSuggestAlternate, iconBasePath() + "16x16/Autosuggest-alt-color.png");
        iconPaths.put(IconKey.HelpAlternate, iconBasePath() + "14x14/Help-alt-color.png");
        iconPaths.put(IconKey.QueryCodeResult, iconBasePath() + "16x16/Query-code-alt-color.png");
        iconPaths.put(IconKey.FilterColor, iconBasePath() + "16x16/Filter-color.png");
        // TaskExport and TaskImport use the same file names as RoboGlobalToolBarExport and
        // RoboGlobalToolBarImport, but from the 14x14 folder rather than 16x16.
        iconPaths.put(IconKey.TaskExport, iconBasePath() + "14x14/Export-tool-color.png");
        iconPaths.put(IconKey.TaskImport, iconBasePath() + "14x14/Import-tool-color.png");
        iconPaths.put(IconKey.OpenQueryManager, iconBasePath() + "16x16/Open-query-manager-color.png");
        iconPaths.put(IconKey.NewQueryIcon, iconBasePath() + "16x16/Query-new-color.png");

        // Like Blank, this fixed path does not go through iconBasePath, so a subclass's base does
        // not affect it.
        iconPaths.put(IconKey.WhiteNextArrow, "t3/utils/Icons8/dark/Breadcrumb-separator.png");
        // replaces the 14x14 invite folder entries registered above
        iconPaths.put(IconKey.TeamShareInviteFolder, iconBasePath() + "16x16/Team-share-invite-color.png");
        iconPaths.put(IconKey.QuickShareInviteFolder, iconBasePath() + "16x16/Invite-color.png");

        // 16x16
        iconPaths.put(IconKey.QueryProfiler, iconBasePath() + "16x16/Query-profiler-color.png");

        // 32x32
        iconPaths.put(IconKey.LocalFolderBig, iconBasePath() + "32x32/Local-resources.png");

        // 16x16
        iconPaths.put(IconKey.ManageAccessFolder, iconBasePath() + "16x16/Manage-access-color.png");

        // 32x32
        iconPaths.put(IconKey.LargeAggregateBookmark, iconBasePath() + "32x32/Aggregate.png");
        // The Large bookmark entries read the 32x32 folder. LargeQueryBookmark and
        // LargeSQLBookmark are registered in the EldeRex group instead of here.
        iconPaths.put(IconKey.LargeScriptBookmark, iconBasePath() + "32x32/Intellishell.png");

        // The AI helper and upsell groups run last. Their values therefore stand unless a subclass
        // changes the map after this method returns.
        registerAiHelperIcons();

        // 32x32
        registerUpsellIcons();
    }

    /**
     * Private, so a subclass cannot override this group on its own. It can only replace these keys
     * by putting new values after registerIcons or by overriding registerIcons itself. The entries
     * read 54x54, 40x40 and 33x35 folders.
     */
    private void registerRegistrationIcons() {
        iconPaths.put(IconKey.RegistrationActivationCode, iconBasePath() + "54x54/Activation-code.png");
        iconPaths.put(IconKey.RegistrationCompleteRegistration, iconBasePath() + "54x54/Complete-registration.png");
        iconPaths.put(IconKey.RegistrationInfo, iconBasePath() + "54x54/Info.png");
        iconPaths.put(IconKey.RegistrationInternet, iconBasePath() + "54x54/Internet.png");
        iconPaths.put(IconKey.RegistrationLaunch, iconBasePath() + "54x54/Launch.png");
        // The result-style registration icons read the 40x40 folder, while the step icons around
        // them read 54x54.
        iconPaths.put(IconKey.RegistrationSuccessWithWarning, iconBasePath() + "40x40/Success-with-warning.png");
        iconPaths.put(IconKey.RegistrationSuccess, iconBasePath() + "40x40/Success.png");
        iconPaths.put(IconKey.RegistrationTroubleshooting, iconBasePath() + "54x54/Troubleshooting.png");
        iconPaths.put(IconKey.RegistrationWarningWithOk, iconBasePath() + "40x40/Warning-with-ok.png");
        iconPaths.put(IconKey.RegistrationWarning, iconBasePath() + "40x40/Warning.png");
        iconPaths.put(IconKey.EmailVerificationWaiting, iconBasePath() + "54x54/Email-verification.png");
        // The three get-started entries read the 33x35 folder.
        iconPaths.put(IconKey.RegistrationGetStartedFireworks, iconBasePath() + "33x35/Activation-get-started-fireworks.png");
        iconPaths.put(IconKey.RegistrationGetStartedLicense, iconBasePath() + "33x35/Activation-get-started-license.png");
        iconPaths.put(IconKey.RegistrationGetStartedMan, iconBasePath() + "33x35/Activation-get-started-man.png");
    }

    /**
     * Registers the EldeRex tree, action and large entries across 14x14, 16x16 and 32x32 folders.
     */
    private void registerEldeRexIcons() {
        iconPaths.put(IconKey.EldeRexFolder, iconBasePath() + "14x14/Team-share-color.png");
        iconPaths.put(IconKey.LocalFolder, iconBasePath() + "14x14/Local-color.png");
        // QueryBookmark reads Query-code-color.png from 14x14, and Query below reads the same file
        // name from 16x16.
        iconPaths.put(IconKey.QueryBookmark, iconBasePath() + "14x14/Query-code-color.png");
        iconPaths.put(IconKey.FolderBookmarks, iconBasePath() + "14x14/Folder-bookmark-color.png");
        iconPaths.put(IconKey.FolderConnections, iconBasePath() + "14x14/Folder-connections-color.png");
        iconPaths.put(IconKey.FolderSqlConnections, iconBasePath() + "14x14/Folder-SQL-connections-color.png");
        iconPaths.put(IconKey.FolderTasks, iconBasePath() + "14x14/Folder-tasks-color.png");
        iconPaths.put(IconKey.EldeRexAddFolder, iconBasePath() + "16x16/Team-share-add-color.png");
        iconPaths.put(IconKey.NewBookmarkFolder, iconBasePath() + "16x16/New-group-color.png");
        iconPaths.put(IconKey.LoadBookmark, iconBasePath() + "16x16/Bookmark-empty-color.png");
        iconPaths.put(IconKey.Query, iconBasePath() + "16x16/Query-code-color.png");
        iconPaths.put(IconKey.EldeRexFolderBig, iconBasePath() + "32x32/Team-share-color.png");
        iconPaths.put(IconKey.ResourceInfoPaneFolder, iconBasePath() + "32x32/Open.png");
        // This path equals the one for GlobalToolBarQueryCode, so both keys load the same file.
        iconPaths.put(IconKey.LargeQueryBookmark, iconBasePath() + "32x32/Query-code.png");
        iconPaths.put(IconKey.LargeSQLBookmark, iconBasePath() + "32x32/SQL.png");
    }

    /**
     * Most toolbar keys come as a set of files named -Tag-Empty, -Tag-Active and sometimes
     * -Tag-Disabled in the 32x32 folder, one file per state. A few keys use plain names or 16x16
     * files.
     */
    private void registerGlobalToolBarIcons() {
        iconPaths.put(IconKey.GlobalToolBarConnect, iconBasePath() + "32x32/Connect-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarCollection, iconBasePath() + "32x32/Collection-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarCollectionEditionTag, iconBasePath() + "32x32/Collection-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarIntelliShell, iconBasePath() + "32x32/IntelliShell-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarSQL, iconBasePath() + "32x32/SQL-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarSQLEditionTag, iconBasePath() + "32x32/SQL-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarSQLEditionTagDisabled, iconBasePath() + "32x32/SQL-Tag-Disabled.png");
        iconPaths.put(IconKey.GlobalToolBarAggregation, iconBasePath() + "32x32/Aggregate-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarAggregationEditionTag, iconBasePath() + "32x32/Aggregate-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarMapReduce, iconBasePath() + "32x32/Map-Reduce-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarImport, iconBasePath() + "32x32/Import-Tag-Empty.png");
        // The Robo toolbar entries read 16x16 files, unlike the 32x32 toolbar entries around them.
        iconPaths.put(IconKey.RoboGlobalToolBarImport, iconBasePath() + "16x16/Import-tool-color.png");
        iconPaths.put(IconKey.GlobalToolBarExport, iconBasePath() + "32x32/Export-Tag-Empty.png");
        iconPaths.put(IconKey.RoboGlobalToolBarExport, iconBasePath() + "16x16/Export-tool-color.png");
        iconPaths.put(IconKey.GlobalToolBarReschema, iconBasePath() + "32x32/Reschema-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarReschemaEditionTag, iconBasePath() + "32x32/Reschema-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarReschemaEditionTagDisabled, iconBasePath() + "32x32/Reschema-Tag-Disabled.png");
        iconPaths.put(IconKey.GlobalToolBarSQLMigration, iconBasePath() + "32x32/SQL-Migration-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarSQLMigrationEditionTag, iconBasePath() + "32x32/SQL-Migration-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarSQLMigrationEditionTagDisabled, iconBasePath() + "32x32/SQL-Migration-Tag-Disabled.png");
        iconPaths.put(IconKey.GlobalToolBarUsers, iconBasePath() + "32x32/Users-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarRoles, iconBasePath() + "32x32/Roles-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarSchema, iconBasePath() + "32x32/Schema-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarSchemaEditionTag, iconBasePath() + "32x32/Schema-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarSchemaEditionTagDisabled, iconBasePath() + "32x32/Schema-Tag-Disabled.png");
        iconPaths.put(IconKey.GlobalToolBarDCS, iconBasePath() + "32x32/Compare-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarDCSEditionTag, iconBasePath() + "32x32/Compare-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarDCSEditionTagDisabled, iconBasePath() + "32x32/Compare-Tag-Disabled.png");
        iconPaths.put(IconKey.GlobalToolBarTasks, iconBasePath() + "32x32/Tasks-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarTasksEditionTag, iconBasePath() + "32x32/Tasks-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarFeedback, iconBasePath() + "32x32/Feedback-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarDataMasking, iconBasePath() + "32x32/Data-Masking-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarDataMaskingEditionTag, iconBasePath() + "32x32/Data-Masking-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarDataMaskingEditionTagDisabled, iconBasePath() + "32x32/Data-Masking-Tag-Disabled.png");
        iconPaths.put(IconKey.GlobalToolBarResumeTrial, iconBasePath() + "32x32/Resume-trial.png");
        // WantMore reads the 16x16 folder even though it belongs to the toolbar group.
        iconPaths.put(IconKey.GlobalToolBarWantMore, iconBasePath() + "16x16/Want-more.png");
        iconPaths.put(IconKey.GlobalToolBarGoToFree, iconBasePath() + "32x32/Back-to-free-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarDisableTrial, iconBasePath() + "32x32/End-of-trial-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarSearch, iconBasePath() + "32x32/Search-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarSearchEditionTag, iconBasePath() + "32x32/Search-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarVisualQueryBuilder, iconBasePath() + "32x32/Visual-query-builder.png");
        iconPaths.put(IconKey.GlobalToolBarSQLQuery, iconBasePath() + "32x32/SQL-query.png");
        iconPaths.put(IconKey.GlobalToolBarSQLImportExport, iconBasePath() + "32x32/SQL-export-import.png");
        iconPaths.put(IconKey.GlobalToolBarQueryCode, iconBasePath() + "32x32/Query-code.png");
        iconPaths.put(IconKey.GlobalToolBarSQLMigration2, iconBasePath() + "32x32/SQL-Migration-2.png");
        iconPaths.put(IconKey.GlobalToolBarKerberos, iconBasePath() + "32x32/Kerberos.png");

        // The query profiler toolbar entries follow the same Empty, Active and Disabled file
        // naming as the other edition tags.
        iconPaths.put(IconKey.GlobalToolBarQueryProfiler, iconBasePath() + "32x32/Query-Profiler-Tag-Empty.png");
        iconPaths.put(IconKey.GlobalToolBarQueryProfilerEditionTag, iconBasePath() + "32x32/Query-Profiler-Tag-Active.png");
        iconPaths.put(IconKey.GlobalToolBarQueryProfilerEditionTagDisabled, iconBasePath() + "32x32/Query-Profiler-Tag-Disabled.png");
    }

    /**
     * Each 32x32 connection manager action has a 16x16 Robo counterpart with its own file name,
     * and the two tree entries read the 20x16 folder.
     */
    private void registerConnectionManagerIcons() {
        iconPaths.put(IconKey.ConnectionManagerClone, iconBasePath() + "32x32/Clone.png");
        iconPaths.put(IconKey.ConnectionManagerDelete, iconBasePath() + "32x32/Delete.png");
        iconPaths.put(IconKey.ConnectionManagerEdit, iconBasePath() + "32x32/Edit.png");
        // This reads the same file as DocumentEdit, and RoboConnectionManagerExportConnection
        // below reads the same file as PopOut.
        iconPaths.put(IconKey.RoboConnectionManagerEdit, iconBasePath() + "16x16/Edit-document-color.png");
        iconPaths.put(IconKey.ConnectionManagerExportConnection, iconBasePath() + "32x32/Export-connection.png");
        iconPaths.put(IconKey.RoboConnectionManagerExportConnection, iconBasePath() + "16x16/Export-color.png");
        iconPaths.put(IconKey.ConnectionManagerExportToUri, iconBasePath() + "32x32/Export-to-uri.png");
        iconPaths.put(IconKey.RoboConnectionManagerExportToUri, iconBasePath() + "16x16/To-URI-color.png");
        iconPaths.put(IconKey.ConnectionManagerImportConnection, iconBasePath() + "32x32/Import-connection.png");
        iconPaths.put(IconKey.RoboConnectionManagerImportConnection, iconBasePath() + "16x16/Import-color.png");
        iconPaths.put(IconKey.ConnectionManagerNewConnection, iconBasePath() + "32x32/New-connection.png");
        iconPaths.put(IconKey.ConnectionManagerNewGroup, iconBasePath() + "32x32/New-group-color.png");
        iconPaths.put(IconKey.ConnectionManagerTreeGroup, iconBasePath() + "20x16/Folder-color.png");
        iconPaths.put(IconKey.ConnectionManagerTreeServer, iconBasePath() + "20x16/Server-db-connection-color.png");
    }

    /**
     * The AI helper entries span 14x14, 16x16 and 32x32 folders. The enabled and disabled helper
     * icons are two separate files.
     */
    private void registerAiHelperIcons() {
        iconPaths.put(IconKey.AiHelperInsertCodeIcon, iconBasePath() + "14x14/Ai-helper-insert-code.png");
        iconPaths.put(IconKey.AiHelper, iconBasePath() + "16x16/Ai-helper-color.png");
        iconPaths.put(IconKey.AiHelperDisabled, iconBasePath() + "16x16/AI-helper-bw.png");
        iconPaths.put(IconKey.AiHelperSettings, iconBasePath() + "16x16/Ai-helper-settings.png");
        iconPaths.put(IconKey.AiHelperChat, iconBasePath() + "32x32/Ai-helper-chat.png");
        iconPaths.put(IconKey.AiHelperChangePromptData, iconBasePath() + "16x16/Change-prompt-data.png");
    }

    /**
     * The three upsell entries read 32x32 files and are the last puts made by registerIcons.
     */
    private void registerUpsellIcons() {
        iconPaths.put(IconKey.DatabaseExportUpsell, iconBasePath() + "32x32/Export.png");
        iconPaths.put(IconKey.AiHelperUpsell, iconBasePath() + "32x32/Ai-helper.png");
        iconPaths.put(IconKey.QueryProfilerUpsell, iconBasePath() + "32x32/Query-profiler.png");
    }

    /**
     * Convenience form that always asks ImageLoader to log. Returns null for a key with no
     * registered path.
     */
    public Image getImage(IconKey key) {
        return getImage(key, true);
    }

    /**
     * Resolves the key through the map. A key with no entry, or a null key, which HashMap.get
     * accepts, gives a null path and so a null image.
     */
    public Image getImage(IconKey key, boolean shouldLog) {
        return loadImage(iconPaths.get(key), shouldLog);
    }

    /**
     * Public so callers can load a path that is not in the map. The shouldLog flag is passed
     * unchanged to ImageLoader.load.
     */
    public Image loadImage(String path, boolean shouldLog) {
        // A null path returns null without calling ImageLoader. This is how unregistered keys from
        // getImage end up as null images.
        if (path == null) return null;
        return ImageLoader.load(path, shouldLog);
    }

    /**
     * Returns the raw registered string, for example the base plus "16x16/Add-color.png" for Add,
     * or null for an unregistered key. It does not check whether the file exists.
     */
    public String getPath(IconKey key) {
        return iconPaths.get(key);
    }

    /**
     * Reports problems on standard output and returns nothing, so a caller cannot test the outcome
     * in code. It checks every key rather than stopping at the first failure.
     */
    public void verifyIcons() {
        // Checking every constant from IconKey.values() means a newly added key with no put in the
        // methods above is reported.
        for (IconKey key : IconKey.values()) {
            var iconPath = iconPaths.get(key);
            // A missing entry is reported as "<key> not registered". A key that is registered and
            // whose path ImageLoader.exists accepts prints nothing.
            if (iconPath == null) {
                System.out.println(key.toString() + " not registered");
            } else if (!ImageLoader.exists(iconPath)) {
                System.out.println(key.toString() + " not found (" + iconPath + ")");
            }
        }
    }
}
