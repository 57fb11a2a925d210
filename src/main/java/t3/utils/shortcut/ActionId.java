package t3.utils.shortcut;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The actions that keyboard shortcuts can be bound to, each with its category (for the shortcut
 * preferences) and a description. Its key combinations come from the shared shortcut map (the
 * default bindings).
 */
public enum ActionId implements KeyMatcher {
    /**
     * Constants are kept in alphabetical order of name, and values() keeps that order, so
     * actionsInCategory lists actions in it too. A description alone doesn't identify an action:
     * "Copy", "Drop", "Move up" and others repeat across categories, so show it together with the
     * category.
     */
    AGGREGATION_ADD_NEW_STAGE(Category.AGGREGATION, "Add new stage"),
    AGGREGATION_MOVE_STAGE_DOWN(Category.AGGREGATION, "Move stage down"),
    AGGREGATION_MOVE_STAGE_UP(Category.AGGREGATION, "Move stage up"),
    AGGREGATION_RUN_PIPELINE(Category.AGGREGATION, "Run pipeline"),
    AGGREGATION_SHOW_INPUT_TO_STAGE(Category.AGGREGATION, "Show input to stage"),
    AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR(Category.AGGREGATION, "Show input to stage in editor"),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE(Category.AGGREGATION, "Show output from stage"),
    AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR(Category.AGGREGATION, "Show output from stage in editor"),
    /**
     * Bookmark actions sit in GENERAL, so their descriptions carry "Bookmark" to tell them apart
     * from the other general actions.
     */
    BOOKMARK_DELETE(Category.GENERAL, "Bookmark delete"),
    BOOKMARK_DUPLICATE(Category.GENERAL, "Bookmark duplicate"),
    BOOKMARK_EDIT_QUERY(Category.GENERAL, "Bookmark edit query"),
    BOOKMARK_NEW_FOLDER(Category.GENERAL, "Bookmark new folder"),
    BOOKMARK_NEW_QUERY(Category.GENERAL, "Bookmark new query"),
    BOOKMARK_OPEN_QUERY(Category.GENERAL, "Bookmark open query"),
    BOOKMARK_RENAME(Category.GENERAL, "Bookmark rename"),
    CODE_EDITORS_COLLAPSE_ALL(Category.CODE_EDITORS, "Collapse all"),
    CODE_EDITORS_COMMENT_CODE(Category.CODE_EDITORS, "Comment code"),
    CODE_EDITORS_COPY(Category.CODE_EDITORS, "Copy"),
    CODE_EDITORS_CUT(Category.CODE_EDITORS, "Cut"),
    CODE_EDITORS_DEDENT_CODE(Category.CODE_EDITORS, "Dedent code"),
    CODE_EDITORS_DELETE_LINE(Category.CODE_EDITORS, "Delete line"),
    CODE_EDITORS_DUPLICATE_LINE(Category.CODE_EDITORS, "Duplicate line"),
    CODE_EDITORS_EXPAND_ALL(Category.CODE_EDITORS, "Expand all"),
    CODE_EDITORS_FORMAT_SCRIPT(Category.CODE_EDITORS, "Format script"),
    CODE_EDITORS_INDENT_CODE(Category.CODE_EDITORS, "Indent code"),
    CODE_EDITORS_OPEN_AUTO_COMPLETION(Category.CODE_EDITORS, "Open auto completion"),
    CODE_EDITORS_PASTE(Category.CODE_EDITORS, "Paste"),
    CODE_EDITORS_SHOW_HELP(Category.CODE_EDITORS, "Show help"),
    COLLECTION_COPY_WHOLE_QUERY(Category.COLLECTION, "Copy whole query"),
    COLLECTION_PASTE_WHOLE_QUERY(Category.COLLECTION, "Paste whole query"),
    COLLECTION_RUN_QUERY(Category.COLLECTION, "Run query"),
    COMPARE_AND_SYNC_COPY_TO_SOURCE(Category.COMPARE_AND_SYNC, "Copy to source"),
    COMPARE_AND_SYNC_COPY_TO_TARGET(Category.COMPARE_AND_SYNC, "Copy to target"),
    CONNECTION_TREE_COPY_NAME(Category.CONNECTION_TREE, "Copy name"),
    CONNECTION_TREE_DISCONNECT(Category.CONNECTION_TREE, "Disconnect"),
    CONNECTION_TREE_REFRESH_ALL(Category.CONNECTION_TREE, "Refresh all"),
    CONNECTION_TREE_REFRESH_SELECTED_ITEM(Category.CONNECTION_TREE, "Refresh selected item"),
    DATA_MASKING_ADD_CHILD(Category.DATA_MASKING, "Add child"),
    DATA_MASKING_ADD_SIBLING(Category.DATA_MASKING, "Add sibling"),
    DATA_MASKING_EDIT_MASK(Category.DATA_MASKING, "Edit mask"),
    DATA_MASKING_MOVE_DOWN(Category.DATA_MASKING, "Move down"),
    DATA_MASKING_MOVE_UP(Category.DATA_MASKING, "Move up"),
    EXPORT_ADD_CUSTOM_FIELD(Category.EXPORT, "Add custom field"),
    EXPORT_CLONE_UNIT(Category.EXPORT, "Clone unit"),
    EXPORT_MOVE_DOWN(Category.EXPORT, "Move down"),
    EXPORT_MOVE_UP(Category.EXPORT, "Move up"),
    EXPORT_TICK_FIELDS(Category.EXPORT, "Tick fields"),
    EXPORT_UNTICK_FIELDS(Category.EXPORT, "Untick fields"),
    FIND_REPLACE_FIND_NEXT(Category.FIND_REPLACE, "Find next"),
    FIND_REPLACE_FIND_PREVIOUS(Category.FIND_REPLACE, "Find previous"),
    FIND_REPLACE_OPEN_FIND(Category.FIND_REPLACE, "Open find"),
    FIND_REPLACE_OPEN_REPLACE(Category.FIND_REPLACE, "Open replace"),
    GENERAL_COLLAPSE(Category.GENERAL, "Collapse"),
    GENERAL_COLLAPSE_ALL(Category.GENERAL, "Collapse all"),
    GENERAL_COLLAPSE_RECURSIVELY(Category.GENERAL, "Collapse recursively"),
    GENERAL_EDIT_ITEM(Category.GENERAL, "Edit item"),
    GENERAL_EXPAND(Category.GENERAL, "Expand"),
    GENERAL_EXPAND_ALL(Category.GENERAL, "Expand all"),
    GENERAL_EXPAND_RECURSIVELY(Category.GENERAL, "Expand recursively"),
    GENERAL_REDO(Category.GENERAL, "Redo"),
    GENERAL_REMOVE_ITEM(Category.GENERAL, "Remove item"),
    GENERAL_SELECT_ALL(Category.GENERAL, "Select all"),
    GENERAL_UNDO(Category.GENERAL, "Undo"),
    HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES(Category.HISTORY_BOOKMARK_MANAGER, "Clear all entries"),
    HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK(Category.HISTORY_BOOKMARK_MANAGER, "Edit bookmark"),
    /**
     * Index actions also sit in GENERAL, so "Index" in the description tells them apart there; the
     * main-menu index actions have their own category.
     */
    INDEX_COPY(Category.GENERAL, "Index copy"),
    INDEX_DROP(Category.GENERAL, "Index drop"),
    INDEX_EDIT(Category.GENERAL, "Index edit"),
    INDEX_PASTE(Category.GENERAL, "Index paste"),
    INDEX_REFRESH(Category.GENERAL, "Index refresh"),
    INDEX_VIEW_DETAILS(Category.GENERAL, "Index view details"),
    INTELLISHELL_CLEAR_RESULT_VIEW(Category.INTELLISHELL, "Clear result view"),
    INTELLISHELL_CLOSE_SCRIPT(Category.INTELLISHELL, "Close script"),
    INTELLISHELL_NEW_SCRIPT(Category.INTELLISHELL, "New script"),
    INTELLISHELL_RUN_SCRIPT(Category.INTELLISHELL, "Run script"),
    INTELLISHELL_RUN_SELECTION(Category.INTELLISHELL, "Run selection"),
    INTELLISHELL_RUN_SELECTION_OR_SCRIPT(Category.INTELLISHELL, "Run selection or script"),
    INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR(Category.INTELLISHELL, "Run selection or statement at cursor"),
    INTELLISHELL_RUN_STATEMENT_AT_CURSOR(Category.INTELLISHELL, "Run statement at cursor"),
    INTELLISHELL_SHOW_SHELL_OUTPUT_TAB(Category.INTELLISHELL, "Show shell output tab"),
    INTELLISHELL_SWITCH_TERMINAL_SCRIPT(Category.INTELLISHELL, "Switch terminal script"),
    INTELLISHELL_TOGGLE_QUERY_ASSIST(Category.INTELLISHELL, "Toggle query assist"),
    MAIN_MENU_COLLECTION_CLEAR(Category.MAIN_MENU_COLLECTION, "Clear"),
    MAIN_MENU_COLLECTION_COPY(Category.MAIN_MENU_COLLECTION, "Copy"),
    MAIN_MENU_COLLECTION_DROP(Category.MAIN_MENU_COLLECTION, "Drop"),
    MAIN_MENU_COLLECTION_INSERT_DOCUMENT(Category.MAIN_MENU_COLLECTION, "Insert document"),
    MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR(Category.MAIN_MENU_COLLECTION, "Open aggregation editor"),
    MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB(Category.MAIN_MENU_COLLECTION, "Open collection tab"),
    MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE(Category.MAIN_MENU_COLLECTION, "Open map reduce"),
    MAIN_MENU_COLLECTION_REMOVE_DIALOG(Category.MAIN_MENU_COLLECTION, "Remove dialog"),
    MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER(Category.MAIN_MENU_COLLECTION, "Toggle AI helper"),
    MAIN_MENU_COLLECTION_TOGGLE_VQB(Category.MAIN_MENU_COLLECTION, "Toggle visual query builder"),
    MAIN_MENU_COLLECTION_UPDATE_DIALOG(Category.MAIN_MENU_COLLECTION, "Update dialog"),
    MAIN_MENU_DATABASE_COPY_DATABASES(Category.MAIN_MENU_DATABASE, "Copy databases"),
    MAIN_MENU_DATABASE_DROP(Category.MAIN_MENU_DATABASE, "Drop"),
    MAIN_MENU_DATABASE_PASTE_COLLECTIONS(Category.MAIN_MENU_DATABASE, "Paste collections"),
    MAIN_MENU_DATABASE_PASTE_DATABASES(Category.MAIN_MENU_DATABASE, "Paste databases"),
    MAIN_MENU_DOCUMENT_ADD_FIELD(Category.MAIN_MENU_DOCUMENT, "Add field"),
    MAIN_MENU_DOCUMENT_EDIT_DOCUMENT(Category.MAIN_MENU_DOCUMENT, "Edit document"),
    MAIN_MENU_DOCUMENT_EDIT_VALUE(Category.MAIN_MENU_DOCUMENT, "Edit value"),
    MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT(Category.MAIN_MENU_DOCUMENT, "Remove document"),
    MAIN_MENU_DOCUMENT_REMOVE_FIELD(Category.MAIN_MENU_DOCUMENT, "Remove field"),
    MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS(Category.MAIN_MENU_DOCUMENT, "Remove multiple documents"),
    MAIN_MENU_DOCUMENT_RENAME_FIELD(Category.MAIN_MENU_DOCUMENT, "Rename field"),
    MAIN_MENU_DOCUMENT_VIEW_DOCUMENT(Category.MAIN_MENU_DOCUMENT, "View document"),
    MAIN_MENU_EDIT_COPY_DOCUMENT(Category.MAIN_MENU_EDIT, "Copy document"),
    MAIN_MENU_EDIT_COPY_FIELD(Category.MAIN_MENU_EDIT, "Copy field"),
    MAIN_MENU_EDIT_COPY_PATH(Category.MAIN_MENU_EDIT, "Copy path"),
    MAIN_MENU_EDIT_COPY_VALUE(Category.MAIN_MENU_EDIT, "Copy value"),
    MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT(Category.MAIN_MENU_EDIT, "Copy value as text"),
    MAIN_MENU_EDIT_PASTE_DOCUMENTS(Category.MAIN_MENU_EDIT, "Paste documents"),
    MAIN_MENU_EDIT_PREFERENCES(Category.MAIN_MENU_EDIT, "Preferences"),
    MAIN_MENU_FILE_CONNECT(Category.MAIN_MENU_FILE, "Connect"),
    MAIN_MENU_FILE_EXIT(Category.MAIN_MENU_FILE, "Exit"),
    MAIN_MENU_FILE_OPEN_FILE(Category.MAIN_MENU_FILE, "Open file"),
    MAIN_MENU_FILE_OPEN_INTELLISHELL(Category.MAIN_MENU_FILE, "Open IntelliShell"),
    MAIN_MENU_FILE_OPEN_SQL(Category.MAIN_MENU_FILE, "Open SQL"),
    MAIN_MENU_FILE_OPEN_TASKS(Category.MAIN_MENU_FILE, "Open tasks"),
    MAIN_MENU_FILE_OPEN_VALUESEARCH(Category.MAIN_MENU_FILE, "Open valuesearch"),
    /**
     * Saving has a sub-category of its own; "File" and "File as" read as items under it.
     */
    MAIN_MENU_FILE_SAVE_FILE(Category.MAIN_MENU_FILE_SAVE, "File"),
    MAIN_MENU_FILE_SAVE_FILE_AS(Category.MAIN_MENU_FILE_SAVE, "File as"),
    MAIN_MENU_GRIDFS_ADD_FILE(Category.MAIN_MENU_GRIDFS, "Add file"),
    MAIN_MENU_GRIDFS_COPY(Category.MAIN_MENU_GRIDFS, "Copy"),
    MAIN_MENU_GRIDFS_DROP(Category.MAIN_MENU_GRIDFS, "Drop"),
    MAIN_MENU_GRIDFS_EDIT_META_DATA(Category.MAIN_MENU_GRIDFS, "Edit meta data"),
    MAIN_MENU_GRIDFS_REMOVE_FILE(Category.MAIN_MENU_GRIDFS, "Remove file"),
    MAIN_MENU_GRIDFS_RENAME_FILE(Category.MAIN_MENU_GRIDFS, "Rename file"),
    MAIN_MENU_GRIDFS_SAVE_FILE(Category.MAIN_MENU_GRIDFS, "Save file"),
    MAIN_MENU_GRIDFS_VIEW_FILE(Category.MAIN_MENU_GRIDFS, "View file"),
    MAIN_MENU_INDEX_COPY(Category.MAIN_MENU_INDEX, "Copy"),
    MAIN_MENU_INDEX_DROP(Category.MAIN_MENU_INDEX, "Drop"),
    MAIN_MENU_INDEX_EDIT(Category.MAIN_MENU_INDEX, "Edit"),
    /**
     * These sit in MAIN_MENU itself rather than a query sub-category, so the description carries
     * "Query".
     */
    MAIN_MENU_QUERY_LOAD_QUERY(Category.MAIN_MENU, "Query load query"),
    MAIN_MENU_QUERY_SAVE_QUERY(Category.MAIN_MENU, "Query save query"),
    MAIN_MENU_QUERY_SAVE_QUERY_AS(Category.MAIN_MENU, "Query save query as"),
    MAIN_MENU_TASK_LOAD_TASK(Category.MAIN_MENU_TASK, "Load task"),
    MAIN_MENU_TASK_SAVE_TASK(Category.MAIN_MENU_TASK, "Save task"),
    MAIN_MENU_TASK_SAVE_TASK_AS(Category.MAIN_MENU_TASK, "Save task as"),
    MAIN_MENU_VIEW_CLOSE_TAB(Category.MAIN_MENU_VIEW, "Close tab"),
    MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT(Category.MAIN_MENU_VIEW, "Close tab no prompt"),
    MAIN_MENU_VIEW_ENABLE_JSON_VIEW(Category.MAIN_MENU_VIEW, "Enable json view"),
    MAIN_MENU_VIEW_ENABLE_TABLE_VIEW(Category.MAIN_MENU_VIEW, "Enable table view"),
    MAIN_MENU_VIEW_ENABLE_TREE_VIEW(Category.MAIN_MENU_VIEW, "Enable tree view"),
    MAIN_MENU_VIEW_NEXT_TAB(Category.MAIN_MENU_VIEW, "Next tab"),
    MAIN_MENU_VIEW_PREVIOUS_TAB(Category.MAIN_MENU_VIEW, "Previous tab"),
    MAIN_MENU_VIEW_REFRESH_DOCUMENT(Category.MAIN_MENU_VIEW, "Refresh document"),
    MAIN_MENU_VIEW_REFRESH_VIEW(Category.MAIN_MENU_VIEW, "Refresh view"),
    MAIN_MENU_VIEW_STEP_INTO_CELL(Category.MAIN_MENU_VIEW, "Step into cell"),
    MAIN_MENU_VIEW_STEP_INTO_COLUMN(Category.MAIN_MENU_VIEW, "Step into column"),
    MAIN_MENU_VIEW_STEP_OUT(Category.MAIN_MENU_VIEW, "Step out"),
    MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR(Category.MAIN_MENU_VIEW, "Toggle global toolbar"),
    MIGRATION_TO_SQL_ADD_CHILD(Category.MIGRATION_TO_SQL, "Add child"),
    MIGRATION_TO_SQL_ADD_SIBLING(Category.MIGRATION_TO_SQL, "Add sibling"),
    MIGRATION_TO_SQL_EDIT_MAPPING(Category.MIGRATION_TO_SQL, "Edit mapping"),
    MIGRATION_TO_SQL_MOVE_DOWN(Category.MIGRATION_TO_SQL, "Move down"),
    MIGRATION_TO_SQL_MOVE_UP(Category.MIGRATION_TO_SQL, "Move up"),
    MIGRATION_TO_SQL_NEW_MAPPING(Category.MIGRATION_TO_SQL, "New mapping"),
    MIGRATION_TO_SQL_TOGGLE_MAPPING(Category.MIGRATION_TO_SQL, "Toggle mapping"),
    /**
     * The description is only the slot digit; the QUICK_CONNECT category gives it its meaning.
     */
    QUICK_CONNECT_1(Category.QUICK_CONNECT, "1"),
    QUICK_CONNECT_2(Category.QUICK_CONNECT, "2"),
    QUICK_CONNECT_3(Category.QUICK_CONNECT, "3"),
    QUICK_CONNECT_4(Category.QUICK_CONNECT, "4"),
    QUICK_CONNECT_5(Category.QUICK_CONNECT, "5"),
    QUICK_CONNECT_6(Category.QUICK_CONNECT, "6"),
    QUICK_CONNECT_7(Category.QUICK_CONNECT, "7"),
    QUICK_CONNECT_8(Category.QUICK_CONNECT, "8"),
    QUICK_CONNECT_9(Category.QUICK_CONNECT, "9"),
    RESULT_VIEWS_FOLLOW_REFERENCE(Category.RESULT_VIEWS, "Follow reference"),
    RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN(Category.RESULT_VIEWS, "Navigate to first column"),
    RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW(Category.RESULT_VIEWS, "Navigate to first row"),
    RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN(Category.RESULT_VIEWS, "Navigate to last column"),
    RESULT_VIEWS_NAVIGATE_TO_LAST_ROW(Category.RESULT_VIEWS, "Navigate to last row"),
    RESULT_VIEWS_TOGGLE_COLUMN(Category.RESULT_VIEWS, "Toggle column"),
    RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS(Category.RESULT_VIEWS, "Toggle embedded fields"),
    SESSION_RESTORE_CANCEL(Category.SESSION_RESTORE, "Cancel"),
    SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR(Category.SQL, "Explain selected or statement at cursor"),
    SQL_NEW_SCRIPT(Category.SQL, "New script"),
    SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR(Category.SQL, "Run selected or statement at cursor"),
    STORED_FUNCTIONS_RELOAD(Category.STORED_FUNCTIONS, "Reload"),
    STORED_FUNCTIONS_SAVE(Category.STORED_FUNCTIONS, "Save"),
    TASKS_CLONE_TASK(Category.TASKS, "Clone task"),
    TASKS_CREATE_FOLDER(Category.TASKS, "Create folder"),
    TASKS_CREATE_TASK(Category.TASKS, "Create task"),
    TASKS_EDIT_TASK(Category.TASKS, "Edit task"),
    TASKS_RENAME_TASK(Category.TASKS, "Rename task"),
    TASKS_RUN_TASK(Category.TASKS, "Run task"),
    TASKS_SCHEDULE_TASK(Category.TASKS, "Schedule task"),
    TASKS_UNSCHEDULE_TASK(Category.TASKS, "Unschedule task");

    /**
     * One map for the whole application. It is created once, and the user's bindings are loaded
     * into it at most once.
     */
    private static final ShortcutMap SHORTCUTS = new ShortcutMap();
    /**
     * Volatile so the check outside the lock sees a true written by another thread.
     */
    private static volatile boolean userBindingsLoaded;

    /**
     * The bindings in force: the defaults with the user's own shortcuts (Preferences > Shortcuts)
     * over them, read from the settings on first use.
     */
    public static ShortcutMap getShortcutMap() {
        // The flag is checked again inside the lock, so only one thread starts loading the user's
        // bindings.
        if (!userBindingsLoaded) {
            synchronized (SHORTCUTS) {
                if (!userBindingsLoaded) {
                    // Set before loading, so a load that throws is not tried again. The map keeps
                    // what it holds after the failed load, and the failure is only logged.
                    userBindingsLoaded = true;
                    try {
                        SHORTCUTS.loadBindings(t3.utils.store.AppSettings.getInstance().getShortcuts());
                    } catch (RuntimeException e) {
                        org.pmw.tinylog.Logger.warn(e, "Could not read the user's shortcuts");
                    }
                }
            }
        }
        return SHORTCUTS;
    }

    private final Category category;
    private final String description;

    ActionId(Category category, String description) {
        this.category = category;
        this.description = description;
    }

    /** The actions in the category or any of its sub-categories. */
    public static List<ActionId> actionsInCategory(Category category) {
        // The category or any category below it matches; the result keeps the declaration order.
        return Arrays.stream(values()).filter(a -> a.category.equalsOrIsChildOf(category)).collect(Collectors.toList());
    }

    /** Matches any of the action's key combinations. */
    @Override
    public boolean matches(int keyCode, int stateMask) {
        // Every combination counts, not just the primary one; an action with no combinations
        // matches no key.
        return getKeyCombinations().stream().anyMatch(k -> k.matches(keyCode, stateMask));
    }

    public Category getCategory() {
        return category;
    }

    public String getDescription() {
        return description;
    }

    public List<KeyCombination> getKeyCombinations() {
        // Read from the shared map on every call, so the result always reflects the map as it is
        // now.
        return getShortcutMap().getCombos(this);
    }

    /** The first (primary) key combination of the action. */
    public KeyCombination getFirstKeyCombination() {
        return getShortcutMap().getPrimaryCombo(this);
    }

    /** The first combination as an SWT accelerator, or 0 when there is none. */
    public int getFirstAccelerator() {
        return getShortcutMap().getPrimaryCombo(this).getAccelerator();
    }

    /** The first combination as text (e.g. "Ctrl+S"), or "" when there is none. */
    public String formatFirstKeyCombination() {
        KeyCombination combo = getShortcutMap().getPrimaryCombo(this);
        return combo.hasKeyCode() ? combo.format() : "";
    }

    /** All combinations as text, separated by commas. */
    public String formatKeyCombinations() {
        // An action with no combinations gives "".
        return getKeyCombinations().stream().map(KeyCombination::format).collect(Collectors.joining(", "));
    }
}
