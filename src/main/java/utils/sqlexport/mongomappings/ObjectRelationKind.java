/*
 * The three ways an object can relate to its table: embedded, or linked with the link stored on
 * the child or on the parent.
 */
package utils.sqlexport.mongomappings;

public enum ObjectRelationKind {
   EMBED_OBJECTS, LINK_OBJECTS_ON_CHILD, LINK_OBJECTS_ON_PARENT;

}
