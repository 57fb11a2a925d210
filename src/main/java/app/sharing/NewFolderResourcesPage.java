package app.sharing;

import t3.sharing.ui.folders.pages.ResourceSharing;

/**
 * The resources page of the {@link CreateSharedFolderWizard}.
 */
class NewFolderResourcesPage extends ResourceSharing {

    NewFolderResourcesPage(CreateSharedFolderWizard wizard) {
        // The page is bound to its wizard when it is made.
        setWizard(wizard);
    }
}
