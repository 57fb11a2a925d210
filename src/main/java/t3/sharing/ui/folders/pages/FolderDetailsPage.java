package t3.sharing.ui.folders.pages;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.resource.Participant;
import t3.resource.ShareRole;
import t3.utils.query.bookmarks.common.BookmarkUtils;

/**
 * First page of the new shared folder wizard: the folder's name and the people to invite into it,
 * with their role.
 */
public class FolderDetailsPage extends WizardPage {

    private Text nameText;
    private Text membersText;
    private Combo roleCombo;
    private String folderName = "";
    private List<String> emails = List.of();
    /**
     * The combo preselects this role; getPermissions gives it to every invitee.
     */
    private ShareRole role = ShareRole.EDITOR;

    protected FolderDetailsPage() {
        super("folderDetails");
        setTitle("Shared folder");
        setDescription("Name the folder and invite the people to share it with.");
        // The page stays incomplete until validate runs on the first edit or selection.
        setPageComplete(false);
    }

    @Override
    public void createControl(Composite parent) {
        Composite area = new Composite(parent, SWT.NONE);
        area.setLayout(new GridLayout(2, false));
        new Label(area, SWT.NONE).setText("Folder name:");
        nameText = new Text(area, SWT.BORDER);
        nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        nameText.addModifyListener(e -> validate());
        new Label(area, SWT.NONE).setText("Invite (e-mail addresses):");
        membersText = new Text(area, SWT.BORDER | SWT.MULTI | SWT.WRAP);
        membersText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        membersText.addModifyListener(e -> validate());
        new Label(area, SWT.NONE).setText("Role:");
        roleCombo = new Combo(area, SWT.READ_ONLY);
        for (ShareRole r : ShareRole.values()) {
            roleCombo.add(r.name().toLowerCase());
        }
        // Selecting by ordinal works because the loop adds the roles in values() order.
        roleCombo.select(role.ordinal());
        roleCombo.addListener(SWT.Selection, e -> validate());
        setControl(area);
    }

    private void validate() {
        folderName = nameText.getText().trim();
        emails = Arrays.stream(membersText.getText().split("[,;\\s]+")).map(String::trim).filter(s -> !s.isEmpty()).toList();
        // With nothing selected the index is -1; max falls back to the first role.
        role = ShareRole.values()[Math.max(0, roleCombo.getSelectionIndex())];
        // The check is loose: one "@" with non-blank text on each side, so "a@b" passes.
        String wrong = emails.stream().filter(e -> !e.matches("[^@\\s]+@[^@\\s]+")).findFirst().orElse(null);
        // Only the first failing check is shown, in this order: an empty name, a name too long,
        // then the first bad address.
        String error = folderName.isEmpty() ? "Enter the folder's name."
                : folderName.length() > BookmarkUtils.MAX_NAME_LENGTH ? BookmarkUtils.getNameLengthHint("folder")
                : wrong != null ? "\"" + wrong + "\" is not an e-mail address." : null;
        setErrorMessage(error);
        setPageComplete(error == null);
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * @return The people to invite, each in the chosen role
     */
    public List<Participant> getPermissions() {
        return emails.stream().map(email -> new Participant(email, role)).toList();
    }

    /**
     * @return How many people are invited
     */
    public int getResourceCount() {
        return emails.size();
    }
}
