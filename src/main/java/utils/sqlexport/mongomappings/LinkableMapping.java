/*
 * Object mappings that can carry a link relationship. A link is attached directly or copied from a
 * template mapping when parent state is copied. Without a linkable template, a fresh
 * LinkOnChildRelationship is installed so the mapping always ends up with a relationship.
 */
package utils.sqlexport.mongomappings;

import t3.utils.sqlexport.fieldtypes.MappingContext;

public abstract class LinkableMapping extends MongoObjectMapping implements Attachable {
   public LinkableMapping(MappingContext key) {
      super(key);
   }

   public LinkableMapping(LinkableMapping toCopy) {
      super(toCopy);
   }

   @Override
   public void attach(LinkRelationshipMapping link) {
      setRelationship(link);
      notifyChanged();
   }

   protected void attachFrom(LinkableMapping other) {
      RelationalMapping otherLink = other.getRelationship();
      if (otherLink != null) {
         // The relationship is copied, not shared, so edits on this mapping do not change the
         // template's link.
         RelationalMapping link = otherLink.copyMapping();
         setRelationship(link);
      }
   }

   @Override
   protected void copyParentState(MongoMapping parentTemplate) {
      if (parentTemplate instanceof LinkableMapping) {
         attachFrom((LinkableMapping) parentTemplate);
      } else {
         setRelationship(new LinkOnChildRelationship());
      }
   }
}
