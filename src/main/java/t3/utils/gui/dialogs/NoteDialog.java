/*
 * Lets the user edit a short text note. The dialog shows a description, a wrapping text box
 * prefilled with the existing note, a live count of characters left, and a fixed info panel. Input
 * is capped at MAX_NOTE_LENGTH characters, with CRLF counted as one. Pressing OK stores the
 * trimmed text in note; after open() returns, getValue gives that note, or null when it is empty.
 */
package t3.utils.gui.dialogs;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.InfoMessagePanel;
import app.utils.OperatingSystem;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.StyledLabel;

/**
 * Dialog for adding/editing item notes
 */
public class NoteDialog extends Dialog {
    /**
     * Counted after CRLF pairs are turned into LF, so a Windows line break uses one character.
     */
    private static final int MAX_NOTE_LENGTH = 2000;

    private StyledLabel descriptionText;
    private Text noteText;
    private Label remainingLabel;

    private String title;
    private StyledString description;
    private String note;

    /**
     * Creates a dialog with the specified title and note. The dialog can be opened
     * (and blocked for) by {@link #open()}.
     *
     * @param parent current shell
     * @param title dialog title
     * @param description dialog description
     * @param existingNote current note
     */
    public NoteDialog(Shell parent, String title, StyledString description, String existingNote) {
        super(parent);
        this.title = title;
        this.description = description;
        // A null note becomes empty, so setText and the length checks never see null.
        this.note = existingNote == null ? "" : existingNote;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite container = (Composite) super.createDialogArea(parent);
        container.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).create());
        container.setLayout(LayoutFactory.fillDefaults()
                .numColumns(1)
                .margins(10, 10)
                .create());

        descriptionText = new StyledLabel(container, SWT.NONE);
        descriptionText.setStyledText(description);
        descriptionText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.CENTER).create());

        noteText = new Text(container, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        noteText.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true).span(2, 1).create());
        noteText.setText(note);
        noteText.setFocus();
        // Each edit refreshes the remaining count. The listener is registered after setText, so
        // the prefilled text does not fire it before remainingLabel exists.
        noteText.addModifyListener(event -> updateRemainingLabel());

        // On a Mac the widget's own limit applies. Elsewhere the verify listener turns inserted
        // CRLF into LF and cuts the insertion to what is left. Example: with 1995 characters
        // present, pasting 10 keeps the first 5.
        if (OperatingSystem.isMac()) {
            noteText.setTextLimit(MAX_NOTE_LENGTH);
        } else {
            noteText.addVerifyListener(event -> {
                event.text = event.text.replace("\r\n", "\n");
                int remaining = remainingChars();
                if (event.text.length() > remaining) {
                    event.text = event.text.substring(0, remaining);
                }
            });
        }

        remainingLabel = new Label(container, SWT.NONE);
        remainingLabel.setFont(JFaceResources.getFontRegistry().getItalic(JFaceResources.DEFAULT_FONT));
        remainingLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
        // Sets the initial count for the prefilled note, since no edit event has fired yet.
        updateRemainingLabel();

        String message = "A notepad icon will be shown next to items with a note and the " +
                "note will be displayed when the user hovers over the item. \n\n"+
                "Notes are only saved locally.";

        InfoMessagePanel infoPanel = new InfoMessagePanel(container, message);
        infoPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(1, 1).create());

        return container;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        // A null title leaves the shell text as the base class set it.
        if (title != null) {
            newShell.setText(title);
        }
    }

    @Override
    protected void buttonPressed(int buttonId) {
        if (buttonId == IDialogConstants.OK_ID) {
            // Only OK replaces note, and it stores the trimmed text; Cancel keeps the note passed
            // to the constructor.
            note = noteText.getText().trim();
        }
        super.buttonPressed(buttonId);
    }

    private int remainingChars() {
        // Clamped at zero, so a prefilled note longer than the limit shows 0 remaining. The verify
        // listener then cuts any insertion to nothing instead of taking a negative substring
        // length.
        return Math.max(MAX_NOTE_LENGTH - noteText.getText().replace("\r\n", "\n").length(), 0);
    }

    private void updateRemainingLabel() {
        remainingLabel.setText(remainingChars() + " characters remaining.");
    }

    /**
     * Returns the note which has been edited in the dialog
     *
     * @return note which has been edited in the dialog
     */
    public String getValue() {
        // An empty or whitespace-only note after OK yields null, as does Cancel when no note was
        // given.
        return note.isEmpty() ? null : note;
    }

    @Override
    protected Point getInitialSize() {
        // Asks the shell for its preferred size, using 600 by 330 as width and height hints.
        return getShell().computeSize(600, 330);
    }
}
