/*
 * Lets a mapping receive a link relationship through attach.
 */
package utils.sqlexport.mongomappings;

public interface Attachable {
   void attach(LinkRelationshipMapping link);
}
