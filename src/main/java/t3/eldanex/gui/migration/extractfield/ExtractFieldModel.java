/*
 * Holds the choices shared by ExtractFieldWizard and its target page. The source document and the
 * existing references are fixed at construction. The target connection, database, name, related
 * collection and existence flag are written by the page's tree and text listeners, and the
 * wizard's getters read them back. The target values start as null and the flag starts as false.
 */
package t3.eldanex.gui.migration.extractfield;

import java.util.List;

import t3.eldanex.gui.schema.CollectionInfo;
import app.utils.connman.Connection2;
import app.utils.document.Document2;

public class ExtractFieldModel {
	private final Document2 source;
	/**
	 * The target page rejects any target whose connection id, database and collection name all
	 * match one of these entries.
	 */
	private final List<CollectionInfo> existingRefs;
	
	/**
	 * Stays null until the page picks a connection, and the page cannot complete while it is null.
	 */
	private Connection2 targetCollection;
	private String targetDatabase;
	private String targetName;
	private CollectionInfo related;
	
	/**
	 * Set to true when the "database.collection" path of the target is among the tree's checked
	 * paths.
	 */
	private boolean targetExisting = false;
	
	public ExtractFieldModel(Document2 source, List<CollectionInfo> existingRefs, CollectionInfo related) {
		this.source = source;
		this.existingRefs = existingRefs;
		this.related = related;
	}
	
	public Document2 getSource() {
		return this.source;
	}
	
	public List<CollectionInfo> getExistingRefs() {
		return this.existingRefs;
	}
	
	public Connection2 getTargetCollection() {
		return targetCollection;
	}
	
	public void setTargetCollection(Connection2 cn) {
		this.targetCollection = cn;
	}
	
	public String getTargetDatabase() {
		return targetDatabase;
	}
	
	public void setTargetDatabase(String targetDatabase) {
		this.targetDatabase = targetDatabase;
	}
	
	public String getTargetName() {
		return targetName;
	}
	
	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}
	
	public CollectionInfo getRelated() {
		return related;
	}
	
	public void setRelated(CollectionInfo related) {
		this.related = related;
	}
	
	public boolean isTargetExisting() {
		return this.targetExisting;
	}
	
	public void setTargetExisting(boolean targetExisting) {
		this.targetExisting = targetExisting;
	}
}
