/*
 * Builds the ordered list of table columns for the rows held by a RowCollection and stores it
 * there through setSortedRows. Columns are gathered in a fixed sequence: hidden id columns, an
 * index column, a root column or the child columns found by walking every row's fields, then extra
 * id columns. Hidden, pinned and non-data columns are then moved to the front. The static lookups
 * resolve a column's path against one row's field. They share resolvePath, which walks object
 * children and array elements and rejects steps whose expected type does not match.
 */
package t3.utils.docsview.tableview;

import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import app.utils.docsview.ViewLevel;
import app.utils.docsview.ViewLevelPath;
import app.utils.document.ArrayField;
import app.utils.document.DocumentField;
import app.utils.document.DocumentContainer;
import app.utils.document.FieldType;
import app.utils.document.ObjectField;

public class ColumnFactory
{ private ColumnFactory(RowCollection rowCollection)
   { rows=rowCollection; }
  
  public static void install(RowCollection rowCollection)
  { rowCollection.setSortedRows(new ColumnFactory(rowCollection).buildColumns()); }
  
  public DocsViewNode getViewState()
  { return rows.getViewState(); }

  /**
   * Returns the array field at the column's array path, or empty when the row or path is null, the
   * path does not resolve, the column's declared type differs from the resolved field's type, or
   * the resolved field is not an array.
   */
  public static Optional findDocumentColumn
   (AbstractColumn col,CellContext row)
   { final ViewLevelPath path=col.getArrayPath();
     final DocumentField resolvedField;
     if ((row==null)||(path==null))
      { return Optional.empty(); }
     resolvedField=resolvePath(path,row.getField());
     if (resolvedField!=null)
      { if (col.findFieldType().map
             (t->t!=resolvedField.getFieldType()).orElse(false))
         return Optional.empty();
        if (resolvedField instanceof ArrayField)
         return Optional.ofNullable((ArrayField)resolvedField); }
     return Optional.empty(); }

  public static Optional findColumnValue
   (AbstractColumn col,CellContext row)
   { final ViewLevelPath path=col.getBasePath();
     final Optional result;
     final DocumentField parent,fieldValue;
     if (row==null)
      return Optional.empty();
     // Hidden columns resolve against the row's whole document instead of the row's own field. The
     // parent is resolved first, and the last path name is then looked up as an object child or an
     // array element.
     fieldValue=col.isHidden()?row.getField().getDocument():row.getField();
     parent=resolvePath(path.getParent(),fieldValue);
     if (parent!=null)
      { if (parent instanceof ObjectField)
         result=Optional.ofNullable(parent.getChild(path.getName()));
         else
        if (parent instanceof ArrayField)
         result=Optional.ofNullable
                 (((ArrayField)parent).getElement(path.getName()));
         else
         result=Optional.empty();
        // A declared column type that differs from the parent's type yields empty, even though a
        // child was found.
        if (col.findFieldType().map
             (t->t!=parent.getFieldType()).orElse(false))
         return Optional.empty();
        // For data and array-value columns, the table's element type must also match the parent's
        // type.
        if ((col.getSortColumn().isDataColumn()||
             (col.getSortColumn().isArrayValueColumn()))&&
             (col.getTable().getElementType().map
               (t->t!=parent.getFieldType()).orElse(false)))
         return Optional.empty(); }
      else
      result=Optional.empty();
     if (result.map(f->((DocumentField)f).getValue()).orElse("").equals("hello"))
      return result;
     return result; }

  /**
   * True when at least one row's document has an "_id" field. An empty list gives false.
   */
  private boolean hasIdField(List cells)
   { return cells.stream()
             .anyMatch(row->((CellContext)row).getField().getDocument().hasField("_id")); }
  
  private List buildColumns()
   { final List<AbstractColumn> result=new ArrayList<>();
     final List values=rows.getRows();
     // Id columns are added only when empty-hiding is off and some row actually carries "_id".
     // buildArrayColumns marks all of them hidden.
     if (!getViewState().getNode().isHideEmpty() && hasIdField(values))
      result.addAll(buildArrayColumns(values));
     if (getViewState().isArrayElement())
      result.add(createIndexColumn());
     // An expandable view shows a single root column and lists child columns only while that root
     // is expanded.
     if (getViewState().isExpandable())
      { final AbstractColumn rootColumn=createRootColumn();
        result.add(rootColumn);
        if (rootColumn.isExpanded())
         result.addAll
          (buildChildColumns
            (getViewState().getFieldPath(),ViewLevelPath.rootPath(),values)); }
      else
      { final List<AbstractColumn> children=buildChildColumns
         (getViewState().getFieldPath(),ViewLevelPath.rootPath(),values);
        result.addAll(children);
        // children holds the same column objects just added to result, so hiding them here also
        // hides them in result.
        if (getViewState().hasIdColumn())
         children.forEach(col->col.setHidden(true)); }
     // Each hidden id from the node becomes a data column under the view's field path. Blank names
     // are skipped, and so is any name that already has a data column.
     for (FieldNameType idFieldName: getViewState().getNode().getHiddenIds().stream().map(FieldNameType::new).collect(Collectors.toList()))
      { final String name=idFieldName.getName();
        if (!Strings.nullToEmpty(name).isEmpty() &&
              (!result.stream().anyMatch
               (c->c.getSortColumn().isDataColumn()&&
                   Objects.equals(c.getName(),name))))
         { final ViewLevelPath idPath=
            ViewLevelPath.child(getViewState().getFieldPath(),name);
           final AbstractColumn idCol=createColumn(idPath,ViewLevelPath.ofName(name,null));
           idCol.setDefaultType(idFieldName.getType());
           result.add(idCol); }}
     { final List<AbstractColumn> columns=result;
       // Non-data columns, hidden columns and pinned columns are moved to the front. The stream
       // filter keeps their relative order, and the remaining columns follow in their original
       // order.
       final Predicate<AbstractColumn> partitioner=c->
       ((c.getSortColumn()!=SortColumn.Data)&&(c.getSortColumn()!=SortColumn.ArrayValue))||
        c.hidden||
        getViewState().getNode().getPinnedColumns()
         .contains(c.getBasePath().pathRelativeTo(null));
       final List<AbstractColumn> pinnedCols=columns.stream()
        .filter(partitioner).collect(Collectors.toList());
       columns.removeAll(pinnedCols);
       columns.addAll(0,pinnedCols);
       // With empty-hiding on and nothing moved to the front, a fresh root column is placed first.
       if (getViewState().getNode().isHideEmpty()&&pinnedCols.isEmpty())
        { result.add(0,createRootColumn()); }}
     return result; }
  
  protected AbstractColumn createRootColumn()
   { return new ArrayValueColumn
      (this,getViewState(),ViewLevelPath.rootPath(),ViewLevelPath.rootPath()); }
  
  protected AbstractColumn createIndexColumn()
   { return new ArrayIndexColumn
      (this,getViewState(),ViewLevelPath.rootPath(),ViewLevelPath.ofName("[Index]",null)); }

  /**
   * False only for a DocumentContainer viewed at a top-level field path.
   */
  private boolean canShowRoot()
   { return !((getViewState().getSource() instanceof DocumentContainer)&&
    (!getViewState().getFieldPath().hasParent())); }
  
  /**
   * The fifth argument is true only for the id path. The sixth is true when the view's element
   * type is ARRAY or the path's parent has effective type ARRAY.
   */
  protected AbstractColumn createColumn(ViewLevelPath path,ViewLevelPath altPath)
   { return new FlexibleColumn
      (this,getViewState(),path,altPath,
       path.equals(ViewLevelPath.idPath()),
       getViewState().getElementType()
        .map(t->t==FieldType.ARRAY).orElse(false)||
             (path.hasParent()&&
              (path.getParent().effectiveType()==FieldType.ARRAY))); }
  
  /**
   * Resolves viewPath in each row and drops rows that do not resolve or whose type differs from
   * the view's element type. It collects child columns from the fields that remain, then flattens
   * the column tree.
   */
  protected List buildChildColumns
   (ViewLevelPath viewPath,ViewLevelPath altPath,Collection rows)
   { final List result=new ArrayList();
     final List matchingColumns=new ArrayList();
     final Optional projectionType=getViewState().getElementType();
     addChildColumns
      (matchingColumns,viewPath,altPath,
       ((Collection<CellContext>)rows).parallelStream()
       .map(row->
       { final DocumentField rowField=row.getField();
         final DocumentField result0=
          resolvePath
           (viewPath,
            viewPath.endsWith(ViewLevelPath.idPath())?rowField.getDocument():rowField);
         if (result0!=null)
          { // A different type than the one the column
            // requires, exclude it
            if ((Boolean)projectionType.map(t->result0.getFieldType()!=t).orElse(false))
             return null; }
         return result0; })
          .filter(q->q!=null)
           .collect(Collectors.toList()));
     flatten(result,matchingColumns);
     return result; }

  /**
   * Depth-first pre-order: a column with children a.b and a.c yields [a, a.b, a.c].
   */
  private void flatten(List result,List columns)
   { for (AbstractColumn column: (List<AbstractColumn>)columns)
      { result.add(column); flatten(result,column.getChildren()); }}
  
  /**
   * Creates one column per distinct child name across all parent fields, skipping the id path. For
   * each expanded column it recurses on that name's child values from every parent and attaches
   * the resulting columns as that column's children.
   */
  private void addChildColumns
   (List result,
    ViewLevelPath basePath,
    ViewLevelPath altPath,
    List parentFields)
   { final Map<String,AbstractColumn> existing=new HashMap<>();
     final List<AbstractColumn> candidates=
      ((List<DocumentField>)parentFields).stream().flatMap
       (p->((Collection<DocumentField>)p.getChildren()).parallelStream().map
        (c->
         { final ViewLevelPath nextBase,nextAlt;
           nextBase=ViewLevelPath.child(basePath,c.getName());
           nextAlt=ViewLevelPath.child(altPath,c.getName());
           if (nextBase.equals(ViewLevelPath.idPath()))
            { return null; }
           if (existing.get(c.getName())==null)
            { final AbstractColumn childColumn,tryElement;
              childColumn=createColumn(nextBase,nextAlt);
              // Only the first column created for a name is kept
              tryElement=existing.computeIfAbsent(c.getName(),n->childColumn);
              if (tryElement==childColumn)
               return tryElement; }
         return null; }).filter(c->c!=null)).collect(Collectors.toList());
     result.addAll(candidates);
     candidates.parallelStream().forEach(column->
     { if (column.isExpanded())
        { final List childValues=
           ((List<DocumentField>)parentFields).parallelStream()
            .map(f->f.getChild(column.getBasePath().getName()))
             .filter(c->c!=null).collect(Collectors.toList());
          final List grandChildColumns;
          grandChildColumns=new ArrayList();
          // The base path drives resolution at the next level, while the column's current path
          // becomes the alternate path.
          addChildColumns
           (grandChildColumns,
            column.getBasePath(),column.getPath(),childValues);
          column.getChildren().addAll(grandChildColumns); }}); }
  
  /**
   * Creates the "_id" column and, when the view has no id column of its own and the id column is
   * expanded, its child columns.
   */
  protected List buildArrayColumns(Collection rows)
   { final List<AbstractColumn> result;
     result=new ArrayList<>();
     final ViewLevelPath idPath=ViewLevelPath.idPath();
     final AbstractColumn idColumn=createColumn(idPath,idPath);
     result.add(idColumn);
     if (!getViewState().hasIdColumn() && idColumn.isExpanded())
      result.addAll(buildChildColumns(idColumn.basePath,ViewLevelPath.idPath(),rows));
     // When the root can be shown, every path ending in the id path is rebased onto documentIdPath
     // joined with that path's suffix from position 1.
     if (canShowRoot())
      for (AbstractColumn c: result)
       { final ViewLevelPath path=c.getPath();
         if (path.endsWith(ViewLevelPath.idPath()))
          { c.setPath
             (ViewLevelPath.concat
               (ViewLevelPath.documentIdPath(),
                ViewLevelPath.suffixFrom(path,1))); }}
     // Every column built here is hidden, which is why buildColumns later moves them to the front.
     result.forEach(f->f.setHidden(true));
     return result; }
  
  final RowCollection rows;

  /**
   * Walks path elements from the given field. Objects step to a child by name, arrays step to an
   * element by name, and any other field ends the walk with null. An empty path returns the field
   * itself.
   */
  private static DocumentField resolvePath(ViewLevelPath path,DocumentField field)
   { DocumentField context=field;
     for (int i=0;i<path.getElements().size();i++)
      { final ViewLevel element;
        element=path.getElements().get(i);
        final FieldType pathType=element.getExpectedType().orElse(null);
        if (context instanceof ObjectField)
         context=context.getChild(element.getName());
        else
        if (context instanceof ArrayField)
         context=((ArrayField)context).getElement(element.getName());
        else
         context=null;
        if (context==null)
         return null;
        else
         { if ((context instanceof ObjectField)&&
                pathType!=null&&
               (pathType!=FieldType.DOCUMENT)&&
               (pathType!=FieldType.OBJECT))
            return null;
           if ((context instanceof ArrayField)&&
                pathType!=null&&
               (pathType!=FieldType.ARRAY_DOCUMENT)&&
               (pathType!=FieldType.ARRAY))
            return null; }}
     return context; }
  
  }
