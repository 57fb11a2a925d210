package t3.utils.export.dialog2;

import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.export.UpdatePolicy;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The target options of an export: the file name template (with the source name placeholder
 * offered from a drop-down), whether the name always follows a new source, and whether
 * incremental execution is shown; hiding it asks first when units use it.
 */
public class TargetOptionsPanel extends Composite {

    UpdatePolicy updatePolicy = UpdatePolicy.ASK_NEXT_TIME;
    boolean hasIncrementalUnits;
    boolean incrementalVisible = true;
    final Text templateText;
    private final Consumer<String> templateListener;

    public TargetOptionsPanel(Composite parent, String template, boolean hasIncrementalUnits, Consumer<String> templateListener) {
        super(parent, SWT.NONE);
        this.hasIncrementalUnits = hasIncrementalUnits;
        this.templateListener = templateListener;
        setLayout(LayoutFactory.fillDefaults().numColumns(3).create());

        new Label(this, SWT.NONE).setText("File name:");
        templateText = new Text(this, SWT.BORDER);
        templateText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        templateText.setText(template == null ? "" : template);
        templateText.addModifyListener(e -> onTemplateChanged());

        ToolBar toolBar = new ToolBar(this, SWT.FLAT);
        ToolItem insertItem = new ToolItem(toolBar, SWT.DROP_DOWN);
        insertItem.setText("Insert");
        Menu menu = new Menu(getShell(), SWT.POP_UP);
        MenuItem sourceItem = new MenuItem(menu, SWT.PUSH);
        sourceItem.setText("Source name");
        sourceItem.addSelectionListener(new SourceKeyInsertListener(this));
        insertItem.addSelectionListener(new DropdownMenuListener(this, insertItem, menu));
        addDisposeListener(e -> menu.dispose());

        new Label(this, SWT.NONE).setText("When the source changes:");
        Button askButton = new Button(this, SWT.RADIO);
        askButton.setText("Ask whether to update the file name");
        askButton.setSelection(true);
        askButton.addListener(SWT.Selection, e -> updatePolicy = UpdatePolicy.ASK_NEXT_TIME);
        Button alwaysButton = new Button(this, SWT.RADIO);
        alwaysButton.setText("Always update it");
        alwaysButton.addSelectionListener(new AlwaysUpdateListener(this));

        new Label(this, SWT.NONE).setText("Incremental execution:");
        Button keepButton = new Button(this, SWT.RADIO);
        keepButton.setText("Show");
        keepButton.setSelection(true);
        Button hideButton = new Button(this, SWT.RADIO);
        hideButton.setText("Hide");
        hideButton.addSelectionListener(new IncrementalExecutionListener(this, hideButton, keepButton));
        keepButton.addListener(SWT.Selection, e -> incrementalVisible |= keepButton.getSelection());
    }

    /** Tells the listener the template as it stands now. */
    void onTemplateChanged() {
        templateListener.accept(templateText.getText());
    }
}
