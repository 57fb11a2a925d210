package utils.sqlexport.mongomappings;

/**
 * A mapping that a relationship kind can be applied to, replacing its current relationship.
 */
public interface MappingVisitor {

    /**
     * Swaps out the mapping's current relationship for the given one.
     */
    void applyTo(RelationshipMapping relationship);
}
