/*
 * Arranges shortcut categories as a tree: each constant holds a display string and an optional
 * parent, so the main-menu constants hang below MAIN_MENU and the rest are roots. Callers walk
 * upward through the parent links, either to test membership in a subtree or to build the
 * root-first chain of categories.
 */
package t3.utils.shortcut;

import java.util.ArrayList;
import java.util.List;

public enum Category {
	MAIN_MENU("Main menu"),
	MAIN_MENU_FILE(MAIN_MENU, "File"),
	MAIN_MENU_FILE_LOAD(MAIN_MENU_FILE, "Load"),
	MAIN_MENU_FILE_SAVE(MAIN_MENU_FILE, "Save"),
	MAIN_MENU_TASK(MAIN_MENU, "Task"),
	MAIN_MENU_EDIT(MAIN_MENU, "Edit"),
	MAIN_MENU_DATABASE(MAIN_MENU, "Database"),
	MAIN_MENU_COLLECTION(MAIN_MENU, "Collection"),
	MAIN_MENU_INDEX(MAIN_MENU, "Index"),
	MAIN_MENU_DOCUMENT(MAIN_MENU, "Document"),
	MAIN_MENU_GRIDFS(MAIN_MENU, "GridFS"),
	MAIN_MENU_VIEW(MAIN_MENU, "View"),

	GENERAL("General actions"),
	QUICK_CONNECT("Quick connect"),
	CONNECTION_TREE("Connection tree"),
	CODE_EDITORS("Code editors"),
	RESULT_VIEWS("Result views"),
	FIND_REPLACE("Find & replace"),
	HISTORY_BOOKMARK_MANAGER("History & bookmark manager"),
	INTELLISHELL("IntelliShell"),
	SQL("SQL tab"),
	AGGREGATION("Aggregation editor"),
	COMPARE_AND_SYNC("Compare & sync"),
	TASKS("Tasks"),
	EXPORT("Export"),
	DATA_MASKING("Data masking"),
	MIGRATION_TO_SQL("MongoDB → SQL Migration"),
	STORED_FUNCTIONS("Stored functions tab"),
	SESSION_RESTORE("Session restore"),
	COLLECTION("Collection tab"),
	GLOBAL_QUERY_MANAGER("Query manager tab"),
	INDEX_MANAGER("Index manager tab");

	/**
	 * Null for a root category; each parent is a constant declared above its children.
	 */
	private final Category parent;
	private final String displayString;

	Category(String displayString) {
		this.parent = null;
		this.displayString = displayString;
	}

	Category(Category parent, String displayString) {
		this.parent = parent;
		this.displayString = displayString;
	}

	public Category getParent() {
		return parent;
	}

	public String getDisplayString() {
		return displayString;
	}

	/**
	 * Climbs the parent links until it meets the argument or passes a root, so MAIN_MENU_FILE_LOAD
	 * is a child of MAIN_MENU while GENERAL is not.
	 */
	public boolean equalsOrIsChildOf(Category category) {
		if (category == this) {
			return true;
		}
		if (parent == null) {
			return false;
		}
		return parent.equalsOrIsChildOf(category);
	}

	/**
	 * Recursing to the root first gives root-first order, e.g. MAIN_MENU, MAIN_MENU_FILE,
	 * MAIN_MENU_FILE_LOAD; the root call creates the list that each level appends to.
	 */
	public List<Category> getPath() {
		List<Category> list;
		if (parent == null) {
			list = new ArrayList<>();
		} else {
			list = parent.getPath();
		}
		list.add(this);
		return list;
	}
}
