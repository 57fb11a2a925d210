package t3.eldanex.gui.aihelp;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The question area below the AI helper's conversation: a text field for the question, a line
 * for warnings, and the Configure and Ask buttons. Ctrl+Enter in the field asks as well. While
 * the field is empty and unfocused it shows a hint in grey.
 */
abstract class QuestionPanel extends Composite {

    static final String PLACEHOLDER = "Ask the AI Helper to write a query, e.g. \"find the orders of the last week\"";

    final Text questionText;
    final Label warningLabel;
    final Button configureButton;
    final Button askButton;
    private final Runnable onAsk;
    private final Runnable onChanged;
    private boolean placeholderShown;
    private boolean edited;

    QuestionPanel(Composite parent, Runnable onAsk, Runnable onChanged, Runnable onConfigure) {
        super(parent, SWT.NONE);
        this.onAsk = onAsk;
        this.onChanged = onChanged;
        setLayout(LayoutFactory.gridLayout().numColumns(1).margins(5, 5).build());

        questionText = new Text(this, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
        questionText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).hint(SWT.DEFAULT, 60).build());
        questionText.addListener(SWT.FocusIn, e -> hidePlaceholder());
        questionText.addListener(SWT.Modify, e -> {
            if (!placeholderShown) {
                edited = true;
            }
        });
        // the owner is told of an edited question once the field loses the focus
        questionText.addListener(SWT.FocusOut, e -> {
            if (edited) {
                edited = false;
                this.onChanged.run();
            }
            if (questionText.getText().isEmpty()) {
                showPlaceholder();
            }
        });
        questionText.addListener(SWT.KeyDown, e -> {
            if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.MOD1) != 0) {
                e.doit = false;
                ask();
            }
        });

        warningLabel = new Label(this, SWT.WRAP);
        warningLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        warningLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        ((org.eclipse.swt.layout.GridData) warningLabel.getLayoutData()).exclude = true;
        warningLabel.setVisible(false);

        Composite buttons = new Composite(this, SWT.NONE);
        buttons.setLayout(LayoutFactory.gridLayout().numColumns(2).margins(0, 0).build());
        buttons.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).align(SWT.END, SWT.CENTER).build());
        configureButton = new Button(buttons, SWT.PUSH);
        configureButton.setText("Configure prompt...");
        configureButton.setToolTipText("Choose the fields that the prompt describes");
        configureButton.addSelectionListener(new SelectionRunnerAdapter(this, onConfigure));
        askButton = new Button(buttons, SWT.PUSH);
        askButton.setText("Ask");
        askButton.setToolTipText("Ask the AI Helper (Ctrl+Enter)");
        askButton.addSelectionListener(new SelectionRunnerAdapter(this, this::ask));
        showPlaceholder();
    }

    private void ask() {
        if (askButton.isEnabled() && questionText.isEnabled()) {
            setInputEnabled(false);
            onAsk.run();
        }
    }

    /**
     * Enables Ask and Configure as far as the helper's settings and source allow, with a warning
     * saying what is missing.
     */
    abstract void updateControls();

    /**
     * Looks at the settings again, e.g. after they changed.
     */
    void refresh() {
        if (!isDisposed()) {
            updateControls();
            layout(true, true);
        }
    }

    /**
     * @return The question, empty while the hint is shown
     */
    String getQuestion() {
        return placeholderShown ? "" : questionText.getText().trim();
    }

    /**
     * @return The text as typed, for the saved state; empty while the hint is shown
     */
    String getQuestionText() {
        return placeholderShown ? "" : questionText.getText();
    }

    void setQuestion(String question) {
        placeholderShown = false;
        questionText.setForeground(null);
        questionText.setText(question == null ? "" : question);
        if (StringUtils.isEmpty(question) && !questionText.isFocusControl()) {
            showPlaceholder();
        }
    }

    void showPlaceholder() {
        placeholderShown = true;
        questionText.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        questionText.setText(PLACEHOLDER);
    }

    private void hidePlaceholder() {
        if (placeholderShown) {
            questionText.setText("");
            questionText.setForeground(null);
            placeholderShown = false;
        }
    }

    void focusInput() {
        if (!questionText.isDisposed() && questionText.isEnabled()) {
            questionText.setFocus();
        }
    }

    void setInputEnabled(boolean enabled) {
        if (isDisposed()) {
            return;
        }
        questionText.setEnabled(enabled);
        if (enabled) {
            updateControls();
        } else {
            askButton.setEnabled(false);
        }
    }

    void setAskEnabled(boolean enabled) {
        askButton.setEnabled(enabled);
    }

    void setConfigureEnabled(boolean enabled) {
        configureButton.setEnabled(enabled);
    }

    void showWarning(String warning) {
        boolean show = StringUtils.isNotEmpty(warning);
        warningLabel.setText(show ? warning : "");
        ((org.eclipse.swt.layout.GridData) warningLabel.getLayoutData()).exclude = !show;
        warningLabel.setVisible(show);
        layout(true, true);
    }

    void clearWarning() {
        showWarning(null);
    }
}
