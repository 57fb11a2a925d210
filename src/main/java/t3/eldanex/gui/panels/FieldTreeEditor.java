package t3.eldanex.gui.panels;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.explorer.tree.DocumentPair;

class FieldTreeEditor extends SelectionAdapter
{
    final CsvOptionsPanel owner;

    FieldTreeEditor(CsvOptionsPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The tree exists only after buildToolbar. The button is enabled only while a folder is
        // selected (see updateManageButton).
        if(owner.resourceTree != null)
        {
            DocumentPair selectedFolder = owner.resourceTree.getSelectedFolder();
            owner.resourceTree.openFolderWindow(selectedFolder);
        }
    }
}
