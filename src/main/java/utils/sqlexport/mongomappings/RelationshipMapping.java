package utils.sqlexport.mongomappings;

/**
 * Marker interface for relationship mappings that can be applied to a
 * {@link ColumnFieldMapping}.
 */
public interface RelationshipMapping extends RelationalMapping{
}
