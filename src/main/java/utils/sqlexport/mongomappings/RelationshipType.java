package utils.sqlexport.mongomappings;

/**
 * The kinds of relationship between a field and its table, as stored under "type": the fields go
 * into the parent's table, into a table of their own that points to the parent's (link on
 * child) or that the parent's points to (link on parent), or into a table of their own without a
 * link (detach).
 */
public enum RelationshipType {
    EMBED,
    LINK_ON_CHILD,
    LINK_ON_PARENT,
    DETACH
}
