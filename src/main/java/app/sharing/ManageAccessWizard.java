package app.sharing;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

import app.elderex.EldeRexApi;
import app.elderex.FolderShare;
import t3.common.http.ApiResponse;
import t3.resource.ShareRole;
import t3.sharing.SharedResource;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.ExtendedWizard;

/**
 * The access wizard of a shared folder: its first page lists the folder's members and their roles
 * as the sharing service has them; the next page (for the folder's admins) invites new members by
 * e-mail address in a chosen role.
 */
public class ManageAccessWizard extends ExtendedWizard {

    private final SharedResource share;
    private MembersPage membersPage;
    private InvitePage invitePage;

    public ManageAccessWizard(SharedResource share) {
        this.share = share;
        setNeedsProgressMonitor(false);
    }

    @Override
    public void addPages() {
        membersPage = new MembersPage();
        addWizardPage(membersPage);
        invitePage = new InvitePage();
        addWizardPage(invitePage);
    }

    @Override
    public boolean canFinish() {
        return getContainer() != null && getContainer().getCurrentPage() == invitePage && invitePage.isPageComplete();
    }

    /**
     * Invites the typed addresses in the chosen role; the dialog stays open when the service
     * refuses.
     */
    @Override
    public boolean performFinish() {
        List<app.resource.Participant> invited = invitePage.getEmails().stream()
                .map(email -> new app.resource.Participant(email, invitePage.getRole())).toList();
        ApiResponse response = EldeRexApi.shareFolder(share.getId().toHexString(), invited,
                e -> Logger.warn(e, "Inviting members to {} failed", share.getName()));
        if (response == null || response.getStatusCode() >= 300) {
            MessageDialogs.showError(getShell(), "Invitation failed",
                    "The members could not be invited to \"" + share.getName() + "\". Team Sharing is not available at the moment.");
            return false;
        }
        return true;
    }

    /** The folder's members with their roles. */
    private final class MembersPage extends WizardPage {

        MembersPage() {
            super("members");
            setTitle("Members of " + share.getName());
            setDescription("The people who can see the folder's resources, and their roles.");
        }

        @Override
        public void createControl(Composite parent) {
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout(1, false));
            Table table = new Table(area, SWT.BORDER | SWT.FULL_SELECTION);
            table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            table.setHeaderVisible(true);
            for (String title : new String[] { "Name", "E-mail", "Role" }) {
                TableColumn column = new TableColumn(table, SWT.NONE);
                column.setText(title);
                column.setWidth(170);
            }
            List<FolderShare> members = EldeRexApi.getFolderShares(share.getId().toHexString());
            for (FolderShare member : members) {
                TableItem item = new TableItem(table, SWT.NONE);
                item.setText(new String[] { String.valueOf(member.getName()), member.getEmail(),
                        member.getRole() == null ? "" : member.getRole().name().toLowerCase() });
            }
            if (members.isEmpty()) {
                setMessage("No members could be listed: Team Sharing is not available at the moment.", WARNING);
            }
            setControl(area);
        }
    }

    /** The addresses to invite and their role. */
    private final class InvitePage extends WizardPage {
        private Text emails;
        private Combo role;

        InvitePage() {
            super("invite");
            setTitle("Invite members to " + share.getName());
            setDescription("E-mail addresses of the people to invite, separated by commas.");
            setPageComplete(false);
        }

        @Override
        public void createControl(Composite parent) {
            Composite area = new Composite(parent, SWT.NONE);
            area.setLayout(new GridLayout(2, false));
            new Label(area, SWT.NONE).setText("E-mail addresses:");
            emails = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP);
            emails.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            emails.addModifyListener(e -> validate());
            new Label(area, SWT.NONE).setText("Role:");
            role = new Combo(area, SWT.READ_ONLY);
            for (ShareRole r : ShareRole.values()) {
                role.add(r.name().toLowerCase());
            }
            role.select(ShareRole.EDITOR.ordinal());
            setControl(area);
        }

        List<String> getEmails() {
            return Arrays.stream(emails.getText().split("[,;\\s]+")).map(String::trim).filter(s -> !s.isEmpty()).toList();
        }

        ShareRole getRole() {
            return ShareRole.values()[Math.max(0, role.getSelectionIndex())];
        }

        private void validate() {
            List<String> list = getEmails();
            String wrong = list.stream().filter(e -> !e.matches("[^@\\s]+@[^@\\s]+")).findFirst().orElse(null);
            setErrorMessage(wrong == null ? null : "\"" + wrong + "\" is not an e-mail address.");
            setPageComplete(!list.isEmpty() && wrong == null);
        }
    }
}
