package t3.eldanex.gui.migration.foreignkey;

/**
 * Simple Enum definition that represent the foreign key
 * construction style.
 *
 */
public enum ForeignKeyType {
	/**
	 * No foreign key to construct.
	 */
	NONE("None"),
	
	/**
	 * Direction runs from the primary key towards the foreign key; the arrows are only display
	 * text.
	 */
	PK_FK("PK \u2192 FK"),
	
	FK_PK("FK \u2192 PK");
	
	String description;
	
	ForeignKeyType(String description) {
		this.description = description;
	}
	
	String getDescription() {
		return this.description;
	}
}
