/*
 * A relationship that links a child table to its parent by adding a foreign-key column to the
 * parent's table. It always counts as embedding, so it owns a table named by its relationship
 * settings. collectRows resolves that table and then adds the foreign key, typed from the
 * primary-key strategy's column. executeBound emits the child's key and copies the same value into
 * the foreign-key column. The key name is persisted as "requestedForeignKeyName".
 */
package utils.sqlexport.mongomappings;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import veltavio.tosql.SqlObject;
import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.CellValue;
import t3.utils.sqlexport.model.Column;
import t3.utils.sqlexport.model.SqlStatement;
import t3.utils.sqlexport.model.SqlTable;

public class ForeignKeyMapping extends AbstractMapping implements RelationshipMapping {
   private String foreignKeyName;
   private Column foreignKey;


   public ForeignKeyMapping() {
      super();
   }

   public ForeignKeyMapping(ForeignKeyMapping toCopy) {
      super(toCopy);
      foreignKeyName = toCopy.foreignKeyName;
   }

   public ForeignKeyMapping copy() {
      return new ForeignKeyMapping(this);
   }

   @Override
   public boolean isEmbedding() {
      return true;
   }

   @Override
   protected void onBind() {
      super.onBind();
      foreignKeyName = defaultForeignKeyName();
   }

   public String getForeignKeyName() {
      return foreignKeyName;
   }

   public void setForeignKeyName(String foreignKeyName) {
      // A blank name falls back to the default, so the key name is only null if it was never set
      // or was loaded as null.
      if (StringUtils.isBlank(foreignKeyName)) {
         foreignKeyName = defaultForeignKeyName();
      }
      this.foreignKeyName = foreignKeyName;
   }

   protected String defaultForeignKeyName() {
      MongoMapping parent = (MongoMapping) getParent();
      String nameStr = "";
      if (parent != null) {
         nameStr = parent.getField().getName();
      }
      // A parent field named "address" gives "address_fk"; with no parent the result is "_fk".
      return nameStr + "_fk";
   }

   public Column getForeignKey() {
      return foreignKey;
   }

   @Override
   public void collectRows(List dest) {
      if (isBound()) {
         // The table is resolved before the parent table is looked up, since the foreign key
         // references the newly resolved table.
         SqlTable table = resolveTable(dest);
         SqlTable parentTable = getParentTable();
         if (parentTable != null) {
            PrimaryKeyStrategy pkStrategy = getLink();
            if (pkStrategy == null) {
               return;
            }
            SqlObject pkType;
            // A reference key takes its SQL type from the referenced field's type; any other
            // strategy uses the converter of its referenced column. If the reference target is
            // missing, no foreign key is added.
            if (pkStrategy instanceof ReferenceMapping) {
               ColumnFieldMapping pkField = ((ReferenceMapping) pkStrategy).getTargetRelation();
               if (pkField == null) {
                  return;
               }
               pkType = pkField.getTypeObject().getTypeObject();
            } else {
               pkType = getLink().getReferencedNode().getConverter();
            }
            foreignKey = parentTable.addForeignKey(foreignKeyName, table, pkType);
         }
      }
   }

   @Override
   protected SqlStatement executeBound(SqlRecordSession sqlRecordSession, DocumentField fieldObject) {
      PrimaryKeyStrategy link = getLink();
      if (link == null) {
         return SqlStatement.empty();
      }
      SqlStatement result = executePrimaryKey(sqlRecordSession, fieldObject);
      // The key value produced for the child row is looked up by the strategy's column and written
      // again into the parent's foreign-key column, linking the two rows.
      return result.append(SqlStatement.of(CellValue.ofValue(result.getValue(link.getReferencedNode()).getValue().getValue(), foreignKey)));
   }

   @Override
   public Map toMap() {
      Map result = super.toMap();
      result.put("type", RelationshipType.LINK_ON_PARENT.name());
      result.put("requestedForeignKeyName", foreignKeyName);
      return result;
   }

   @Override
   protected void fromMap(Map values) {
      // The base fields are restored first; the stored key name then replaces the default set when
      // the parent was attached.
      super.fromMap(values);
      foreignKeyName = (String) values.get("requestedForeignKeyName");
   }

   public static ForeignKeyMapping create(MongoMapping parent, Map values) {
      return (ForeignKeyMapping) populate(parent, new ForeignKeyMapping(), values);
   }
   @Override
   public RelationalMapping copyMapping() {
      return copy();
   }
   @Override
   public MappingTreeNode copyNode() {return copy();}

}
