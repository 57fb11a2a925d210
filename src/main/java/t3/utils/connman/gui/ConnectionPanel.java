package t3.utils.connman.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import t3.utils.store.AppSettings;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.verify.IntegerVerifyListener;

/**
 * The standard options of the shell that a connection's IntelliShell runs: the external shell's
 * path and options, its timeout, the history size, auto-completion and whether query assist is on
 * by default in new tabs. Unreadable numbers give 0.
 */
public class ConnectionPanel extends Composite {

    private final Text shellPathText;
    private final Text shellOptionsText;
    private final Text timeoutText;
    private final Text historySizeText;
    private final Button autoCompleteButton;
    private final Button queryAssistButton;

    public ConnectionPanel(final Composite parent) {
        super(parent, SWT.NONE);
        // The panel stacks the field grid and then the two check boxes, which are added straight
        // to it rather than to the grid.
        setLayout(LayoutFactory.fillDefaults().spacing(-1, 8).create());
        setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Composite grid = new Composite(this, SWT.NONE);
        // There are three columns: label, field, and a third cell. The browse button fills that
        // cell for the shell path, and every other field spans two columns to take it up.
        grid.setLayout(LayoutFactory.fillDefaults().numColumns(3).spacing(5, 5).create());
        grid.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        new Label(grid, SWT.NONE).setText("Shell path:");
        shellPathText = new Text(grid, SWT.BORDER);
        shellPathText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        Button browse = new Button(grid, SWT.PUSH);
        browse.setText("Browse...");
        browse.addListener(SWT.Selection, e -> {
            FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
            // open() gives null when the dialog is cancelled, which leaves the typed path as it
            // was.
            String path = dialog.open();
            if (path != null) {
                shellPathText.setText(path);
            }
        });

        new Label(grid, SWT.NONE).setText("Shell options:");
        shellOptionsText = new Text(grid, SWT.BORDER);
        shellOptionsText.setLayoutData(GridDataBuilder.fillDefaults().span(2, 1).grab(true, false).create());

        new Label(grid, SWT.NONE).setText("Shell timeout (seconds):");
        timeoutText = new Text(grid, SWT.BORDER);
        // The width hint of 70 keeps the number fields narrow, while the path and options fields
        // stretch.
        timeoutText.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).hint(70, -1).create());
        // The listener only filters typing; the getters still turn an empty or unreadable field
        // into 0.
        timeoutText.addVerifyListener(new IntegerVerifyListener());

        new Label(grid, SWT.NONE).setText("History size:");
        historySizeText = new Text(grid, SWT.BORDER);
        historySizeText.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).hint(70, -1).create());
        historySizeText.addVerifyListener(new IntegerVerifyListener());
        // History size starts from the application setting. The other fields stay empty until
        // their setters are called.
        historySizeText.setText(String.valueOf(AppSettings.getInstance().getHistorySize()));

        autoCompleteButton = new Button(this, SWT.CHECK);
        autoCompleteButton.setText("Enable auto-completion");

        queryAssistButton = new Button(this, SWT.CHECK);
        queryAssistButton.setText("Enable query assist by default in new IntelliShell tabs");
    }

    public String getShellPath() {
        // The text is trimmed, so a path of only spaces reads as empty.
        return shellPathText.getText().trim();
    }

    public void setShellPath(String path) {
        // Null clears the field, since SWT's Text.setText does not accept null.
        shellPathText.setText(path == null ? "" : path);
    }

    public String getShellOptions() {
        return shellOptionsText.getText().trim();
    }

    public void setShellOptions(String options) {
        shellOptionsText.setText(options == null ? "" : options);
    }

    public int getShellTimeout() {
        // An empty or unreadable field gives 0, the same as an entered 0.
        Integer value = UiThread.parseInteger(timeoutText);
        return value == null ? 0 : value;
    }

    public void setShellTimeout(int seconds) {
        timeoutText.setText(String.valueOf(seconds));
    }

    public int getHistorySize() {
        // As with the timeout, an empty or unreadable field gives 0.
        Integer value = UiThread.parseInteger(historySizeText);
        return value == null ? 0 : value;
    }

    public boolean isAutoCompleteEnabled() {
        return autoCompleteButton.getSelection();
    }

    public void setAutoCompleteEnabled(boolean enabled) {
        autoCompleteButton.setSelection(enabled);
    }

    public boolean isQueryAssistDefault() {
        return queryAssistButton.getSelection();
    }

    public void setQueryAssistDefault(boolean enabled) {
        queryAssistButton.setSelection(enabled);
    }
}
