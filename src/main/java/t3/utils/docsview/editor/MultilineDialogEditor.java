/*
 * Modal dialog that edits a value as multi-line text in a CodeEditor, optionally with a
 * collection-history checkbox. A value arrives through setText into the text field, is shown in
 * the editor, and on OK (button or MOD1+Enter) is copied back into text and returned by getResult.
 * Toggling word wrap calls back into setWordWrap, which rebuilds the editor widget and carries its
 * content and selection over. JFace builds the dialog area before the button bar, and that order
 * matters because createButtonsForButtonBar reads textEditor.
 */
package t3.utils.docsview.editor;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import app.utils.OperatingSystem;
import t3.utils.editor.CodeFormat;
import t3.utils.editor.code.MultilineEditorListener;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutTable;

public class MultilineDialogEditor extends ValueEditorDialog implements MultilineEditorListener {
	private final String title;
	private final CodeFormat language;
	/**
	 * Holds the value before the editor exists and after OK closes the dialog. It starts as "", so
	 * an unset dialog opens empty.
	 */
	private String text = "";
	private Composite container;
	public t3.utils.editor.code.CodeEditor textEditor;
	private Label messageLabel;
	/**
	 * When true, OK starts disabled and is enabled only while the stripped editor text is
	 * non-empty.
	 */
	protected boolean okDisabledWhenEmpty;
	protected Button okButton;
	/**
	 * Optional note shown under the editor; only the protected constructor sets it.
	 */
	private String message = null;
	protected Button wordWrapButton;
	/**
	 * Null when built through the protected constructor; then no history checkbox is shown and
	 * open skips clearing the condition.
	 */
	app.capture.CaptureFlags collectionHistory;
	
	/**
	 * Plain-text editor with no language and OK always enabled.
	 */
	public MultilineDialogEditor(Shell parentShell, app.capture.CaptureFlags collectionHistory) {
        this(parentShell, "Multiline Editor: Text", CodeFormat.NO_LANGUAGE, collectionHistory);
    }

	private MultilineDialogEditor(Shell parentShell, String title, CodeFormat language, app.capture.CaptureFlags collectionHistory) {
        this(parentShell, title, language, false, collectionHistory);
    }

	private MultilineDialogEditor(Shell parentShell, String title, CodeFormat language, boolean okDisabledWhenEmpty, app.capture.CaptureFlags collectionHistory) {
        super(parentShell, null);
        this.title = title;
        this.language = language;
        this.okDisabledWhenEmpty = okDisabledWhenEmpty;
        this.collectionHistory = collectionHistory;
    }

	/**
	 * Sets a message and leaves collectionHistory null, so this form never shows the history
	 * option.
	 */
	protected MultilineDialogEditor(Shell parentShell, String title, CodeFormat language, boolean okDisabledWhenEmpty, String message) {
        super(parentShell, null);
        this.title = title;
        this.language = language;
        this.okDisabledWhenEmpty = okDisabledWhenEmpty;
        this.message = message;
    }
	
	@Override
    protected boolean isResizable() {
        return true;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(title);
    }

    @Override
	protected Control createDialogArea(Composite parent) {
        // Kept in a field because refreshEditor rebuilds the editor inside this same composite.
        container = (Composite) super.createDialogArea(parent);
        GridLayout gridLayout = t3.utils.swt.LayoutFactory.builder()
				.numColumns(1)
				.makeColumnsEqualWidth(false)
				.spacing(10, 10)
				.margins(10, 10).build();
        container.setLayout(gridLayout);
        
        createEditor();

        // collection history
        if (collectionHistory != null && collectionHistory.isInsertEnabled()) {
	        Composite historyRecord = new Composite(parent, SWT.NONE);
	        GridLayout historyRecordLayout = t3.utils.swt.LayoutFactory.builder()
					.numColumns(1)
					.makeColumnsEqualWidth(false)
					.spacing(10, 10)
					.margins(10, 10).build();
	        historyRecord.setLayout(historyRecordLayout);
	        // checkbox for recording histories
	        Button recordHistoryButton = new Button(historyRecord, SWT.CHECK);
	        GridData recordHistoryButtonGridData = t3.utils.swt.GridDataBuilder.builder()
	        	.alignment(SWT.FILL, SWT.FILL)
	        	.grab(true, false)
	        	.build();
	        recordHistoryButton.setLayoutData(recordHistoryButtonGridData);
	        recordHistoryButton.setText("Add documents updated through this operation to Collection History.");
	        // The checkbox is enabled only when batch mode, update and delete are all enabled.
	        recordHistoryButton.setEnabled(collectionHistory.isBatchMode() && collectionHistory.isUpdateEnabled() && collectionHistory.isDeleteEnabled());
	        recordHistoryButton.setSelection(collectionHistory.isDeleteEnabled());
	        recordHistoryButton.addSelectionListener(new RecordHistoryListener(this, recordHistoryButton));
	        // note
	        Text recordHistoryLabel = new Text(historyRecord, SWT.WRAP); 
	        GridData recordHistoryLabelGridData = t3.utils.swt.GridDataBuilder.builder()
	        	.alignment(SWT.FILL, SWT.FILL)
	        	.grab(true, false)
	        	.build();
	        recordHistoryLabel.setLayoutData(recordHistoryLabelGridData);
	        // A read-only Text painted with the parent's background reads as a wrapping label.
	        recordHistoryLabel.setEditable(false);
	        recordHistoryLabel.setBackground(parent.getBackground());
	        recordHistoryLabel.setText("This may increase the time necessary to complete this operation.");
	        // Greyed out under the same condition as the checkbox above.
	        recordHistoryLabel.setEnabled(collectionHistory.isBatchMode() && collectionHistory.isUpdateEnabled() && collectionHistory.isDeleteEnabled());
        }

        return container;
    }
    
    @Override
    protected Control createButtonBar(Composite parent) {
        // Stretches the button bar across the full dialog width.
        Control control = super.createButtonBar(parent);
        GridData gd = t3.utils.swt.GridDataBuilder.builder()
			.alignment(SWT.FILL, SWT.CENTER)
			.grab(true, false).build();
		control.setLayoutData(gd);
		return control;
    }

    @Override
	public int open() {
		// Clears the condition on every open, so a checkbox choice from an earlier run does not
		// carry over.
		if (collectionHistory != null) {
			collectionHistory.clearCondition();
		}
		return super.open();
	}
    
    @Override
    protected void createButtonsForButtonBar(Composite parent) {
    	// one more column for the word wrap checkbox
    	GridLayout gridLayout = (GridLayout)parent.getLayout();
    	// JFace's createButton adds a column for each button it makes, but this checkbox is
    	// created directly. Without the manual increment it would push the buttons onto a second
    	// row.
    	gridLayout.numColumns++;
    	
    	wordWrapButton = new Button(parent, SWT.CHECK);
    	wordWrapButton.setText("Enable word wrap");
    	wordWrapButton.addSelectionListener(new WordWrapListener(this));
    	// Reads textEditor, which exists only because createDialogArea has already run.
    	wordWrapButton.setSelection(textEditor.isWordWrap());
    	
        // Extra buttons are created here so they sit between the word-wrap box and OK/Cancel in
        // the row.
        createAdditionalButtons(parent);
        
        okButton = createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        if (okDisabledWhenEmpty) {
        	// OK starts disabled; the modify listener added in createEditor enables it once the
        	// text is non-blank.
        	okButton.setEnabled(false);
        }
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }

    @Override
    public String getDialogId() {
        return "DialogEditorMultiline";
    }

	/**
	 * wordWrapButton is null until the button bar is built, so a callback before then only
	 * rebuilds the editor.
	 */
	@Override
	public void setWordWrap(boolean wordWrap) {
		refreshEditor();
		if (wordWrapButton == null) {
			return;
		}
		wordWrapButton.setSelection(wordWrap);
	}
	
	/**
	 * The content and selection are taken from the live widget, not from text, so unsaved edits
	 * survive the rebuild. The message label is disposed and recreated so it stays below the new
	 * editor in the one-column grid; otherwise it would sit above it.
	 */
	private void refreshEditor() {
		if (!t3.utils.swt.UiThread.isNullOrDisposed(textEditor)) {
			String content = textEditor.getText();
			int[] selection = textEditor.getSelectionRange();
			textEditor.dispose();
			textEditor= null;
			if (!t3.utils.swt.UiThread.isNullOrDisposed(messageLabel)) {
				messageLabel.dispose();
				messageLabel = null;
			}
			createEditor();
			textEditor.setContent(content);
			textEditor.setSelectionRange(selection);
			container.layout(true, true);
		}
	}

	/**
	 * Creates the editor with its layout, shortcut and listeners, so each rebuild restores all of
	 * them. JAVA_JSON adds one more wrap flag bit, and the border style is left out on macOS. The
	 * height hint is ten times the converted line height; a 15-pixel line gives 150.
	 */
	private void createEditor() {
		int editorWrapFlags = 516;
        if (language == CodeFormat.JAVA_JSON) {
        	editorWrapFlags = editorWrapFlags | 0x400;
        }
        int editorFlags = (OperatingSystem.isMac() ? 0 : SWT.BORDER) | 2 | 0x40 | 4 | 0x10;
        textEditor = new t3.utils.editor.code.CodeEditor(container, editorFlags, language, editorWrapFlags, this);
        GridData gdata = t3.utils.swt.GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).grab(true, true).hint(450, t3.utils.swt.UiThread.toPixels(textEditor.getLineHeight()) * 10).build();
        textEditor.setLayoutData(gdata);
        textEditor.setText(text);
        
        // MOD1+Enter shortcut triggers the OK button
        ShortcutTable shortcuts = new ShortcutTable();
        // MOD1 plus Enter or keypad Enter calls okPressed, which saves the text before closing,
        // just as the button does.
        shortcuts
        	.whenKeyMatches((keyCode, stateMask) -> ShortcutSupport.modifiersMatch(SWT.MOD1, stateMask) && (keyCode == SWT.CR || keyCode == SWT.KEYPAD_CR))
        	.action(this::okPressed);
        textEditor.addKeyListener(ShortcutListeners.createKeyListener(shortcuts));
        
        if (okDisabledWhenEmpty) {
	        // strip() keeps whitespace-only input such as "  \n" from enabling OK.
	        textEditor.addModifyListener((ModifyListener) e -> okButton.setEnabled(!textEditor.getText().strip().isEmpty()));
        }
        
        // Created after the editor so it lays out beneath it.
        if (message != null) {
        	messageLabel = new Label(container, SWT.WRAP);
        	GridData gd5 = t3.utils.swt.GridDataBuilder.labelBuilder().grab(true, false).hint(450, SWT.DEFAULT).build();
        	messageLabel.setLayoutData(gd5);
        	messageLabel.setFont((FontFactory.getFont(ThemeFont.DIALOG_TITLE_DESCRIPTION_FONT, getShell().getDisplay())));
        	messageLabel.setText(message);
        }
	}
	
	@Override
	public void setText(Object value) {
		// A null value is ignored and the previous text stays. Any other value is stored via
		// toString, so Integer 42 becomes "42".
		if (null == value) {
			return;
		}
		
		text = value.toString();
		// Before the dialog area exists, createEditor picks the stored text up later.
		if (textEditor != null) {
			textEditor.setText(text);
		}
	}
	
	public String getText() {
		return text;
	}
	
	@Override
	protected void okPressed() {
		// Copied before super.okPressed, which closes the dialog. Cancel leaves text at the last
		// value set.
		text = textEditor.getText();
		super.okPressed();
	}
	
	@Override
	protected void initializeBounds() {
		super.initializeBounds();
		// The initial computed size becomes the minimum, so the dialog can grow but not shrink
		// below its layout.
		getShell().setMinimumSize(getShell().getSize());
	}

	@Override
	public Object getResult() {
		return getText();
	}

}
