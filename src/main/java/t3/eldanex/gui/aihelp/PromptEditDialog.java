package t3.eldanex.gui.aihelp;

import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import t3.eldanex.gui.aihelp.model.PromptData;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Configures the AI helper's prompt: which collections and which of their fields it describes.
 * The dialog edits a copy; OK hands the copy to the helper, Cancel drops it. Review prompt shows
 * the text that would be sent with the current choice.
 */
class PromptEditDialog extends BaseDialog {

    private static final int REVIEW_ID = IDialogConstants.CLIENT_ID + 1;
    private static final int SELECT_ALL_ID = IDialogConstants.CLIENT_ID + 2;
    private static final int SELECT_NONE_ID = IDialogConstants.CLIENT_ID + 3;

    private final AiHelpComposite owner;
    private final Consumer<PromptData> preview;
    private final PromptData model;
    private PromptCollectionList list;

    /**
     * @param original the prompt data as it was before editing
     * @param preview shows the prompt that the given data gives
     * @param model the copy that the dialog edits
     */
    PromptEditDialog(AiHelpComposite owner, Shell parentShell, PromptData original, Consumer<PromptData> preview,
            PromptData model) {
        super(parentShell, true);
        this.owner = owner;
        this.preview = preview;
        this.model = model;
        setDialogTitle("Configure prompt data");
        setHeaderText("Choose the fields that the AI Helper describes to the AI service");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        Composite container = new Composite(area, SWT.NONE);
        container.setLayout(LayoutFactory.gridLayout().numColumns(1).margins(0, 0).build());
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
        Label info = new Label(container, SWT.WRAP);
        info.setText("Only the names and types of the selected fields are sent, never their values.");
        info.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(480, SWT.DEFAULT).build());
        list = new PromptCollectionList(container, model);
        return area;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, SELECT_ALL_ID, "Select all", false);
        createButton(parent, SELECT_NONE_ID, "Select none", false);
        createButton(parent, REVIEW_ID, "Review prompt...", false);
        addDefaultButtons(parent);
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == REVIEW_ID) {
            preview.accept(model);
        } else if (buttonId == SELECT_ALL_ID || buttonId == SELECT_NONE_ID) {
            list.selectAll(buttonId == SELECT_ALL_ID);
        } else {
            super.buttonPressed(buttonId);
        }
    }

    @Override
    protected void okPressed() {
        owner.promptData = model;
        super.okPressed();
    }
}
