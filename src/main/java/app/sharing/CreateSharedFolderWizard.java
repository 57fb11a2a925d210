/*
 * Runs a two-page wizard that collects a folder name and permissions, then a set of resources, and
 * creates a shared folder from them. On finish it rejects more than MAX_RESOURCES selections, then
 * creates the empty folder, saves the selected resources into it and applies permissions. The
 * steps run in that order because the later ones need the folder the first returns. Each outcome
 * is reported to telemetry, together with the class names of failure causes gathered by a shared
 * callback, and errors are shown in dialogs.
 */
package app.sharing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;

import eldanex.mongodb.app.AppMain;
import app.resource.FolderResourceService;
import t3.sync.SharedFolderContents;
import app.resource.ResourceDetails;
import t3.sharing.ResourceItem;
import app.elderex.EldeRexApi;
import t3.sharing.ui.folders.pages.FolderDetailsPage;
import t3.sharing.ui.folders.pages.FolderPermissions;
import t3.sharing.ui.folders.pages.ResourceSharing;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.ExtendedWizard;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.swt.UiThread;

public class CreateSharedFolderWizard extends ExtendedWizard {
    /**
     * The check is strict greater-than, so exactly 100 resources pass and 101 are refused.
     */
    private static final int MAX_RESOURCES = 100;

    FolderDetailsPage folderPage;
    ResourceSharing resourcesPage;

    @Override
    public String getWindowTitle() {
        return "Create new shared folder";
    }

    @Override
    public IWizardPage getStartingPage() {
        return getFolderPage();
    }

    @Override
    public void addPages() {
        // Vetoing the Return traversal keeps the Enter key from triggering the shell's default
        // button.
        getShell().addListener(SWT.Traverse, event -> {
            if(event.detail == SWT.TRAVERSE_RETURN) {
                event.doit = false;
            }
        });
        this.folderPage = new NewFolderDetailsPage(this);
        addWizardPage(this.folderPage);
        this.resourcesPage = new NewFolderResourcesPage(this);
        addWizardPage(this.resourcesPage);
    }
    @Override
    public boolean canFinish() {
        if (getContainer() == null) {
            return false;
        }
        IWizardPage page = this.getContainer().getCurrentPage();
        if (page == null) {
            return false;
        }
        // Finishing is offered only on a page that cannot move forward, that is, the last one.
        if (page.canFlipToNextPage()) {
            return false;
        }
        return super.canFinish();
    }

    @Override
    public String getFinishLabel() {
        return "Create";
    }

    public FolderDetailsPage getFolderPage() {
        return this.folderPage;
    }

    @Override
    public boolean performFinish() {
        // Pages other than the resources page use the default finish behaviour.
        if (!(this.getContainer().getCurrentPage() instanceof ResourceSharing)) {
            return super.performFinish();
        }

        // The AtomicBoolean carries createFolder's result out of the lambda; showWhile runs the
        // action and shows a busy cursor until it returns.
        AtomicBoolean result = new AtomicBoolean();
        Runnable action = () -> AppMain.run(() -> result.set(createFolder()));
        BusyIndicator.showWhile(getShell().getDisplay(), action);
        // Returning false keeps the wizard open after a failure.
        return result.get();
    }

    private boolean createFolder() {
        List<String> errTypes = new ArrayList<>();
        // Only failures that have a cause add an entry, named by the cause's class.
        Consumer<Exception> onFailure = o -> {
            if (o.getCause() != null) {
                errTypes.add(o.getCause().getClass().getName());
            }
        };

        Map<ResourceItem, ResourceDetails> selectedItems = this.resourcesPage.getResources();

        if (selectedItems.size() > MAX_RESOURCES) {
            UiThread.execute(getShell(), () -> MessageDialogs.showError(getShell(), "Folder creation error", String.format("You have selected more than %s resources, which is the maximum number allowed per shared folder. Please select fewer resources and try again, or contact Acme Data support.", MAX_RESOURCES ))) ;
            // This path logs an empty property map, a count of 0 and a fixed error label instead
            // of collected causes.
            TelemetryLogger.INSTANCE.logCreateNewSharedFolderFinished(new HashMap<>(), 0, false, Collections.singletonList("Exceeds Max resource for folder."));
            return false;
        }

        //1. create an empty folder
        SharedFolderContents folderModel = EldeRexApi.createFolder(this.folderPage.getFolderName(), onFailure);

        // A null model means creation failed; the causes collected by onFailure go to telemetry.
        if (folderModel == null) {
            UiThread.execute(getShell(), () -> MessageDialogs.showError(getShell(), "Folder Creation Failed",
                    "The folder \"" + this.folderPage.getFolderName() + "\" could not be created."));
            TelemetryLogger.INSTANCE.logCreateNewSharedFolderFinished(new HashMap<>(), 0, false, errTypes);

            return false;
        }

        //2. upload resource settings to the shared folder
        FolderResourceService.saveResults(selectedItems, folderModel.sharedFolder);

        //3. apply permissions using the result.
        boolean result = FolderPermissions.apply(folderModel.sharedFolder, this.folderPage.getPermissions(), onFailure, getShell());
        if(result) {
            // The logged resource count comes from the folder page when permissions succeed and is
            // 0 when they fail.
            TelemetryLogger.INSTANCE.logCreateNewSharedFolderFinished(this.resourcesPage.getTelemetryProperties(), this.folderPage.getResourceCount(), true, errTypes);
        } else {
            TelemetryLogger.INSTANCE.logCreateNewSharedFolderFinished(this.resourcesPage.getTelemetryProperties(), 0, true, errTypes);
        }

        return result;
    }
}
