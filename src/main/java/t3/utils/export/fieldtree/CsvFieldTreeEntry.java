/*
 * Tree entry for CSV export fields, keyed by a plain field name. toMap flattens the descendants
 * into path, checked and custom records tagged CSVFieldTreeEntry, and fromCsvMap rebuilds a tree
 * from those records. copy round-trips through this pair and then restores the root's own state.
 */
package t3.utils.export.fieldtree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import t3.eldanex.gui.schema.CheckState;
import app.utils.document.DocumentField;

public class CsvFieldTreeEntry extends TreeEntry
{
  private String fieldName;

  public CsvFieldTreeEntry(DocumentField field)
  {
    super(CheckState.UNCHECKED, false);
    // A null document field gives an empty name, and getPath treats a parent with a blank name as
    // a root that adds no segment.
    this.fieldName = field == null ? "" : field.getName();
  }
  
  public CsvFieldTreeEntry(String fieldName)
  {
    this(fieldName, false);
  }

  public CsvFieldTreeEntry(String fieldName, boolean isCustom)
  {
    super(CheckState.UNCHECKED, isCustom);
    this.fieldName = fieldName;
  }

  @Override
  public String getFieldName()
  {
    return fieldName;
  }

  @Override
  public void setFieldName(String fieldName)
  {
    this.fieldName = fieldName;
  }

  public void sortRecursively(Comparator comparator)
  {
    // Leaves end the recursion, and children are sorted after their own subtrees, so every level
    // ends up ordered by the comparator.
    if (getChildren().isEmpty())
      return;
    for (TreeEntry entry : (List<TreeEntry>) getChildren())
      ((CsvFieldTreeEntry)entry).sortRecursively(comparator);
    getChildren().sort(comparator);
  }

  public Map toMap()
  {
    Map map = new HashMap();
    map.put("type", "CSVFieldTreeEntry");
    List list = new ArrayList();
    // Only descendants are recorded, not this entry, so the root's name, check state and custom
    // flag are absent from the map.
    for (TreeEntry entry : (List<TreeEntry>) getAllDescendants())
    {
      Map entryMap = new HashMap();
      entryMap.put("path", entry.getPath());
      entryMap.put("isChecked", entry.getCheckState() == CheckState.CHECKED);
      entryMap.put("isCustom", entry.isCustom());
      list.add(entryMap);
    }
    map.put("treeEntries", list);
    return map;
  }

  public TreeEntry copy()
  {
    // The root's state is copied separately because toMap does not record it.
    TreeEntry copy = fromMap(toMap());
    copy.checkState = checkState;
    copy.custom = custom;
    copy.setFieldName(getFieldName());
    return copy;
  }

  public boolean isSameAs(TreeEntry treeEntry)
  {
    boolean result = false;
    if (treeEntry instanceof CsvFieldTreeEntry)
    {
      CsvFieldTreeEntry csvEntry = (CsvFieldTreeEntry)treeEntry;
      // Compares only name, custom flag and check state; children play no part.
      result = csvEntry.getFieldName().equals(fieldName) && csvEntry.isCustom() == isCustom() && csvEntry.getCheckState() == getCheckState();
    }
    return result;
  }

  // Rebuilds the tree from the dotted paths stored by toMap()
  public static CsvFieldTreeEntry fromCsvMap(Map map)
  {
    CsvFieldTreeEntry root = new CsvFieldTreeEntry("");
    for (Map entryData: (List<Map>) map.get("treeEntries"))
    {
      String path = (String)entryData.get("path");
      List<String> pathParts = Arrays.asList(path.split("\\."));
      CsvFieldTreeEntry currentParent = root;
      for (String name : pathParts)
      {
        // Empty segments, as from a leading dot, create no node.
        if (name.isEmpty())
          continue;
        CsvFieldTreeEntry child = (CsvFieldTreeEntry) currentParent.getChild(name);
        // Existing nodes along a path are reused, so a record's flags apply only to the segments
        // it creates; records a then a.b give a the flags of record a and give b those of a.b.
        if (child == null)
        {
          CheckState checkState = ((Boolean) entryData.get("isChecked")).booleanValue() ? CheckState.CHECKED : CheckState.UNCHECKED;
          boolean isCustom = (boolean) entryData.get("isCustom");
          child = new CsvFieldTreeEntry(name, isCustom);
          child.setCheckState(checkState);
          currentParent.addChild(child);
        }
        currentParent = child;
      }
    }
    return root;
  }
}
