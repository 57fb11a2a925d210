package app.utils;

import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolderEvent;

import t3.utils.ar.tabs.ContentTabItem;

/**
 * Handles the close button of a tab: the tab closes only when its content agrees, which content
 * with unsaved work may first ask the user about.
 */
public class TabFolderListener extends CTabFolder2Adapter {

    @Override
    public void close(CTabFolderEvent event) {
        // Other items are left to the folder's own handling.
        if (!(event.item instanceof ContentTabItem)) {
            return;
        }
        // The item disposes itself when its content agrees, so the folder must not dispose it too.
        event.doit = false;
        ContentTabItem item = (ContentTabItem) event.item;
        // When the content refuses, the tab stays open because doit is already false.
        if (TabActions.canClose(item)) {
            item.close(false);
        }
    }
}
