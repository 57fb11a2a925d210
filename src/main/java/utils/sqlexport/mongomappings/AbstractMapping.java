/*
 * Base class for relationship mappings, which decide which SQL table a mapped document field
 * writes to and how that table's primary key is produced. A mapping either asks for its own table
 * by name or reuses the table of an ancestor mapping. The PrimaryKeyStrategy it owns is always
 * pointed back at this mapping via setMapping. Attaching to a parent (onBind) fills in defaults.
 * resolveTable then creates or looks up the table during row collection. execute only emits SQL
 * while the parent still holds this object as its relationship. toMap and fromMap persist the
 * settings, storing the inherited ancestor as a depth rather than a reference.
 */
package utils.sqlexport.mongomappings;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.Database;
import t3.utils.sqlexport.model.SqlStatement;
import t3.utils.sqlexport.model.SqlTable;

public abstract class AbstractMapping extends MappingNode implements RelationalMapping {
   /**
    * Requested table name; null when the table is taken from another mapping.
    */
   private String requestedTableName;
   /**
    * Ancestor mapping whose relationship table is reused; cleared whenever a table name is
    * requested.
    */
   private MongoMapping inheritFrom;
   /**
    * Table resolved by resolveTable; not copied by the copy constructor, so a copy has no table
    * until it is resolved again.
    */
   private SqlTable table;
   /**
    * Owned strategy; every assignment in this class is followed by setMapping(this) so the
    * strategy can reach its relationship.
    */
   private PrimaryKeyStrategy primaryKeyStrategy;

   protected AbstractMapping() {
      super();
   }

   /**
    * The table is left unset; the strategy is duplicated rather than shared and re-pointed at the
    * copy, so the two mappings never drive one strategy.
    */
   protected AbstractMapping(AbstractMapping toCopy) {
      super(toCopy);
      requestedTableName = toCopy.requestedTableName;
      inheritFrom = toCopy.inheritFrom;
      if (toCopy.primaryKeyStrategy != null) {
         primaryKeyStrategy = toCopy.primaryKeyStrategy.copyStrategy();
         primaryKeyStrategy.setMapping(this);
      }
   }

   @Override
   protected void onBind() {
      // A non-null default name (the parent path joined with "_") wins; only a null path falls
      // back to inheriting the grandparent's table.
      requestedTableName = defaultTableName();
      if (requestedTableName != null) {
         inheritFrom = null;
      } else {
         inheritFrom = ((MongoMapping) getParent()).getParent4();
      }
      primaryKeyStrategy = new AutoIncrementMapping(((MongoMapping) getParent()).getDefaultPrimaryKeyValue());
      primaryKeyStrategy.setMapping(this);
   }

   @Override
   public boolean isBound() {
      MongoMapping parent = (MongoMapping) getParent();
      // Being attached is not enough: the parent must itself be bound and must still hold this
      // object as its relationship, so a replaced relationship stops producing SQL.
      return parent != null && parent.isBound() && parent.getRelationship() == this;
   }

   @Override
   public MongoMapping getRootNode() {
      MongoMapping parent = (MongoMapping) getParent();
      if (parent == null) {
         return null;
      }
      return parent.getRootNode();
   }

   @Override
   public String getRelationName() {
      return requestedTableName;
   }

   @Override
   public void setRelationName(String requestedTableName) {
      applyRequestedTableName(requestedTableName);
      notifyChanged();
   }

   @Override
   public void setMappingField(MongoMapping parentMapping) {
      applyInheritFrom(parentMapping);
      notifyChanged();
   }

   @Override
   public MongoMapping getMappingField() {
      return inheritFrom;
   }

   @Override
   public MongoMapping getSourceMapping() {
      MongoMapping parent = (MongoMapping) getParent();
      // Embedding mappings take their source from the parent. Others follow the inherited field's
      // relationship recursively, or the grandparent when nothing is inherited.
      if (isEmbedding()) {
         return parent;
      }
      MongoMapping fieldMapping = getMappingField();
      if (fieldMapping == null) {
         return parent.getParent4();
      }
      return fieldMapping.getRelationship().getSourceMapping();
   }

   @Override
   public SqlTable getRelationshipTarget() {
      return table;
   }

   protected void applyRequestedTableName(String requestedTableName) {
      // Only embedding mappings own a named table, so for the others the request is ignored and
      // inheritFrom stays as it was.
      if (! isEmbedding()) {
         return;
      }
      this.requestedTableName = requestedTableName;
      this.inheritFrom = null;
   }

   protected void applyInheritFrom(MongoMapping inheritFromField) {
      // The name is cleared even when the field is rejected. With the base getRelatedFields
      // returning an empty list, no field is accepted unless a subclass overrides it.
      requestedTableName =  null;
      if (getRelatedFields().contains(inheritFromField)) {
         inheritFrom = inheritFromField;
      }
   }

   protected String defaultTableName() {
      return ((MongoMapping) getParent()).getPath("_");
   }

   @Override
   public PrimaryKeyStrategy getLink() {
      return primaryKeyStrategy;
   }

   @Override
   public void setLink(PrimaryKeyStrategy primaryKeyStrategy) {
      // The outgoing strategy is detached only when it is a different object, so re-setting the
      // same strategy keeps its link.
      if (this.primaryKeyStrategy != null && this.primaryKeyStrategy != primaryKeyStrategy) {
         this.primaryKeyStrategy.setMapping(null);
      }
      this.primaryKeyStrategy = primaryKeyStrategy;
      if (this.primaryKeyStrategy != null) {
         this.primaryKeyStrategy.setMapping(this);
      }
      notifyChanged();
   }

   @Override
   public List getRelatedFields() {
      return Collections.emptyList();
   }

   /**
    * Returns the previously resolved table unchanged while there is no parent or no database to
    * resolve against.
    */
   protected SqlTable resolveTable(List changed) {

      MongoMapping parent = (MongoMapping) getParent();
      if (parent == null || parent.getTableMapping() == null) {
         return table;
      }
      Database schema = parent.getTableMapping();
      SqlTable newTable = null;
      boolean embedding = isEmbedding();

      // Precedence: a requested name on an embedding mapping creates a table, else the inherited
      // field's table, else the grandparent's table, else null.
      if (requestedTableName != null && embedding) {
         newTable = schema.createTable(requestedTableName);
      } else if (inheritFrom != null) {
         newTable = inheritFrom.getRelationshipTable();
      } else if (parent.getParent4() != null){
         newTable = parent.getParent4().getRelationshipTable();
      }
      if (primaryKeyStrategy == null) {
         primaryKeyStrategy = new AutoIncrementMapping(parent.getDefaultPrimaryKeyValue());
         primaryKeyStrategy.setMapping(this);
      }
      // The parent is reported as changed only when the resolved table differs by equals, so
      // repeated resolution adds nothing to the list.
      if (! Objects.equals(table, newTable)) {
         changed.add((MongoMapping) getParent());
      }
      table = newTable;
      // Runs after the table is assigned because strategies read the relationship target while
      // collecting.
      primaryKeyStrategy.collectRows(changed);
      return table;
   }

   protected void releaseTable() {
      // Only embedding mappings created their own table, so only they remove it from the database.
      if (! isEmbedding()) {
         return;
      }
      if (table != null) {
         table.removeFromDatabase();
      }
      table = null;
   }

   protected SqlTable getParentTable() {
      MongoMapping mongoParent = (MongoMapping) getParent();
      if (mongoParent.getParent4() == null) {
         return null;
      }
      return mongoParent.getParent4().getRelationshipTable();
   }

   @Override
   public void collectLinkedRows(List dest) {
      primaryKeyStrategy.collectReferenced(dest);
   }

   @Override
   public final SqlStatement execute(SqlRecordSession sqlSession, DocumentField srcData) {
      // Unbound mappings yield an empty statement instead of reaching the subclass's executeBound.
      if (isBound()) {
         return executeBound(sqlSession, srcData);
      }
      return SqlStatement.empty();
   }

   protected SqlStatement executePrimaryKey(SqlRecordSession sqlSession, DocumentField srcData) {
      SqlStatement result = SqlStatement.empty();
      PrimaryKeyStrategy primaryKeyStrategy = getLink();
      // Key statements are produced only for embedding mappings; others contribute an empty
      // statement.
      if (isEmbedding() && primaryKeyStrategy != null) {
         result = primaryKeyStrategy.execute(sqlSession, srcData);
      }
      return result;
   }

   protected void notifyChanged() {
      MongoMapping parent = (MongoMapping) getParent();
      if (parent != null) {
         parent.propagateChange(parent);
      }
   }

   @Override
   public Map toMap() {
      Map map = new HashMap();
      map.put("requestedTableName", requestedTableName);

      if (inheritFrom != null) {
         // The ancestor is saved as its depth above this mapping (parent is 1, grandparent 2),
         // because a reference cannot be serialized.
         map.put("parentMappingToInheritTableFromLevel", Integer.toString(depthOf(inheritFrom)));
      }
      map.put("primaryKeyStrategy", primaryKeyStrategy.toMap());
      return map;
   }

   @Override
   protected void fromMap(Map values) {
      requestedTableName = (String) values.get("requestedTableName");
      String levelString = (String) values.get("parentMappingToInheritTableFromLevel");
      MongoMapping inheritParent = null;
      if (levelString != null) {
         try {
            int level = Integer.parseInt(levelString);
            // Only depths of 2 or more are restored. A stored 1, a 0 from depthOf failing to find
            // the ancestor, or a non-numeric string all leave inheritFrom null.
            if (level > 1)  {
               inheritParent = ancestorAt(level);
            }
         } catch (NumberFormatException e) {
         }
      }
      inheritFrom = inheritParent;
      // A missing "primaryKeyStrategy" entry leaves the strategy null; resolveTable later creates
      // an AutoIncrementMapping in that case.
      PrimaryKeyStrategy primaryKeyStrategy = null;
      Map stratMap = (Map) values.get("primaryKeyStrategy");
      if (stratMap != null) {
         primaryKeyStrategy = PrimaryKeyStrategy.create(this, stratMap);
      }
      this.primaryKeyStrategy = primaryKeyStrategy;
   }

   /**
    * Counts upward from the parent, for example grandparent gives 2, and returns 0 when the
    * ancestor is not on the chain.
    */
   protected int depthOf(MongoMapping ancestorMapping) {
      int level = 0;
      int parentLevel = 0;
      MongoMapping mappingParent = (MongoMapping) getParent();
      while (mappingParent != null) {
         parentLevel++;
         if (mappingParent == ancestorMapping) {
            level = parentLevel;
            break;
         }
         mappingParent = mappingParent.getParent4();
      }
      return level;
   }

   /**
    * Inverse of depthOf: level 1 is the parent, level 2 its parent; returns null when the chain is
    * shorter.
    */
   protected MongoMapping ancestorAt(int level) {
      MongoMapping parentResult = null;
      int parentLevel = 0;
      MongoMapping mappingParent = (MongoMapping) getParent();
      while (mappingParent != null) {
         parentLevel++;
         if (parentLevel == level) {
            parentResult = mappingParent;
            break;
         }
         mappingParent = mappingParent.getParent4();
      }
      return parentResult;
   }

   protected static AbstractMapping populate(MongoMapping parentMapping, AbstractMapping dest, Map values) {
      // The parent is set before fromMap, so onBind defaults are applied first and the stored
      // values then overwrite them.
      dest.setParent(parentMapping);
      dest.fromMap(values);
      return dest;
   }

   public static AbstractMapping create(MongoMapping parentMapping, Map values) {
      // Enum.valueOf throws for a missing or unknown "type" value, so only the four listed names
      // reach the switch.
      RelationshipType type = RelationshipType.valueOf((String) values.get("type"));

      switch (type) {

         case EMBED:
            return EmbedRelationship.create(parentMapping, values);
         case LINK_ON_CHILD:
            return LinkOnChildRelationship.create(parentMapping, values);
         case LINK_ON_PARENT:
            return ForeignKeyMapping.create(parentMapping, values);
         case DETACH:
            return DetachRelationship.parseDetach(parentMapping, values);
         default:
            return null;
      }
   }
}
