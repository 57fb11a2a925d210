/*
 * A primary-key strategy that uses an existing document field, the target, as the key instead of
 * generating values. The target is treated as a column mapping. Its column becomes the
 * relationship table's primary key when referenced rows are collected. executeBound reads the key
 * value from the current document, either from the current field itself or by resolving the
 * target's path. It records the key with the session and returns it as the only cell of the
 * statement. Missing keys produce warnings rather than exceptions.
 */
package utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.CellValue;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlStatement;
import t3.utils.sqlexport.model.SqlTable;

public class ReferenceMapping extends PrimaryKeyStrategy {
   /**
    * Written as the "type" entry by toMap to tag a stored strategy as this kind.
    */
   public static final String REFERENCE_TYPE = "REFERENCE";
   private String referenceFieldName;
   /**
    * Cast to ColumnFieldMapping whenever it is used as a column, so it must be a column mapping;
    * create leaves it null.
    */
   private MongoMapping target;

   public ReferenceMapping(String referenceFieldName, MongoMapping target) {
      super();
      this.referenceFieldName = referenceFieldName;
      this.target = target;
   }

   public ReferenceMapping( ReferenceMapping toCopy) {
      super(toCopy);
      this.referenceFieldName = toCopy.referenceFieldName;
      this.target = toCopy.target;
   }

   public ReferenceMapping copy() {
      return new ReferenceMapping(this);
   }

   public String getReferenceFieldName() {
      return referenceFieldName;
   }

   public MongoMapping getTarget() {
      return target;
   }

   public void setTarget(MongoMapping target) {
      this.target = target;
   }

   @Override
   public Column getReferencedNode() {
      return resolveReferencedNode();
   }

   protected Column resolveReferencedNode() {
      // A null target yields a null column, which callers treat as there being no key yet.
      ColumnFieldMapping columnMapping = getTargetRelation();
      Column targetColumn;
      if (columnMapping == null) {
         targetColumn = null;
      } else {
         targetColumn = columnMapping.getColumn();
      }
      return targetColumn;
   }

   protected ColumnFieldMapping getTargetRelation() {
      return (ColumnFieldMapping) target;
   }

   @Override
   protected void collectReferenced(List dest) {
      // Sets the key column on the table of the relationship this strategy belongs to; nothing
      // happens until the target has a column.
      Column pKCol = resolveReferencedNode();
      if (pKCol != null) {
         RelationalMapping relationship = (RelationalMapping) getParent();
         relationship.getRelationshipTarget().setPrimaryKeyColumn(pKCol);
      }
   }

   @Override
   public void collectRows(List list) {
   }

   @Override
   protected SqlStatement executeBound(SqlRecordSession sqlRecordSession, DocumentField fieldObject) {
      SqlStatement statement = SqlStatement.empty();
      ColumnFieldMapping columnMapping = getTargetRelation();
      Column pKColumn = columnMapping.getColumn();

      // Only embedding relationships write keys, and without a resolved column there is nothing to
      // write, so the result is an empty statement.
      if (! (((RelationalMapping) getParent()).isEmbedding()) || pKColumn == null) {
         return statement;
      }
      MongoMapping primaryKeyMapping = target;
      DocumentField keyField = null;
      String nameStr = primaryKeyMapping.getField().getPath();
      // targets inside an array element take their key from the current field itself
      if (primaryKeyMapping.getParent4() instanceof ArrayElementsMapping) {
         keyField = fieldObject;
      } else {
         keyField = fieldObject.getDocument().resolve(nameStr);
      }
      SqlTable fTable = pKColumn.getTable();
      SqlStatement keyStatement = null;
      // When the key is the current field, its value is converted straight to the column's SQL
      // type. A null field or a value the mapping does not accept becomes an explicit null cell.
      if (keyField == fieldObject) {
         if (fieldObject != null && columnMapping.acceptOrNull(sqlRecordSession, fieldObject)) {
            keyStatement = SqlStatement.of(CellValue.ofValue(columnMapping.convertValue(sqlRecordSession, fieldObject, pKColumn.getSqlType()),
                  pKColumn));
         } else {
            keyStatement = SqlStatement.of(CellValue.ofValue((Object) null, pKColumn));
         }
      } else {
         // Otherwise the target mapping runs on the resolved field and the key cell is read from
         // its statement.
         keyStatement = columnMapping.execute(sqlRecordSession, keyField);
      }
      String tableNameStr = "<null>";
      if (fTable != null) {
         tableNameStr = "'" + fTable.getName() + "'";
      }
      // A missing statement or cell is only logged, with the table name quoted or "<null>", and
      // the returned statement stays empty.
      if (keyStatement == null) {
         sqlRecordSession.getLogger().warn("Missing primary key record for table " + tableNameStr + ".");
      } else {
         CellValue pkCV = keyStatement.getValue(pKColumn);

         if (pkCV == null) {
            sqlRecordSession.getLogger().warn("Missing primary key value for table " + tableNameStr + ".");
         } else {
            // The key is registered with the session for its table before being returned as a
            // single-cell statement.
            sqlRecordSession.recordKey(fTable, pkCV, false);
            statement = SqlStatement.of(pkCV);
         }
      }
      return statement;
   }

   private boolean isValidTarget(MongoMapping target) {
      return true;
   }

   @Override
   protected Map toMap() {
      Map m = super.toMap();
      m.put("type", REFERENCE_TYPE);
      m.put("referenceFieldName", referenceFieldName);
      return  m;
   }

   public static ReferenceMapping create(RelationalMapping linkParent, Map values) {
      String currentName = (String) values.get("referenceFieldName");
      // The target starts as null; fromMap runs before setMapping, so the stored fields are
      // restored before the parent link is set.
      ReferenceMapping link = new ReferenceMapping(currentName, null);
      link.fromMap(values);
      link.setMapping(linkParent);
      return link;
   }

   @Override
   public PrimaryKeyStrategy copyStrategy() {
      return copy();
   }

   @Override
   public MappingTreeNode copyNode() {
      return copy();
   }
}
