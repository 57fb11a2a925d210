package t3.eldanex.gui.gridfs;

/**
 * Flags for which file actions the context menu offers for the current selection; all start off.
 */
public class TableOptions {
	public boolean canAdd = false;
	public boolean canRemove = false;
	public boolean canSave = false;
	public boolean canRename = false;
	public boolean canView = false;
	public boolean canEditMetadata = false;
}
