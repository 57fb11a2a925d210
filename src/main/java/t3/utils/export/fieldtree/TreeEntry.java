/*
 * Base tree node for export field selection: each entry holds a check state, a custom flag, a
 * visibility flag, a parent link and a child list, and children are found by field name. Paths
 * join names with dots below the root, and getByPath walks them back. fromMap rebuilds a tree from
 * a subclass's toMap output, choosing CSV or SQL by its type key. mergeFrom grafts another tree's
 * entries into this one.
 */
package t3.utils.export.fieldtree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.pmw.tinylog.Logger;

import t3.eldanex.gui.schema.CheckState;

public abstract class TreeEntry
{
  protected CheckState checkState;
  protected boolean custom;
  /**
   * Starts false, so FieldTreeFilter hides the entry while filtering is on until the flag is set.
   */
  private boolean visible = false;
  private TreeEntry parent;
  private List children = new ArrayList<>();

  public TreeEntry(CheckState checkState, boolean isCustom)
  {
    this.checkState = checkState;
    custom = isCustom;
  }

  public abstract TreeEntry copy();

  public TreeEntry getRoot()
  {
    if (parent == null)
      return this;
    return parent.getRoot();
  }

  public abstract void setFieldName(String name);

  public abstract String getFieldName();

  public CheckState getCheckState()
  {
    return checkState;
  }

  public void setCheckState(CheckState checkState)
  {
    this.checkState = checkState;
  }

  public boolean isChecked()
  {
    return checkState == CheckState.CHECKED;
  }

  public boolean isCustom()
  {
    return custom;
  }

  public void setCustom(boolean custom)
  {
    this.custom = custom;
  }

  public boolean addChild(TreeEntry entry)
  {
    // Names must be unique among siblings; a duplicate returns false and the entry stays with its
    // old parent.
    if (getChild(entry.getFieldName()) != null)
    {
      return false;
    }
    // Detaching first keeps the entry from being listed under two parents.
    entry.removeFromParent();
    children.add(entry);
    entry.parent = this;
    return true;
  }

  public void setParent(TreeEntry newParent)
  {
    // Unlike addChild, this skips the sibling-name check.
    if (newParent == parent) return;
    if (parent != null) parent.getChildren().remove(this);
    parent = newParent;
    parent.getChildren().add(this);
  }

  public void removeFromParent()
  {
    if (parent != null)
    {
      parent.getChildren().remove(this);
      parent = null;
    }
  }

  public List getChildren()
  {
    return children;
  }

  public TreeEntry getChild(String name)
  {
    for (TreeEntry entry : (List<TreeEntry>) getChildren())
    {
      if (entry.getFieldName().equals(name))
      {
        return entry;
      }
    }
    return null;
  }

  public TreeEntry getByPath(String path)
  {
    TreeEntry currentEntry = this;
    // Each dotted segment must match a child name in turn: a.b finds child a, then a's child b,
    // and any missing segment gives null.
    List<String> pathParts = Arrays.stream(path.split("\\.")).toList();
    for (String part : pathParts)
    {
      TreeEntry child = currentEntry.getChild(part);
      if (child == null)
      {
        return null;
      }
      currentEntry = child;
    }
    return currentEntry;
  }

  public List getAllDescendants()
  {
    List list = new ArrayList();
    // Pre-order: each child comes before its own descendants, and this entry itself is left out.
    for (TreeEntry child : (List<TreeEntry>) getChildren())
    {
      list.add(child);
      list.addAll(child.getAllDescendants());
    }
    return list;
  }

  public List getLeaves()
  {
    List list = new ArrayList();
    for (TreeEntry child : (List<TreeEntry>) getChildren())
    {
      if (!child.hasChildren())
      {
        list.add(child);
      }
      else
        list.addAll(child.getLeaves());
    }
    return list;
  }

  public List getCheckedDescendants()
  {
    List list = new ArrayList<>();
    for (TreeEntry child : (List<TreeEntry>) getChildren())
    {
      // Checked parents are not collected, but recursion still gathers checked leaves under
      // unchecked parents.
      if (child.getCheckState() == CheckState.CHECKED && !child.hasChildren())
      {
        list.add(child);
      }
      list.addAll(child.getCheckedDescendants());
    }
    return list;
  }

  public TreeEntry getParent()
  {
    return parent;
  }

  public boolean hasChildren()
  {
    return !children.isEmpty();
  }

  // A parent with a blank name (the root) adds no path segment
  public String getPath()
  {
    // For a blank-named root with child a and grandchild b, b's path is a.b.
    return (parent != null && !parent.getFieldName().isBlank() ? parent.getPath() + "." : "") + getFieldName();
  }
  
  public String getDisplayName()
  {
    return getFieldName() + (isCustom() ? " (custom field)" : "");
  }

  public boolean isVisible()
  {
    return visible;
  }

  public void setVisible(boolean visible)
  {
    this.visible = visible;
  }

  public abstract Map toMap();

  public abstract boolean isSameAs(TreeEntry treeEntry);

  public static TreeEntry fromMap(Map map)
  {
    if (map == null)
    {
      return null;
    }
    TreeEntry result = null;
    // A missing, null or unknown type, or any exception from a subclass builder, is logged and
    // gives null rather than being thrown.
    try
    {
      if (!map.containsKey("type"))
        throw new IllegalStateException();
      String type = (String) map.get("type");
      if (type == null)
        throw new IllegalStateException();
      if (type.equals("CSVFieldTreeEntry"))
      {
        result = CsvFieldTreeEntry.fromCsvMap(map);
      }
      else if (type.equals("SQLFieldTreeEntry"))
      {
        result = FieldNode.fromMap2(map);
      }
      else
      {
        throw new IllegalStateException(type);
      }
    }
    catch (Exception e)
    {
      Logger.error(e, "Failed to load tree entry");
    }
    return result;
  }

  // Entries missing from this tree are moved over and marked as custom and checked
  public void mergeFrom(TreeEntry entry)
  {
    // The list is built before the loop, so moving entries out of the source tree does not disturb
    // the iteration; the source tree loses every entry that is moved.
    List<TreeEntry> allDescendants = entry.getAllDescendants();
    for (TreeEntry child : allDescendants)
    {
      TreeEntry mappingKeyEntry = getByPath(child.getPath());
      // An entry already present at the same path keeps its own custom flag and takes only the
      // source's check state.
      if (mappingKeyEntry != null)
      {
        mappingKeyEntry.setCheckState(child.getCheckState());
        continue;
      }
      TreeEntry parentEntry;
      // Top-level source entries attach to this root; deeper ones attach at their parent's path,
      // which an earlier pre-order step has already matched or moved here.
      if (child.getParent() == child.getRoot()) {
        parentEntry = this;
      } else {
        parentEntry = getByPath(child.getParent().getPath());
      }
      child.removeFromParent();
      parentEntry.addChild(child);
      child.setCustom(true);
      child.setCheckState(CheckState.CHECKED);
      // The whole moved subtree is marked custom and checked, not only its top entry.
      for (TreeEntry list : (List<TreeEntry>) child.getAllDescendants()) {
        list.setCustom(true);
        list.setCheckState(CheckState.CHECKED);
      }
    }
  }
}
