package app.eldanex.gui;

import app.utils.gui.ContextMenuItem;

/**
 * The Collection menu's items that work on a whole collection: profile, statistics, masking,
 * schema, reschema and compare (masking and reschema are null when their feature is off).
 */
record CollectionItems(ContextMenuItem profile, ContextMenuItem stats, ContextMenuItem mask,
        ContextMenuItem schema, ContextMenuItem reschema, ContextMenuItem compare) {
}
