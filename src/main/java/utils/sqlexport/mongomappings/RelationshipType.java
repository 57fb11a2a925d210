package utils.sqlexport.mongomappings;

/**
 * The kinds of relationship between a field and its table, as stored under "type": the fields go
 * into the parent's table, into a table of their own that points to the parent's (link on
 * child) or that the parent's points to (link on parent), or into a table of their own without a
 * link (detach).
 */
public enum RelationshipType {
    EMBED("Embed in parent table", EmbedRelationship.class),
    LINK_ON_CHILD("Link on child (new table)", LinkOnChildRelationship.class),
    LINK_ON_PARENT("Link on parent (new table)", ForeignKeyMapping.class),
    DETACH("Detach (new table, no link)", DetachRelationship.class);

    private final String displayText;
    private final Class<? extends RelationalMapping> relationshipClass;

    RelationshipType(String displayText, Class<? extends RelationalMapping> relationshipClass) {
        this.displayText = displayText;
        this.relationshipClass = relationshipClass;
    }

    public String getDisplayText() {
        return displayText;
    }

    public Class getRelationshipClass() {
        return relationshipClass;
    }

    /** A new relationship of this kind, not yet attached to a mapping. */
    public RelationalMapping createRelationship() {
        switch (this) {
        case EMBED:
            return new EmbedRelationship();
        case LINK_ON_CHILD:
            return new LinkOnChildRelationship();
        case LINK_ON_PARENT:
            return new ForeignKeyMapping();
        default:
            return new DetachRelationship();
        }
    }

    /** The kind of a relationship class (exact class), else null. */
    public static RelationshipType forClass(Class checkClass) {
        for (RelationshipType type : values()) {
            if (type.relationshipClass.equals(checkClass)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Whether a mapping of the class can take this kind: relationship kinds go to mappings that
     * apply relationships ({@link MappingVisitor}), link kinds to mappings that attach links
     * ({@link Attachable}).
     */
    public boolean isApplicableFor(Class mappingClass) {
        return (MappingVisitor.class.isAssignableFrom(mappingClass) && RelationshipMapping.class.isAssignableFrom(relationshipClass))
                || (Attachable.class.isAssignableFrom(mappingClass) && LinkRelationshipMapping.class.isAssignableFrom(relationshipClass));
    }
}
