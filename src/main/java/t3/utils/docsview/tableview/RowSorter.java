/*
 * Computes the row order for the view's sort order and sort column and stores it in the
 * RowCollection through setRows. The column is looked up among the entries the collection holds in
 * getSortedRows. Natural order, or a column that cannot be found, gives the original rows.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Predicate;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

public class RowSorter
{ public RowSorter(RowCollection rowCollection)
   { this.rows=rowCollection; }
  
  public static void apply
   (RowCollection rowCollection,String lastResortColumn)
   { rowCollection.setRows
      (new RowSorter
            (rowCollection).sortedRows(Optional.ofNullable(lastResortColumn))); }

  private List sortedRows(Optional lastResortColumn)
   { final List result;
     final ColumnDefinition column;
     // Data sorts find their column by matching the node's sort text against column names.
     if (getViewState().getNode().getSortOrder()==SortOrder.Natural)
      { result=rows.getOriginalRows(); }
     else
      { if (getViewState().getNode().getSortColumn()==SortColumn.Data)
         { column=(ColumnDefinition)rows.getSortedRows().stream().filter
           (q->Objects.equals(((ColumnDefinition)q).getName(),getViewState().getNode().getSortText()))
            .findFirst()
             .orElse(null); }
        else
         { final Predicate oldPredicate=q->
                ((((ColumnDefinition)q).getSortColumn()==getViewState().getNode().getSortColumn())&&
                        ((!lastResortColumn.isPresent())||
                          (((ColumnDefinition)q).getName().equals(lastResortColumn.get()))));
           column=(ColumnDefinition)rows.getSortedRows().stream().filter(oldPredicate).findFirst()
                   .orElse(null); }
        if (column==null)
         result=rows.getOriginalRows();
         else
         { final RowComparator rowComparator=
            new RowComparator(column,getViewState().getNode().getSortColumn());
           // The sort works on a copy of the current rows. List.sort is stable, so ties keep their
           // current order.
           result=Lists.newArrayList(rows.getRows());
           result.sort(rowComparator);
           // Descending reverses the ascending result, which also reverses the order of tied rows.
           if (getViewState().getNode().getSortOrder()==SortOrder.Descending)
            Collections.reverse(result); }}
     return result; }
  
  public DocsViewNode getViewState()
  { return rows.getViewState(); }

  private final RowCollection rows;
  
  }
