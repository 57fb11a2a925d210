package app.sharing;

import t3.sharing.ui.folders.pages.FolderDetailsPage;

/**
 * The folder details page of the {@link CreateSharedFolderWizard}.
 */
class NewFolderDetailsPage extends FolderDetailsPage {

    NewFolderDetailsPage(CreateSharedFolderWizard wizard) {
        // The page is bound to its wizard when it is made.
        setWizard(wizard);
    }
}
