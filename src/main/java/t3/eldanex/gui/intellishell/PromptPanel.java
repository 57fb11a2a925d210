package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.shell.parse.ShellParser;

/**
 * The prompt under the shell's console: a statement typed here runs in the shell when Enter is
 * pressed (Shift+Enter starts a new line), and the arrow keys at its first or last line go through
 * the statements run before.
 */
class PromptPanel extends Composite {

    private final IntelliShellController controller;
    private final StyledText input;
    private final List<String> history = new ArrayList<>();
    private int historyIndex;

    PromptPanel(Composite parent, IntelliShellController controller) {
        super(parent, SWT.NONE);
        this.controller = controller;
        GridLayout layout = new GridLayout(3, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        setLayout(layout);

        new Label(this, SWT.NONE).setText(">");
        input = new StyledText(this, SWT.BORDER | SWT.MULTI | SWT.WRAP);
        input.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        input.addVerifyKeyListener(e -> {
            if ((e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR) && (e.stateMask & SWT.SHIFT) == 0) {
                e.doit = false;
                run();
            } else if (e.keyCode == SWT.ARROW_UP && input.getLineAtOffset(input.getCaretOffset()) == 0) {
                e.doit = !recall(-1);
            } else if (e.keyCode == SWT.ARROW_DOWN
                    && input.getLineAtOffset(input.getCaretOffset()) == input.getLineCount() - 1) {
                e.doit = !recall(1);
            }
        });
        Menu menu = new Menu(input);
        menu.addMenuListener(new RunPromptMenuListener(this, menu));
        input.setMenu(menu);

        Button runButton = new Button(this, SWT.PUSH);
        runButton.setImage(IconManager.getIcon(IconKey.Run));
        runButton.setToolTipText("Run the prompt");
        runButton.addSelectionListener(new PromptRunButtonListener(this));
    }

    IntelliShellController getController() {
        return controller;
    }

    /**
     * Runs the prompt's statement in the shell, when the shell is free, and empties the prompt.
     */
    void run() {
        String text = input.getText().strip();
        if (text.isEmpty() || !controller.isIdle()) {
            return;
        }
        if (history.isEmpty() || !history.get(history.size() - 1).equals(text)) {
            history.add(text);
        }
        historyIndex = history.size();
        input.setText("");
        controller.executeCommand(ShellParser.parse(text, controller.isMultiScriptMode()), true);
    }

    /** Shows the statement run before (step -1) or after (step 1); false at the end of the list. */
    private boolean recall(int step) {
        int index = historyIndex + step;
        if (index < 0 || index > history.size()) {
            return false;
        }
        historyIndex = index;
        input.setText(index == history.size() ? "" : history.get(index));
        input.setCaretOffset(input.getCharCount());
        return true;
    }

    @Override
    public boolean setFocus() {
        return input.setFocus();
    }
}
