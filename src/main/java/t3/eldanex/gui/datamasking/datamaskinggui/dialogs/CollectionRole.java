package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

/**
 * What the collection chosen in {@link CollectionChooserDialog} is for: the masking's source or its
 * target.
 */
public enum CollectionRole {
    /**
     * Only two roles exist; a chosen collection serves exactly one of them.
     */
    SOURCE, TARGET
}
