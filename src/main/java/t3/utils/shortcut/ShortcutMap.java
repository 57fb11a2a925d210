/*
 * Holds the keyboard shortcuts for each ActionId, as one or more KeyCombination values per action.
 * A static table of platform-dependent defaults is built once and shared by every instance. Each
 * instance stores only per-action overrides, and lookups fall back to that table. Overrides move
 * in and out as a map from action name to a list of integer accelerators: loadBindings replaces
 * every override from such a map, and toSerializableMap produces one, so a loaded and re-exported
 * map round-trips. The add, remove, clear and reset calls edit one action's override, each
 * starting from the combos the action currently resolves to.
 */
package t3.utils.shortcut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.pmw.tinylog.Logger;

import app.utils.OperatingSystem;

public class ShortcutMap {

	/**
	 * Default combos per action, shared by all instances and written only in the static block
	 * below. Platform checks run once, at class initialisation. The same combo may be the default
	 * of several actions, as with MOD1+C or DEL. Nothing here checks for such overlaps, and an
	 * action with no entry resolves to an empty list.
	 */
	private static final Map<ActionId, List<KeyCombination>> defaultBindings = new HashMap<>();

	static {
		// menu - file
		defaultBindings.put(ActionId.MAIN_MENU_QUERY_LOAD_QUERY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'O')));
		// SWT.MOD1 is the platform's primary modifier: Command on macOS, Ctrl elsewhere. So this
		// entry means Cmd+S on macOS and Ctrl+S on the other platforms.
		defaultBindings.put(ActionId.MAIN_MENU_QUERY_SAVE_QUERY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'S')));
		// An explicit empty list leaves the action with no default shortcut. getCombos returns the
		// same empty result as it does for an action with no entry at all.
		defaultBindings.put(ActionId.MAIN_MENU_QUERY_SAVE_QUERY_AS, Collections.emptyList());
		defaultBindings.put(ActionId.MAIN_MENU_TASK_LOAD_TASK, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, 'O')));
		defaultBindings.put(ActionId.MAIN_MENU_TASK_SAVE_TASK, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, 'S')));
		defaultBindings.put(ActionId.MAIN_MENU_TASK_SAVE_TASK_AS, Collections.emptyList());
		defaultBindings.put(ActionId.MAIN_MENU_FILE_CONNECT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'N')));
		defaultBindings.put(ActionId.MAIN_MENU_FILE_OPEN_INTELLISHELL, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'L')));
		defaultBindings.put(ActionId.MAIN_MENU_FILE_OPEN_SQL, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'L')));
		defaultBindings.put(ActionId.MAIN_MENU_FILE_OPEN_TASKS, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'T')));
		defaultBindings.put(ActionId.MAIN_MENU_FILE_OPEN_FILE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'O')));
		defaultBindings.put(ActionId.MAIN_MENU_FILE_SAVE_FILE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'S')));
		defaultBindings.put(ActionId.MAIN_MENU_FILE_SAVE_FILE_AS, Collections.emptyList());
		// Exit differs per platform: Alt+X on Windows, MOD1+Q on every other platform. MOD1+Q is
		// Cmd+Q on macOS and Ctrl+Q on Linux.
		if (OperatingSystem.isWindows()) {
			defaultBindings.put(ActionId.MAIN_MENU_FILE_EXIT, List.of(KeyCombination.ofStateAndKey(SWT.ALT, 'X')));
		} else {
			defaultBindings.put(ActionId.MAIN_MENU_FILE_EXIT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'Q')));
		}

		// menu - edit
		defaultBindings.put(ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));
		// Several copy variants share the C key and differ only in modifiers. Plain MOD1+C goes to
		// copying the value as text, and adding Alt, Shift or both selects the other copy actions.
		defaultBindings.put(ActionId.MAIN_MENU_EDIT_COPY_VALUE, List.of(KeyCombination.ofStateAndKey(SWT.ALT | SWT.SHIFT, 'C')));
		defaultBindings.put(ActionId.MAIN_MENU_EDIT_COPY_FIELD, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, 'C')));
		defaultBindings.put(ActionId.MAIN_MENU_EDIT_COPY_PATH, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT | SWT.ALT, 'C')));
		defaultBindings.put(ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'C')));
		defaultBindings.put(ActionId.MAIN_MENU_EDIT_PASTE_DOCUMENTS, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'V')));
		// SWT.CTRL is the Control key on every platform, unlike MOD1. On macOS this binding is
		// Control+P, not Cmd+P.
		defaultBindings.put(ActionId.MAIN_MENU_EDIT_PREFERENCES, List.of(KeyCombination.ofStateAndKey(SWT.CTRL, 'P')));

		// menu - database
		defaultBindings.put(ActionId.MAIN_MENU_DATABASE_COPY_DATABASES, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));
		// Both database paste actions default to the same MOD1+V. The map keeps both entries side
		// by side, and no conflict is detected at this point.
		defaultBindings.put(ActionId.MAIN_MENU_DATABASE_PASTE_DATABASES, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'V')));
		defaultBindings.put(ActionId.MAIN_MENU_DATABASE_PASTE_COLLECTIONS, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'V')));
		// ofKey builds a combination without modifiers, so pressing DEL alone matches.
		defaultBindings.put(ActionId.MAIN_MENU_DATABASE_DROP, List.of(KeyCombination.ofKey(SWT.DEL)));

		// menu - collection
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_OPEN_COLLECTION_TAB, List.of(KeyCombination.ofKey(SWT.F10)));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_OPEN_AGGREGATION_EDITOR, List.of(KeyCombination.ofKey(SWT.F4)));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_OPEN_MAP_REDUCE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'M')));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_INSERT_DOCUMENT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'D')));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_UPDATE_DIALOG, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'U')));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_REMOVE_DIALOG, List.of(KeyCombination.ofKey(SWT.F8)));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_TOGGLE_VQB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'B')));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_TOGGLE_AI_HELPER, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'B')));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_COPY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_CLEAR, List.of(KeyCombination.ofStateAndKey(SWT.CTRL, SWT.DEL)));
		defaultBindings.put(ActionId.MAIN_MENU_COLLECTION_DROP, List.of(KeyCombination.ofKey(SWT.DEL)));

		// menu - index
		defaultBindings.put(ActionId.MAIN_MENU_INDEX_COPY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));
		defaultBindings.put(ActionId.MAIN_MENU_INDEX_DROP, List.of(KeyCombination.ofKey(SWT.DEL)));
		defaultBindings.put(ActionId.MAIN_MENU_INDEX_EDIT, List.of(KeyCombination.ofKey(SWT.CR)));

		// menu - document
		defaultBindings.put(ActionId.MAIN_MENU_DOCUMENT_EDIT_VALUE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'E')));
		defaultBindings.put(ActionId.MAIN_MENU_DOCUMENT_REMOVE_FIELD, List.of(KeyCombination.ofKey(SWT.DEL)));
		defaultBindings.put(ActionId.MAIN_MENU_DOCUMENT_RENAME_FIELD, List.of(KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.F2)));
		defaultBindings.put(ActionId.MAIN_MENU_DOCUMENT_ADD_FIELD, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'K')));
		defaultBindings.put(ActionId.MAIN_MENU_DOCUMENT_VIEW_DOCUMENT, List.of(KeyCombination.ofKey(SWT.F3)));
		defaultBindings.put(ActionId.MAIN_MENU_DOCUMENT_EDIT_DOCUMENT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'J')));
		defaultBindings.put(ActionId.MAIN_MENU_DOCUMENT_REMOVE_DOCUMENT, List.of(KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.DEL)));
		defaultBindings.put(ActionId.MAIN_MENU_DOCUMENT_REMOVE_MULTIPLE_DOCUMENTS, List.of(KeyCombination.ofKey(SWT.DEL)));

		// menu - GridFS
		defaultBindings.put(ActionId.MAIN_MENU_GRIDFS_VIEW_FILE, List.of(KeyCombination.ofKey(SWT.F3)));
		defaultBindings.put(ActionId.MAIN_MENU_GRIDFS_RENAME_FILE, List.of(KeyCombination.ofKey(SWT.F2)));
		defaultBindings.put(ActionId.MAIN_MENU_GRIDFS_EDIT_META_DATA, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'E')));
		defaultBindings.put(ActionId.MAIN_MENU_GRIDFS_SAVE_FILE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'S')));
		defaultBindings.put(ActionId.MAIN_MENU_GRIDFS_REMOVE_FILE, List.of(KeyCombination.ofKey(SWT.DEL)));
		defaultBindings.put(ActionId.MAIN_MENU_GRIDFS_ADD_FILE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'O')));
		defaultBindings.put(ActionId.MAIN_MENU_GRIDFS_COPY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));
		defaultBindings.put(ActionId.MAIN_MENU_GRIDFS_DROP, List.of(KeyCombination.ofKey(SWT.DEL)));

		// menu - View
		defaultBindings.put(ActionId.MAIN_MENU_VIEW_REFRESH_VIEW, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'R')));
		defaultBindings.put(ActionId.MAIN_MENU_VIEW_REFRESH_DOCUMENT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'R')));
		// Listing both CR and KEYPAD_CR lets either the main Enter key or the keypad Enter trigger
		// the action. The first entry is the one reported by getPrimaryKeyCode.
		defaultBindings.put(ActionId.MAIN_MENU_VIEW_STEP_INTO_COLUMN, List.of(KeyCombination.ofKey(SWT.CR), KeyCombination.ofKey(SWT.KEYPAD_CR)));
		defaultBindings.put(ActionId.MAIN_MENU_VIEW_STEP_INTO_CELL, List.of(KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.CR), KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.KEYPAD_CR)));
		defaultBindings.put(ActionId.MAIN_MENU_VIEW_STEP_OUT, List.of(KeyCombination.ofKey(SWT.BS)));
		defaultBindings.put(ActionId.MAIN_MENU_VIEW_ENABLE_TREE_VIEW, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, '1')));
		defaultBindings.put(ActionId.MAIN_MENU_VIEW_ENABLE_TABLE_VIEW, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, '2')));
		defaultBindings.put(ActionId.MAIN_MENU_VIEW_ENABLE_JSON_VIEW, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, '3')));

		// Tab navigation has three variants, and only one runs. Windows uses MOD1+Tab and MOD1+F4,
		// Linux uses MOD1 with brackets and W, and everything else takes the last branch.
		if (OperatingSystem.isWindows()) {
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_NEXT_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.TAB)));
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_PREVIOUS_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, SWT.TAB)));
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_CLOSE_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.F4)));
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, SWT.F4)));
		} else if (OperatingSystem.isLinux()) {
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_NEXT_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, ']')));
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_PREVIOUS_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, '[')));
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_CLOSE_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'W')));
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'W')));
		} else { // MacOS
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_NEXT_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, SWT.ARROW_RIGHT)));
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_PREVIOUS_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, SWT.ARROW_LEFT)));
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_CLOSE_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'W')));
			defaultBindings.put(ActionId.MAIN_MENU_VIEW_CLOSE_TAB_NO_PROMPT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'W')));
		}

		defaultBindings.put(ActionId.MAIN_MENU_VIEW_TOGGLE_GLOBAL_TOOLBAR, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, 'B')));

		// general
		defaultBindings.put(ActionId.GENERAL_SELECT_ALL, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'A')));
		defaultBindings.put(ActionId.GENERAL_REMOVE_ITEM, List.of(KeyCombination.ofKey(SWT.DEL)));
		defaultBindings.put(ActionId.GENERAL_EDIT_ITEM, List.of(KeyCombination.ofKey(SWT.CR)));
		defaultBindings.put(ActionId.GENERAL_UNDO, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'Z')));
		// Redo has two defaults. MOD1+Shift+Z comes first, so it is the primary combo, and MOD1+Y
		// is the alternative.
		defaultBindings.put(ActionId.GENERAL_REDO, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'Z'), KeyCombination.ofStateAndKey(SWT.MOD1, 'Y')));
		defaultBindings.put(ActionId.GENERAL_EXPAND, List.of(KeyCombination.ofKey(SWT.ARROW_RIGHT)));
		defaultBindings.put(ActionId.GENERAL_EXPAND_RECURSIVELY, List.of(KeyCombination.ofStateAndKey(SWT.ALT, SWT.ARROW_RIGHT)));
		defaultBindings.put(ActionId.GENERAL_EXPAND_ALL, List.of(KeyCombination.ofStateAndKey(SWT.ALT | SWT.SHIFT, SWT.ARROW_RIGHT)));
		defaultBindings.put(ActionId.GENERAL_COLLAPSE, List.of(KeyCombination.ofKey(SWT.ARROW_LEFT)));
		defaultBindings.put(ActionId.GENERAL_COLLAPSE_RECURSIVELY, List.of(KeyCombination.ofStateAndKey(SWT.ALT, SWT.ARROW_LEFT)));
		defaultBindings.put(ActionId.GENERAL_COLLAPSE_ALL, List.of(KeyCombination.ofStateAndKey(SWT.ALT | SWT.SHIFT, SWT.ARROW_LEFT)));

		// Quick connect
		defaultBindings.put(ActionId.QUICK_CONNECT_1, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, '1')));
		// SWT.MOD3 is Alt on Windows and Linux and Option on macOS. The quick-connect slots are
		// therefore Alt/Option plus a digit from 1 to 9.
		defaultBindings.put(ActionId.QUICK_CONNECT_2, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, '2')));
		defaultBindings.put(ActionId.QUICK_CONNECT_3, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, '3')));
		defaultBindings.put(ActionId.QUICK_CONNECT_4, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, '4')));
		defaultBindings.put(ActionId.QUICK_CONNECT_5, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, '5')));
		defaultBindings.put(ActionId.QUICK_CONNECT_6, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, '6')));
		defaultBindings.put(ActionId.QUICK_CONNECT_7, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, '7')));
		defaultBindings.put(ActionId.QUICK_CONNECT_8, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, '8')));
		defaultBindings.put(ActionId.QUICK_CONNECT_9, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, '9')));

		// Connection tree
		defaultBindings.put(ActionId.CONNECTION_TREE_REFRESH_ALL, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'R')));
		defaultBindings.put(ActionId.CONNECTION_TREE_REFRESH_SELECTED_ITEM, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'R')));
		defaultBindings.put(ActionId.CONNECTION_TREE_COPY_NAME, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.ALT, 'C')));
		defaultBindings.put(ActionId.CONNECTION_TREE_DISCONNECT, List.of(KeyCombination.ofStateAndKey(SWT.CTRL | SWT.ALT, 'D')));

		// Code editors
		defaultBindings.put(ActionId.CODE_EDITORS_OPEN_AUTO_COMPLETION, List.of(KeyCombination.ofStateAndKey(SWT.CTRL, SWT.SPACE)));
		defaultBindings.put(ActionId.CODE_EDITORS_SHOW_HELP, List.of(KeyCombination.ofKey(SWT.F1)));
		defaultBindings.put(ActionId.CODE_EDITORS_CUT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'X')));
		defaultBindings.put(ActionId.CODE_EDITORS_COPY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));
		defaultBindings.put(ActionId.CODE_EDITORS_PASTE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'V')));
		defaultBindings.put(ActionId.CODE_EDITORS_DUPLICATE_LINE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'D')));
		// MOD3 with Backspace deletes the line. That is Alt+Backspace on Windows and Linux and
		// Option+Backspace on macOS.
		defaultBindings.put(ActionId.CODE_EDITORS_DELETE_LINE, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, SWT.BS)));
		defaultBindings.put(ActionId.CODE_EDITORS_FORMAT_SCRIPT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.MOD3, 'L')));
		defaultBindings.put(ActionId.CODE_EDITORS_INDENT_CODE, List.of(KeyCombination.ofKey(SWT.TAB)));
		defaultBindings.put(ActionId.CODE_EDITORS_DEDENT_CODE, List.of(KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.TAB)));
		// Comment toggling has two defaults: MOD1 with '/', and MOD1+Shift+7.
		defaultBindings.put(ActionId.CODE_EDITORS_COMMENT_CODE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, (int) '/'), KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, '7')));
		defaultBindings.put(ActionId.CODE_EDITORS_COLLAPSE_ALL, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, (int) '-')));
		defaultBindings.put(ActionId.CODE_EDITORS_EXPAND_ALL, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, (int) '+'), KeyCombination.ofStateAndKey(SWT.MOD1, (int) '=')));

		// Result views
		defaultBindings.put(ActionId.RESULT_VIEWS_FOLLOW_REFERENCE, List.of(KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.F7)));
		defaultBindings.put(ActionId.RESULT_VIEWS_TOGGLE_EMBEDDED_FIELDS, List.of(KeyCombination.ofStateAndKey(SWT.CTRL, SWT.CR), KeyCombination.ofStateAndKey(SWT.CTRL, SWT.KEYPAD_CR)));
		defaultBindings.put(ActionId.RESULT_VIEWS_TOGGLE_COLUMN, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'T')));
		defaultBindings.put(ActionId.RESULT_VIEWS_NAVIGATE_TO_FIRST_ROW, List.of(KeyCombination.ofKey(SWT.HOME)));
		defaultBindings.put(ActionId.RESULT_VIEWS_NAVIGATE_TO_LAST_ROW, List.of(KeyCombination.ofKey(SWT.END)));
		defaultBindings.put(ActionId.RESULT_VIEWS_NAVIGATE_TO_FIRST_COLUMN, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.HOME)));
		defaultBindings.put(ActionId.RESULT_VIEWS_NAVIGATE_TO_LAST_COLUMN, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.END)));

		// Find Replace
		defaultBindings.put(ActionId.FIND_REPLACE_OPEN_FIND, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'F')));
		defaultBindings.put(ActionId.FIND_REPLACE_OPEN_REPLACE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'F')));
		// Find next/previous uses MOD1+G and MOD1+Shift+G only when isMac is true; every other
		// platform gets F3 and Shift+F3. This check asks isMac directly, while the tab block above
		// reaches its macOS branch by excluding Windows and Linux. A system that is none of the
		// three therefore gets the F3 keys here.
		if (OperatingSystem.isMac()) {
			defaultBindings.put(ActionId.FIND_REPLACE_FIND_NEXT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'G')));
			defaultBindings.put(ActionId.FIND_REPLACE_FIND_PREVIOUS, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'G')));
		} else {
			defaultBindings.put(ActionId.FIND_REPLACE_FIND_NEXT, List.of(KeyCombination.ofKey(SWT.F3)));
			defaultBindings.put(ActionId.FIND_REPLACE_FIND_PREVIOUS, List.of(KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.F3)));
		}

		// History Bookmarks manager
		defaultBindings.put(ActionId.HISTORY_BOOKMARK_MANAGER_EDIT_BOOKMARK, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'E')));
		defaultBindings.put(ActionId.HISTORY_BOOKMARK_MANAGER_CLEAR_ALL_ENTRIES, List.of(KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.DEL)));

		// IntelliShell
		defaultBindings.put(ActionId.INTELLISHELL_TOGGLE_QUERY_ASSIST, List.of(KeyCombination.ofStateAndKey(SWT.MOD3, 'Q')));
		defaultBindings.put(ActionId.INTELLISHELL_NEW_SCRIPT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'T')));
		defaultBindings.put(ActionId.INTELLISHELL_CLOSE_SCRIPT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'W')));
		defaultBindings.put(ActionId.INTELLISHELL_SWITCH_TERMINAL_SCRIPT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'E')));
		defaultBindings.put(ActionId.INTELLISHELL_SHOW_SHELL_OUTPUT_TAB, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'E')));
		defaultBindings.put(ActionId.INTELLISHELL_RUN_SCRIPT, List.of(KeyCombination.ofKey(SWT.F5)));
		defaultBindings.put(ActionId.INTELLISHELL_RUN_STATEMENT_AT_CURSOR, List.of(KeyCombination.ofKey(SWT.F6)));
		defaultBindings.put(ActionId.INTELLISHELL_RUN_SELECTION, List.of(KeyCombination.ofKey(SWT.F9)));
		// Both Enter keys are bound with MOD1, mirroring the CR/KEYPAD_CR pairs used elsewhere in
		// this table.
		defaultBindings.put(ActionId.INTELLISHELL_RUN_SELECTION_OR_STATEMENT_AT_CURSOR, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.CR), KeyCombination.ofStateAndKey(SWT.MOD1, SWT.KEYPAD_CR)));
		defaultBindings.put(ActionId.INTELLISHELL_RUN_SELECTION_OR_SCRIPT, List.of(KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.CR), KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.KEYPAD_CR)));
		defaultBindings.put(ActionId.INTELLISHELL_CLEAR_RESULT_VIEW, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'K')));

		// SQL
		defaultBindings.put(ActionId.SQL_RUN_SELECTED_OR_STATEMENT_AT_CURSOR, List.of(KeyCombination.ofKey(SWT.F5), KeyCombination.ofStateAndKey(SWT.MOD1, SWT.CR), KeyCombination.ofStateAndKey(SWT.MOD1, SWT.KEYPAD_CR)));
		// F8 here reuses the key that other sections bind to other actions, such as removing
		// documents or moving an aggregation stage down.
		defaultBindings.put(ActionId.SQL_EXPLAIN_SELECTED_OR_STATEMENT_AT_CURSOR, List.of(KeyCombination.ofKey(SWT.F8)));
		defaultBindings.put(ActionId.SQL_NEW_SCRIPT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'T')));

		// Collection
		defaultBindings.put(ActionId.COLLECTION_RUN_QUERY, List.of(KeyCombination.ofKey(SWT.F5)));
		defaultBindings.put(ActionId.COLLECTION_COPY_WHOLE_QUERY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'C')));
		defaultBindings.put(ActionId.COLLECTION_PASTE_WHOLE_QUERY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'V')));

		// Aggregation
		defaultBindings.put(ActionId.AGGREGATION_RUN_PIPELINE, List.of(KeyCombination.ofKey(SWT.F5)));
		defaultBindings.put(ActionId.AGGREGATION_SHOW_INPUT_TO_STAGE, List.of(KeyCombination.ofKey(SWT.F6)));
		defaultBindings.put(ActionId.AGGREGATION_SHOW_INPUT_TO_STAGE_IN_EDITOR, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, SWT.CR), KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, SWT.KEYPAD_CR)));
		defaultBindings.put(ActionId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE, List.of(KeyCombination.ofKey(SWT.F7)));
		defaultBindings.put(ActionId.AGGREGATION_SHOW_OUTPUT_FROM_STAGE_IN_EDITOR, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.CR), KeyCombination.ofStateAndKey(SWT.MOD1, SWT.KEYPAD_CR)));
		defaultBindings.put(ActionId.AGGREGATION_ADD_NEW_STAGE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'N')));
		defaultBindings.put(ActionId.AGGREGATION_MOVE_STAGE_UP, List.of(KeyCombination.ofStateAndKey(SWT.SHIFT, SWT.F8)));
		defaultBindings.put(ActionId.AGGREGATION_MOVE_STAGE_DOWN, List.of(KeyCombination.ofKey(SWT.F8)));

		// Compare and sync
		defaultBindings.put(ActionId.COMPARE_AND_SYNC_COPY_TO_SOURCE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'U')));
		defaultBindings.put(ActionId.COMPARE_AND_SYNC_COPY_TO_TARGET, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'I')));

		// Tasks
		defaultBindings.put(ActionId.TASKS_RUN_TASK, List.of(KeyCombination.ofKey(SWT.F5)));
		defaultBindings.put(ActionId.TASKS_CREATE_TASK, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'N')));
		defaultBindings.put(ActionId.TASKS_CREATE_FOLDER, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'F')));
		defaultBindings.put(ActionId.TASKS_EDIT_TASK, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'E')));
		defaultBindings.put(ActionId.TASKS_RENAME_TASK, List.of(KeyCombination.ofKey(SWT.F2)));
		defaultBindings.put(ActionId.TASKS_CLONE_TASK, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));
		defaultBindings.put(ActionId.TASKS_SCHEDULE_TASK, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'S')));
		defaultBindings.put(ActionId.TASKS_UNSCHEDULE_TASK, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'U')));

		// Export unit
		defaultBindings.put(ActionId.EXPORT_ADD_CUSTOM_FIELD, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.MOD2, 'F')));
		defaultBindings.put(ActionId.EXPORT_MOVE_UP, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.ARROW_UP)));
		defaultBindings.put(ActionId.EXPORT_MOVE_DOWN, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.ARROW_DOWN)));
		defaultBindings.put(ActionId.EXPORT_TICK_FIELDS, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'T')));
		defaultBindings.put(ActionId.EXPORT_UNTICK_FIELDS, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'U')));
		defaultBindings.put(ActionId.EXPORT_CLONE_UNIT, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));

		// Data masking
		defaultBindings.put(ActionId.DATA_MASKING_EDIT_MASK, List.of(KeyCombination.ofKey(SWT.CR), KeyCombination.ofKey(SWT.KEYPAD_CR)));
		defaultBindings.put(ActionId.DATA_MASKING_ADD_CHILD, List.of(KeyCombination.ofStateAndKey(SWT.ALT, 'K')));
		defaultBindings.put(ActionId.DATA_MASKING_ADD_SIBLING, List.of(KeyCombination.ofStateAndKey(SWT.ALT, 'J')));
		defaultBindings.put(ActionId.DATA_MASKING_MOVE_UP, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.ARROW_UP)));
		defaultBindings.put(ActionId.DATA_MASKING_MOVE_DOWN, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.ARROW_DOWN)));

		// Migration to SQL
		defaultBindings.put(ActionId.MIGRATION_TO_SQL_NEW_MAPPING, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'T')));
		defaultBindings.put(ActionId.MIGRATION_TO_SQL_ADD_CHILD, List.of(KeyCombination.ofStateAndKey(SWT.ALT, 'K')));
		defaultBindings.put(ActionId.MIGRATION_TO_SQL_ADD_SIBLING, List.of(KeyCombination.ofStateAndKey(SWT.ALT, 'J')));
		defaultBindings.put(ActionId.MIGRATION_TO_SQL_EDIT_MAPPING, List.of(KeyCombination.ofKey(SWT.CR), KeyCombination.ofKey(SWT.KEYPAD_CR)));
		defaultBindings.put(ActionId.MIGRATION_TO_SQL_TOGGLE_MAPPING, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'I')));
		defaultBindings.put(ActionId.MIGRATION_TO_SQL_MOVE_UP, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.ARROW_UP)));
		defaultBindings.put(ActionId.MIGRATION_TO_SQL_MOVE_DOWN, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, SWT.ARROW_DOWN)));

		// Stored functions
		defaultBindings.put(ActionId.STORED_FUNCTIONS_SAVE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'S')));
		defaultBindings.put(ActionId.STORED_FUNCTIONS_RELOAD, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'R')));

		// Session restore
		defaultBindings.put(ActionId.SESSION_RESTORE_CANCEL, List.of(KeyCombination.ofKey(SWT.ESC)));

		// Bookmarks view
		defaultBindings.put(ActionId.BOOKMARK_NEW_QUERY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'N')));
		defaultBindings.put(ActionId.BOOKMARK_DELETE, List.of(KeyCombination.ofKey(SWT.DEL)));
		defaultBindings.put(ActionId.BOOKMARK_EDIT_QUERY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'E')));
		defaultBindings.put(ActionId.BOOKMARK_RENAME, List.of(KeyCombination.ofKey(SWT.F2)));
		defaultBindings.put(ActionId.BOOKMARK_DUPLICATE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));
		defaultBindings.put(ActionId.BOOKMARK_NEW_FOLDER, List.of(KeyCombination.ofStateAndKey(SWT.MOD1 | SWT.SHIFT, 'F')));
		defaultBindings.put(ActionId.BOOKMARK_OPEN_QUERY, List.of(KeyCombination.ofKey(SWT.CR)));

		// Indexes view
		defaultBindings.put(ActionId.INDEX_EDIT, List.of(KeyCombination.ofKey(SWT.CR)));
		defaultBindings.put(ActionId.INDEX_DROP, List.of(KeyCombination.ofKey(SWT.DEL)));
		defaultBindings.put(ActionId.INDEX_VIEW_DETAILS, List.of(KeyCombination.ofKey(SWT.F3)));
		defaultBindings.put(ActionId.INDEX_COPY, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'C')));
		defaultBindings.put(ActionId.INDEX_PASTE, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'V')));
		defaultBindings.put(ActionId.INDEX_REFRESH, List.of(KeyCombination.ofStateAndKey(SWT.MOD1, 'R')));
	}

	/**
	 * Per-instance overrides. An action absent from this map resolves to its default, while an
	 * action present with an empty list resolves to no shortcut at all. Only this map is
	 * serialized, copied and compared.
	 */
	private final Map<ActionId, List<KeyCombination>> bindings = new HashMap<>();

	/**
	 * Replaces every override with the contents of the given map, whose keys are ActionId names
	 * and whose values are lists of integer accelerators.
	 */
	public void loadBindings(Map<String, List<Integer>> map) {
		// Clearing first makes the result depend only on the given map. Actions missing from it
		// fall back to defaults, rather than keeping overrides from an earlier load.
		clearBindings();
		map.forEach((key, combos) -> {
			try {
				// ActionId.valueOf throws IllegalArgumentException for a name that is not an enum
				// constant. That entry is logged and skipped, and loading continues with the rest.
				bindings.put(ActionId.valueOf(key), parseCombos(combos));
			} catch (IllegalArgumentException e) {
				Logger.warn(e, "Could not parse map key: " + key);
			}
		});
		// Older key, read into the refresh-all action
		var oldCombos = map.get("CONNECTION_TREE_REFRESH_CONNECTION");
		// This runs after the loop, so a value stored under the older name overwrites any
		// CONNECTION_TREE_REFRESH_ALL entry the loop loaded from the same map.
		if (oldCombos != null) {
			bindings.put(ActionId.CONNECTION_TREE_REFRESH_ALL, parseCombos(oldCombos));
		}
	}

	/**
	 * Converts each stored integer with KeyCombination.ofAccelerator, keeping the order of the
	 * input. Stream.toList returns an unmodifiable list, which is why the editing methods below
	 * copy before changing anything.
	 */
	private List<KeyCombination> parseCombos(List<Integer> acceleratorList) {
		return acceleratorList.stream().map(KeyCombination::ofAccelerator).toList();
	}

	/**
	 * Exports only the overrides, keyed by ActionId.name(), with each combo turned back into its
	 * accelerator via getAccelerator. Defaults are not included. An action cleared to an empty
	 * list exports as an empty list, so the cleared state survives a later loadBindings.
	 */
	public Map<String, List<Integer>> toSerializableMap() {
		return bindings.entrySet().stream().collect(Collectors.toMap(
				entry -> entry.getKey().name(),
				entry -> entry.getValue().stream().map(KeyCombination::getAccelerator).collect(Collectors.toList())));
	}

	/**
	 * Builds the copy by exporting and then loading the result. The new instance gets its own map
	 * and freshly built lists, equal to this one's as long as ofAccelerator and getAccelerator
	 * round-trip.
	 */
	public ShortcutMap copy() {
		var shortcutMap = new ShortcutMap();
		shortcutMap.loadBindings(this.toSerializableMap());
		return shortcutMap;
	}

	/**
	 * Looks up the static table and returns an empty list for an action that has no default entry.
	 */
	private List<KeyCombination> getDefaultCombos(ActionId actionId) {
		return defaultBindings.getOrDefault(actionId, Collections.emptyList());
	}

	/**
	 * Returns the override if one exists, even when it is empty; otherwise it returns the default.
	 * The default list may be an unmodifiable List.of, so callers that need to change it take a
	 * copy, as addCombo and removeCombo do.
	 */
	public List<KeyCombination> getCombos(ActionId actionId) {
		return bindings.getOrDefault(actionId, getDefaultCombos(actionId));
	}

	/**
	 * Rebuilds a KeyCombination from the primary accelerator. For an action with no combos, this
	 * passes 0 to ofAccelerator.
	 */
	public KeyCombination getPrimaryCombo(ActionId actionId) {
		return KeyCombination.ofAccelerator(getPrimaryKeyCode(actionId));
	}

	/**
	 * Resolves the combos through getCombos and maps each one to its accelerator, so overrides win
	 * over defaults here too.
	 */
	public List<Integer> getKeyCodes(ActionId actionId) {
		return getCombos(actionId).stream().map(KeyCombination::getAccelerator).collect(Collectors.toList());
	}

	/**
	 * The first accelerator is primary, and 0 is returned when the action resolves to no combos.
	 * For GENERAL_REDO with no override, that is the MOD1+Shift+Z accelerator, not MOD1+Y.
	 */
	public int getPrimaryKeyCode(ActionId actionId) {
		return getKeyCodes(actionId).stream().findFirst().orElse(0);
	}

	/**
	 * Stores the list as given, without copying it, and replaces any earlier override for the
	 * action.
	 */
	private void setCombos(ActionId actionId, List<KeyCombination> combos) {
		bindings.put(actionId, combos);
	}

	/**
	 * Starts from the effective combos, so adding to an action still on its defaults turns those
	 * defaults into an override plus the new combo. For example, GENERAL_UNDO with default
	 * [MOD1+Z] plus MOD1+Y becomes the override [MOD1+Z, MOD1+Y].
	 */
	public void addCombo(ActionId actionId, KeyCombination combo) {
		var combos = new ArrayList<>(getCombos(actionId));
		// Duplicates are detected through KeyCombination.equals. Adding a combo already present
		// changes nothing and creates no override for an action that is still on its defaults.
		if (!combos.contains(combo)) {
			combos.add(combo);
			setCombos(actionId, combos);
		}
	}

	/**
	 * Like addCombo, this works on a mutable copy of the effective combos, because default lists
	 * cannot be modified in place. Removing one default creates an override holding the remaining
	 * defaults.
	 */
	public void removeCombo(ActionId actionId, KeyCombination combo) {
		var combos = new ArrayList<>(getCombos(actionId));
		// A combo that is not present leaves the bindings untouched. Removing the last combo
		// stores an empty override, which hides the defaults, unlike resetCombos.
		if (combos.contains(combo)) {
			combos.remove(combo);
			setCombos(actionId, combos);
		}
	}

	/**
	 * Stores an empty override, so the action has no shortcut even though it may have defaults.
	 * getCombos then returns an empty list instead of the default entry.
	 */
	public void clearCombos(ActionId actionId) {
		setCombos(actionId, Collections.emptyList());
	}

	/**
	 * Removing the override is what restores the defaults. The next getCombos falls through to the
	 * static table.
	 */
	public void resetCombos(ActionId actionId) {
		bindings.remove(actionId);
	}

	/**
	 * Drops every override, so all actions return to their defaults.
	 */
	public void clearBindings() {
		bindings.clear();
	}

	/**
	 * Two instances are equal only when their override maps are equal; defaults are not consulted.
	 * An instance holding an explicit override identical to the defaults is therefore unequal to
	 * one with no override, although both resolve to the same combos.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		var map = (ShortcutMap) obj;
		return bindings.equals(map.bindings);
	}

	/**
	 * Hashes the same override map that equals compares, keeping equal instances at equal hash
	 * codes.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(bindings);
	}

}
