/*
 * Holds the settings of one index editor session: whether it creates, edits or only views an
 * index, the server version, the definition document the field choices come from, and the
 * IndexModel being edited. The button text and the title are derived once in the constructor.
 * Panels read and replace the index through getIndex and setIndex, and they report edits through
 * the two notify methods, which fire change events through the inherited fireChange.
 */
package t3.eldanex.gui.index.fields;

import t3.utils.connman.version.ServerVersion;
import app.utils.document.Document2;
import t3.eldanex.gui.index.IndexChangeType;
import t3.eldanex.gui.index.model.IndexModel;
import t3.eldanex.gui.sqlmapping.ExportJob;

public class IndexEditorModel extends ExportJob{


	
	private IndexModel index;

	private final boolean create;
	
	private final boolean readOnly;
	
	private final ServerVersion connection;
	
	private final Document2 indexDefinition;

	private final String indexName;
	
	private final String okButtonText;
	
	private String title;
	
	private final boolean unique;
	

	/**
	 * Delegates with clusteredIndex false, so the title gets no suffix.
	 */
	public IndexEditorModel(boolean create, boolean readOnly, ServerVersion connection, Document2 indexDefinition, String indexName, boolean unique) {
		this(create, readOnly, connection, indexDefinition, indexName, unique, false);
	}
	
	public IndexEditorModel(boolean create, boolean readOnly, ServerVersion connection, Document2 indexDefinition, String indexName, boolean unique, boolean clusteredIndex) {
		this.create = create;
		this.readOnly = readOnly;
		this.connection = connection;
		this.indexDefinition = indexDefinition;
		this.indexName = indexName;
		// Read-only takes precedence for the button, but create takes precedence for the title:
		// with both true, the button reads "OK" and the title reads "Add index".
		this.okButtonText = readOnly ? "OK" : (create ? "Create index" : "Drop and recreate index");
		this.title = create ? "Add index" : (readOnly ? "View details" : "Edit index");
		if(clusteredIndex){
			this.title+=" (Clustered Index)";
		}
		this.unique = unique;
	}
	
	public void setIndex(IndexModel index){
		this.index = index;
	}
	
	public IndexModel getIndex(){
		return this.index;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}

	public boolean isCreate() {
		return create;
	}
	
	public ServerVersion getConnection() {
		return connection;
	}

	public Document2 getIndexDefinition() {
		return indexDefinition;
	}

	public String getOkButtonText() {
		return okButtonText;
	}

	public String getTitle() {
		return title;
	}

	public String getIndexName() {
		return indexName;
	}

	public boolean isUnique() {
		return unique;
	}
	
	public boolean hasPermission(){
		// True only when the server version is 4.4 or newer; for example, 4.2 gives false.
		return this.connection.isAtLeast(ServerVersion.of(4,4));
	}

	public void notifyIndexChanged(){
		fireChange(IndexChangeType.INDEX_INFO_CHANGED);
	}

	public void notifyIndexChangedForced(){
		// Fires the same kind of event as notifyIndexChanged but with the forceful change type;
		// the field panel calls it after it swaps rows.
		fireChange(IndexChangeType.INDEX_INFO_CHANGED_FORCEFUL);
	}

}
