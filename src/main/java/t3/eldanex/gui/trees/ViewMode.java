package t3.eldanex.gui.trees;

/**
 * How a {@link PrivilegeTreePanel} shows its privileges: editable, or as the read-only view of
 * MongoDB 2.6, whose Edit and Delete buttons stay as they are whatever is selected.
 */
public enum ViewMode {
    EDIT,
    VIEW_2_6
}
