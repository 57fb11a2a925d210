/*
 * Kinds of table column that a sort can target. The predicates group them, and isDataColumn is
 * true for both Data and ArrayValue.
 */
package t3.utils.docsview.tableview;

import app.utils.Lifecycle;

public enum SortColumn implements Lifecycle
{ DocumentId,
  ArrayIndex,
  ArrayValue,
  Data;

  public boolean isIdColumn()
  { return this==DocumentId; }

  public boolean isArrayIndex()
  { return this==ArrayIndex; }

  public boolean isDataColumn()
  { return (this==Data)||
            (this==ArrayValue); }
  
  public boolean isArrayValueColumn()
  { return this==ArrayValue; }

  }
