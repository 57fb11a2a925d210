/*
 * Holds the state shared by the foreign key wizard's pages. The lookup identifies the source
 * collection, the data source feeds the field tree, and the existing references supply the
 * related-collection rows and the targets that are forbidden. The target connection, database,
 * name, field map, key type, related collection and existence flag are written by the pages as the
 * user works. ForeignKeyWizard's getters read these values after the dialog finishes.
 */
package t3.eldanex.gui.migration.foreignkey;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.schema.CollectionInfo;
import t3.eldanex.gui.schema.ReschemaSource;
import app.utils.connman.Connection2;
import app.utils.document.Document2;

public class ForeignKeyModel {
	private final Document2 dataSource;
	private final List<CollectionInfo> existingRefs;
	/**
	 * The source page compares its connection id, database and collection name against each chosen
	 * target, so that the target cannot be the source itself.
	 */
	private final ReschemaSource lookup;
	
	private Connection2 targetCollection;
	private String targetDatabase;
	private String targetName;
	
	/**
	 * Starts empty, so FieldSelectionPage is incomplete until the field tree reports a map.
	 */
	private Map fieldMap = new HashMap();
	
	/**
	 * Defaults to NONE, which means no foreign key is to be constructed.
	 */
	private ForeignKeyType type = ForeignKeyType.NONE;
	
	/**
	 * Null means no relation: RelatedCollectionPage stores null when its "None" row is selected.
	 */
	private CollectionInfo related;
	
	/**
	 * True when the chosen "database.collection" path appears among the collection tree's checked
	 * paths.
	 */
	private boolean targetExisting = false;
	
	public ForeignKeyModel(ReschemaSource lookup, Document2 dataSource, List<CollectionInfo> existingRefs) {
		this.lookup = lookup;
		this.dataSource = dataSource;
		this.existingRefs = existingRefs;
	}
	
	public Document2 getDataSource() {
		return this.dataSource;
	}
	
	public List<CollectionInfo> getExistingRefs() {
		return this.existingRefs;
	}
	
	public ReschemaSource getLookup() {
		return this.lookup;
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
	
	public Map getFieldMap() {
		return fieldMap;
	}
	
	public void setFieldMap(Map fieldMap) {
		this.fieldMap = fieldMap;
	}
	
	public ForeignKeyType getType() {
		return type;
	}
	
	public void setType(ForeignKeyType type) {
		this.type = type;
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
