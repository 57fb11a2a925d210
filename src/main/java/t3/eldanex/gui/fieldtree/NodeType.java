package t3.eldanex.gui.fieldtree;

/**
 * Internal type marker of the SchemaNode, used to determine the 
 * internal type of the class when deserialized
 */
enum NodeType {
	/**
	 * The constant's name() is what toMap stores under "type", so renaming one breaks saved
	 * schemas.
	 */
	CONCRETE_FIELD,
	FOREIGN_KEY
}
