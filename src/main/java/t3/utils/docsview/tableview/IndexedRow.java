/*
 * A CellContext that also carries a fixed integer index alongside its document field, read through
 * getIndex.
 */
package t3.utils.docsview.tableview;

import app.utils.document.DocumentField;

public class IndexedRow extends CellContext
{ public IndexedRow(DocumentField field,int index)
   { super(field);
     this.index=index; }

  public int getIndex() { return index; }
  
  private final int index;
  
  }
