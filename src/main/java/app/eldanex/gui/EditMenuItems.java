package app.eldanex.gui;

import app.utils.gui.ContextMenuItem;

/**
 * The copy and paste items that {@link EditMenuBuilder} adds to the Edit menu, kept together so
 * the menu listener can update them when the menu opens.
 */
record EditMenuItems(ContextMenuItem copyValueAsTextItem, ContextMenuItem copyValueItem,
        ContextMenuItem copyFieldItem, ContextMenuItem copyFieldPathItem, ContextMenuItem copyDocumentItem,
        ContextMenuItem pasteDocumentsItem) {
}
