package app.eldanex.gui;

import app.utils.gui.ContextMenuItem;

/**
 * The Collection menu's document dialog items: insert, update and delete.
 */
record DialogItems(ContextMenuItem insertDocument, ContextMenuItem updateDocument, ContextMenuItem deleteDocument) {
}
