/*
 * Base of the mapping tree: keeps the parent pointer and calls onBind the first time a parent is
 * set. It defines the abstract hooks for execution and map persistence. Row collection always
 * starts from the root node so the whole tree is gathered in one list.
 */
package utils.sqlexport.mongomappings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.utils.document.DocumentField;
import t3.utils.sqlexport.model.SqlStatement;

public abstract class MappingNode implements MappingTreeNode {
   private MappingTreeNode parent;

   public MappingNode() {

   }

   public MappingNode(MappingNode toCopy) {
      parent = toCopy.parent;
   }

   protected abstract void onBind();

   @Override
   public MappingTreeNode getParent() {
      return parent;
   }

   @Override
   public void setParent(MappingTreeNode newParent) {
      // onBind runs only on the move from no parent to a parent; re-parenting an attached node
      // keeps its current settings.
      boolean wasBound = parent != null;
      parent = newParent;
      if (parent != null && ! wasBound) {
         onBind();
      }
   }

   @Override
   public abstract boolean isBound();

   public final List collectRows() {
      List rows = new ArrayList();
      if (isBound()) {
         // Starts from the root rather than this node so the rows of the whole tree are collected;
         // unbound nodes return an empty list.
         getRootNode().collectRows(rows);
      }
      return rows;
   }

   public abstract SqlStatement execute(SqlRecordSession sqlRecordSession, DocumentField fieldObject);

   protected abstract SqlStatement executeBound(SqlRecordSession sqlRecordSession, DocumentField fieldObject);

   protected abstract Map toMap();

   protected abstract void fromMap(Map valuesMap);

}
