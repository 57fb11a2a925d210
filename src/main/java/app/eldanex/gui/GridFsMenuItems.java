package app.eldanex.gui;

import app.utils.gui.ContextMenuItem;

/**
 * The items of the GridFS menu, kept together so its listener can enable them when it opens.
 */
record GridFsMenuItems(ContextMenuItem openView, ContextMenuItem viewFile, ContextMenuItem renameFile,
        ContextMenuItem editMetaData, ContextMenuItem saveToDisk, ContextMenuItem removeFiles,
        ContextMenuItem addFile, ContextMenuItem copyBucket, ContextMenuItem dropBuckets) {
}
