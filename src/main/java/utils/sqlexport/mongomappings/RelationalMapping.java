package utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.SqlStatement;
import t3.utils.sqlexport.model.SqlTable;

/**
 * Relationship of a {@link MongoMapping} to its SQL representation.
 */
public interface RelationalMapping extends MappingTreeNode {
    /**
     * Create a copy of this mapping kind. Implementations must ensure that the return value
     * have the same type as the expected input type.
     * @return the same type of this relationship object.
     */
    public RelationalMapping copyMapping();
    
    public void setRelationName(String name);
    
    public String getRelationName();
    /**
     * Specifies the mapping field of this relationship.
     * @param field the mapping field.
     */
    public void setMappingField(MongoMapping field);
    /**
     * Get the mapping which this relationship is attached to
     * @return the owner mapping
     */
    public MongoMapping getMappingField();
    /**
     * Gets the mapping that contains the document data (source)
     * @return the mapping that provides the data
     */
    public MongoMapping getSourceMapping();
    /**
     * Gets the SQL target table (mapping)
     * @return the mapping target.
     */
    public SqlTable getRelationshipTarget();
    /**
     * Test if this objet embeds records.
     * @return true if this object embeds records
     */
    public boolean isEmbedding();
    /**
     * Gets the link which this relationship is attached to. 
     * @return the link which this relationship is attached to. 
     */
    public PrimaryKeyStrategy getLink();
    /**
     * Sets the link which this relationship is attached to
     * @param link the link to set
     */
    public void setLink(PrimaryKeyStrategy link);
    /**
     * Gets the field mappings of this relationship.
     * @return the field mappings.
     */
    public List<MongoMapping> getRelatedFields();
    /**
     * collects the linked rows attached to this relationship.
     * @param rows the rows to add to
     */
    public void collectLinkedRows(List rows);
    /**
     * Writes the source document into SQL
     * @param ctx the export context
     * @param val the MongoDB source document
     * @return a SQL insert statement.
     */
    public SqlStatement execute(SqlRecordSession ctx, DocumentField val);

    public Map toMap();
    
    /**
     * Null gives an empty string. A mapping with no target renders as "null (from a.b)".
     */
    public static String describe(MongoMapping fm) {
        if (fm == null) {
            return "";
        }
        return fm.getRelationshipName()+" (from "+fm.getPath(".")+ ")";
    }
    /**
     * {@inheritDoc }
     */
    @Override
    public default MappingTreeNode copyNode() {
        // Tree copies of relationships go through copyMapping, so the copy keeps the
        // relationship's own class.
        return copyMapping();
    }
    
}
