package t3.eldanex.gui.migration.lookup;

import org.bson.Document;

/**
 * Represents a lookup aggregation stage.
 * 
 */
public class LookupStage {
	private String localField;
	private String from;
	private String foreignField;
	private String as;
	
	public LookupStage() {		
	}

	public LookupStage(String from) {
		this.from = from;
	}

	public String getLocalField() {
		return localField;
	}

	public void setLocalField(String localField) {
		this.localField = localField;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getForeignField() {
		return foreignField;
	}

	public void setForeignField(String foreignField) {
		this.foreignField = foreignField;
	}

	public String getAs() {
		return as;
	}

	public void setAs(String as) {
		this.as = as;
	}
	
	/**
	 * Appends the four keys in this fixed order. A field that was never set is still appended,
	 * with a null value. The result holds only the stage's settings and is not wrapped under a
	 * stage operator key.
	 */
	public Document toDocument() {
		Document doc = new Document();
		
		doc.append("localField", this.localField);
		doc.append("from", this.from);
		doc.append("foreignField", this.foreignField);
		doc.append("as", this.as);
		
		return doc;
	}
}
