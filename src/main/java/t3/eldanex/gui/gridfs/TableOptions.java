package t3.eldanex.gui.gridfs;

/**
 * Flags for which filter criteria are switched on; all start off.
 */
public class TableOptions {
	public boolean fileName = false;
	public boolean id = false;
	public boolean uploadedBefore = false;
	public boolean uploadedAfter = false;
	public boolean smaller = false;
	public boolean larger = false;
}
