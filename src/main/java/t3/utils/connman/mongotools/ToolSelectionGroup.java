/*
 * Builds one titled block of three radio choices for a named tool: the copy bundled with the
 * application, the one found on PATH, or a user-given path that is typed in or picked with a file
 * chooser. The package-level listeners call setCustomEnabled and touch the pathButton,
 * customButton and pathText fields directly to keep the text field and picker in step with the
 * chosen radio. Callers can preselect a choice from a tool definition, read the choice back as a
 * new tool definition, refresh the bundled label with a version, and enable or reset the block.
 */
package t3.utils.connman.mongotools;

import com.google.common.base.Strings;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import app.utils.AppInfo;
import app.utils.OperatingSystem;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.executable.BundledTool;
import t3.utils.executable.OnPathExecutable;
import t3.utils.executable.ToolDefinition;
import t3.utils.executable.ToolFactory;
import t3.utils.executable.ToolVersion;
import t3.utils.executable.UserSpecifiedTool;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class ToolSelectionGroup {
    private final String toolName;

    private Composite container;
    private Button bundledButton;

    Button pathButton;
    Button customButton;

    private ToolBar fileToolBar;
    private ToolItem fileItem;
    private Composite customPathComposite;

    Text pathText;

    /**
     * A null or empty name is rejected at once because it drives every label and every definition
     * built by getExecutable; the controls are created in the constructor.
     */
    protected ToolSelectionGroup(Composite parent, String toolName) {
        if (Strings.isNullOrEmpty(toolName)) {
            throw new RuntimeException("toolName cannot be null or empty");
        }

        this.toolName = toolName;

        createControls(parent);
    }

    /**
     * The inset grid has two columns and every row spans both, except the bundled radio when no
     * bundled copy exists, which leaves the second cell to an info toolbar. The custom path text
     * and picker start disabled until the custom radio is chosen.
     */
    public Composite createControls(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(
                LayoutFactory.fillDefaults().spacing(SWT.DEFAULT, 0).create());
        container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Composite titleComp = new Composite(container, SWT.NONE);
        titleComp.setLayout(
                LayoutFactory.fillDefaults()
                        .margins(5, 5)
                        .create());
        titleComp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        Label titleLabel = new Label(titleComp, SWT.NONE);
        titleLabel.setText(StringUtils.capitalize(toolName));

        titleLabel.setFont(
                JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

        Composite insetComp = new Composite(container, SWT.NONE);

        insetComp.setLayout(LayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).numColumns(2).create());

        insetComp.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

        bundledButton = new Button(insetComp, SWT.RADIO);
        bundledButton.setText(buildButtonText(null));
        bundledButton.addSelectionListener(new DisableToolListener(this));

        // When the tool is not bundled, the bundled radio is disabled and an info item explains
        // why; otherwise the radio takes the full row.
        boolean hideBundledToolInfo = (!ToolFactory.isBundled(toolName));

        if (hideBundledToolInfo) {
            bundledButton.setEnabled(false);
            bundledButton.setLayoutData(GridDataBuilder.swtDefaults().create());

            ToolBar toolBar = WidgetFactory.TOOL_BAR.create(insetComp);
            toolBar.setLayoutData(
                    GridDataBuilder.fillDefaults()
                            .align(SWT.LEFT, SWT.CENTER)
                            .grab(false, false)
                            .create());

            ToolItem toolItem = new ToolItem(toolBar, SWT.PUSH);

            toolItem.setImage(IconManager.getIcon(IconKey.Info));

            toolItem.addSelectionListener(new BundledInfoListener(this, insetComp, toolBar));
        } else {
            bundledButton.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
        }

        pathButton = new Button(insetComp, SWT.RADIO);
        pathButton.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
        pathButton.setText(
                "Use the '" + toolName + "' executable found on the 'PATH' environment variable");
        pathButton.addSelectionListener(new PathOptionListener(this));

        customButton = new Button(insetComp, SWT.RADIO);
        customButton.setLayoutData(GridDataBuilder.swtDefaults().span(2, 1).create());
        customButton.setText("Use the following '" + toolName + "' executable:");

        customPathComposite = new Composite(insetComp, SWT.NONE);

        customPathComposite.setLayout(
                LayoutFactory.swtDefaults().numColumns(2).margins(0, 0).create());
        customPathComposite.setLayoutData(
                GridDataBuilder.swtDefaults().span(2, 1).grab(true, false).align(SWT.FILL, SWT.FILL).create());

        pathText = WidgetFactory.TEXT.create(customPathComposite);
        pathText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        pathText.setEnabled(false);

        customButton.addSelectionListener(new EnableToolListener(this));

        fileToolBar = WidgetFactory.TOOL_BAR.create(customPathComposite);
        fileToolBar.setLayoutData(GridDataBuilder.fillDefaults().create());

        fileItem = new ToolItem(fileToolBar, SWT.PUSH);
        fileItem.setImage(IconManager.getIcon(IconKey.FilePicker));
        // The browse listener gets the outer parent, whose shell then parents the file chooser.
        fileItem.addSelectionListener(new FileBrowseListener(this, parent));
        fileToolBar.setEnabled(false);
        return container;
    }

    /**
     * For a version string v the text reads Use the 'mongodump' executable (ver. v) bundled with,
     * followed by the full app name; a null or empty version drops the bracketed part and its
     * trailing space.
     */
    private String buildButtonText(String version) {
        return "Use the '"
                + toolName
                + "' executable "
                + (Strings.isNullOrEmpty(version) ? "" : ("(ver. " + version + ") "))
                + "bundled with "
                + AppInfo.getFullName();
    }

    /**
     * Called from the async UI callback after the background lookup, so the widgets may already be
     * disposed and are then skipped; the deep relayout lets the parents resize for the longer
     * label.
     */
    public void updateVersion(String version) {
        if (bundledButton.isDisposed() || container.isDisposed()) {
            return;
        }
        bundledButton.setText(buildButtonText(version));
        container.layout(true, true);
    }

    final void setCustomEnabled(boolean enabled)

    {
        pathText.setEnabled(enabled);
        fileToolBar.setEnabled(enabled);

        // on Linux the file picker image is swapped by hand to match the enabled state
        if (OperatingSystem.isLinux()) {
            // The choice rests on the item's own enabled flag, not on the enabled argument, and a
            // disabled copy is made only when an image is present.
            if (!fileItem.isEnabled() && (fileItem.getImage() != null)) {
                fileItem.setImage(UiThread.createDisabledImage(fileItem.getImage()));
            } else {
                fileItem.setImage(IconManager.getIcon(IconKey.FilePicker));
            }
        }
    }

    /**
     * Radios set in code fire no selection events, so the custom case enables the path controls
     * itself; a null or unknown definition falls back to the bundled choice.
     */
    public void setSelectedExecutable(ToolDefinition executable) {
        if (executable instanceof BundledTool) {
            bundledButton.setSelection(true);
        } else if (executable instanceof OnPathExecutable) {
            pathButton.setSelection(true);
        } else if (executable instanceof UserSpecifiedTool) {
            customButton.setSelection(true);

            setCustomEnabled(true);
            pathText.setText(executable.getPath());
        } else {
            bundledButton.setSelection(true); // default to bundled
        }
    }

    /**
     * Builds a fresh definition from whichever radio is selected: bundled uses the given version,
     * and custom uses the raw text of the field. Returns null when no radio is selected, as after
     * reset.
     */
    ToolDefinition getExecutable(ToolVersion defaultToolVersion) {
        ToolDefinition selectedExe = null;

        if (bundledButton.getSelection()) {
            selectedExe = ToolFactory.bundled(toolName, defaultToolVersion);
        } else if (pathButton.getSelection()) {
            selectedExe = ToolFactory.onPath(toolName);
        } else if (customButton.getSelection()) {
            selectedExe = ToolFactory.userSpecified(toolName, pathText.getText());
        }

        return selectedExe;
    }

    /**
     * These factories fix the tool name, which is also the key passed to ToolFactory.
     */
    static ToolSelectionGroup createMongodump(Composite parent) {
        return new ToolSelectionGroup(parent, "mongodump");
    }

    static ToolSelectionGroup createMongorestore(Composite parent) {
        return new ToolSelectionGroup(parent, "mongorestore");
    }

    /**
     * Disabling also disables the custom text and picker, and enabling restores them only while
     * the custom radio is selected. The bundled radio can be enabled only when ToolFactory reports
     * mongodump as bundled.
     */
    public void setEnabled(boolean enabled) {
        // if bundled mongo tools not available, prevent the button from being
        // set to enabled;
        boolean bundledToolExists = ToolFactory.isBundled("mongodump");
        bundledButton.setEnabled(bundledToolExists && enabled);
        customButton.setEnabled(enabled);
        setCustomEnabled(customButton.getSelection() && enabled);
        pathButton.setEnabled(enabled);
    }

    /**
     * Leaves no radio selected, the path empty and the custom controls disabled, so getExecutable
     * returns null until a choice is made.
     */
    public void reset() {
        bundledButton.setSelection(false);
        pathButton.setSelection(false);
        customButton.setSelection(false);

        pathText.setText("");

        bundledButton.setSelection(false);
        setCustomEnabled(false);
    }
}
