/*
 * Holds a view's rows in three forms: an immutable copy in their original order, the current row
 * order set by the sorter, and a separately stored list filled through setSortedRows. A
 * selection's row indices are translated between original and current positions through a
 * bidirectional map. setRows marks that map stale, and it is rebuilt on the next translation.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Preconditions;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class RowCollection
{ public RowCollection
   (DocsViewNode viewState,
    Collection rows,
    DataSourceSelection sortState)
   { Preconditions.checkNotNull(viewState);
     Preconditions.checkNotNull(rows);
     Preconditions.checkNotNull(sortState);
     this.viewState=viewState;
     this.sortState=sortState;
     // ImmutableList.copyOf rejects null elements, so rows must not contain null.
     this.originalRows=ImmutableList.copyOf(rows);
     this.rows=new ArrayList(rows); }

  public ArrayList getSortedRows()
  { return sortedRows; }
  
  private void ensureIndexMap()
   { if (!indexDirty) return;
     // Example: original [A,B,C] and current [C,A,B] give the map {2→0, 0→1, 1→2}. Rows missing
     // from the original share key -1, and equal rows share one key, so only the later current
     // position is kept.
     final HashMap tempRowIndex=new HashMap();
     for (int i=0;i<originalRows.size();i++)
      tempRowIndex.put(originalRows.get(i),i);
     rowIndexMap.clear();
     for (int j=0;j<rows.size();j++)
      rowIndexMap.put(tempRowIndex.getOrDefault(rows.get(j),-1),j);
     indexDirty=false; }

  /**
   * Returns the selection with its row indices mapped from the original
   * row order to the current row order.
   */
  public DataSourceSelection sortedState()
  { ensureIndexMap();
    // Example, with the map above: selected index 0 (row A) becomes 1. Indices that have no
    // mapping become -1.
    return sortState.withRowIndices
            ((Collection)sortState.getRowIndices().stream()
              .map(q->rowIndexMap.getOrDefault(q,-1))
               .collect(Collectors.toList())); }

  public List<CellContext> getRows()
   { return Collections.unmodifiableList(rows); }

  public void setSortedRows(Collection sortedRows2)
  { this.sortedRows.clear();
    this.sortedRows.addAll(sortedRows2); }
  
  public void setSortState(DataSourceSelection selectionState)
  { Preconditions.checkNotNull(selectionState);
    this.sortState=selectionState; }

  /**
   * Sets the selection, mapping its row indices from the current
   * row order back to the original row order.
   * @param selectionState
   */
  public void rebaseSort(DataSourceSelection selectionState)
   { ensureIndexMap();
     // The inverse maps current positions back to original indices. Unmapped positions become -1.
     final BiMap mapBack=rowIndexMap.inverse();
     this.sortState=selectionState.withRowIndices
               ((Collection)selectionState.getRowIndices().stream()
                 .map(q->mapBack.getOrDefault(q,-1))
                  .collect(Collectors.toList())); }
  
  @SuppressWarnings("unchecked")
  public void setRows(List rows)
  { this.rows=new ArrayList(rows);
    // Only the stale flag is set here. The index map is rebuilt lazily by the next call to
    // sortedState or rebaseSort.
    indexDirty=true; }
  
  public DataSourceSelection getSortState()
   { return sortState; }

  public DocsViewNode getViewState()
  { return viewState; }

  public ImmutableList getOriginalRows()
  { return originalRows; }
  
  private final ImmutableList originalRows;
  private ArrayList sortedRows=new ArrayList();
  private DataSourceSelection sortState;
  private ArrayList rows=new ArrayList<>();
  private BiMap rowIndexMap=HashBiMap.create();
  private BiMap indexRowMap=HashBiMap.create();
  private boolean indexDirty=true;
  private DocsViewNode viewState;

}
