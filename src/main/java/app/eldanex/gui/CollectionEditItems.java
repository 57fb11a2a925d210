package app.eldanex.gui;

import app.utils.gui.ContextMenuItem;

/**
 * The Collection menu's items that change the selected collections: rename, duplicate, clear and
 * drop.
 */
record CollectionEditItems(ContextMenuItem rename, ContextMenuItem duplicate, ContextMenuItem truncate,
        ContextMenuItem drop) {
}
