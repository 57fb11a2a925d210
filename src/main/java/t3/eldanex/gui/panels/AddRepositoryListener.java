/*
 * Adds a local repository when its toolbar item is selected. It asks for a name first, then for a
 * directory, and returns without changes if either dialog is cancelled. It then creates and
 * registers a LocalRepositoryNode, appends it to the owning panel's resources model and reloads
 * that model so the tree shows it.
 */
package t3.eldanex.gui.panels;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

import app.eldanex.gui.AppWindow;
import t3.localrepo.LocalRepositoryNode;
import t3.utils.gui.dialogs.ResizableInputDialog;
import t3.utils.swt.DirectoryChooser;

class AddRepositoryListener extends SelectionAdapter
{
    final ResourcesPanel owner;

    AddRepositoryListener(ResourcesPanel owner)
    {
        this.owner = owner;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        // The validator lambda returns null for every input, which JFace treats as valid, so any
        // text, including an empty one, is accepted.
        InputDialog dialog = new ResizableInputDialog(AppWindow.getShell(), "Select name", "Select name for the new local repository.", null, input -> null);
        int userResponse = dialog.open();

        if(userResponse != Window.OK)
        {
            return;
        }

        // The name is trimmed, so input of only spaces becomes an empty name.
        String repoName = dialog.getValue().trim();

        DirectoryChooser fc = new DirectoryChooser(owner.getShell(), "Select path");
        String dir = fc.chooseDirectory();

        if(dir == null)
        {
            return;
        }

        LocalRepositoryNode f = new LocalRepositoryNode(null, repoName, dir);
        f.register();
        owner.resourceTree.getResourcesModel().localRepositories.add(f);
        // The model is reloaded only after the node is added to localRepositories, so the rebuilt
        // tree includes it.
        owner.resourceTree.getResourcesModel().reload();

    }
}
