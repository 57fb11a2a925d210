/*
 * Lays out two tool selection groups, mongorestore above a separator and mongodump below, and
 * exposes them as the panel's restore and dump executable settings. On construction it starts a
 * background thread that resolves the bundled tools at the default version and asks each for its
 * version, then posts the results to the UI thread to relabel each group's bundled option. Getters
 * turn the current radio choice into a tool definition using the fixed default version, while the
 * setters, enable and reset pass straight through to both groups.
 */
package t3.utils.connman.mongotools;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.pmw.tinylog.Logger;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.ToolCache;
import t3.utils.swt.UiThread;
import app.utils.NamedThread;
import t3.utils.connman.version.ServerVersion;
import t3.utils.executable.ToolDefinition;
import t3.utils.executable.ToolFactory;
import t3.utils.executable.ToolVersion;
import app.tool.MongoDumpExecutable;
import t3.tool.MongoRestore;

public class MongoToolsPanel extends Composite {

    /**
     * Fixed at the default version; it is used for the startup version lookup and for every
     * bundled definition built by the getters.
     */
    private final ToolVersion defaultSource = ToolVersion.DEFAULT;

    private ToolCache toolCache;

    private ToolSelectionGroup restoreToolPanel;
    private ToolSelectionGroup dumpToolPanel;

    public MongoToolsPanel(Composite parent) {
        super(parent, SWT.NONE);

        // The groups must exist before updateVersions runs, because its UI callback writes into
        // both of them.
        initLayout();

        updateVersions(defaultSource);
    }

    /**
     * Each tool is looked up in its own try block, so a failure for one still lets the other's
     * version through; a failed lookup leaves that entry null and is only logged at debug level.
     */
    private ToolVersions findVersions(ToolVersion toolVersion) {

        ServerVersion dumpToolVersion = null;
        ServerVersion restoreToolVersion = null;

        try {
            ToolDefinition dumpTool = ToolFactory.bundled("mongodump", toolVersion);
            String dumpPath = dumpTool.resolvePath();

            MongoDumpExecutable mongoDumpExecutable =
                    MongoDumpExecutable.create(dumpPath, dumpTool.getVersionString());

            dumpToolVersion = mongoDumpExecutable.getVersion();
        } catch (Exception e) {
            Logger.debug(e);
        }

        try {
            ToolDefinition restoreTool = ToolFactory.bundled("mongorestore", toolVersion);
            restoreToolVersion = MongoRestore.create(
                    restoreTool.resolvePath(), restoreTool.getVersionString())
                    .getVersion();
        } catch (Exception e) {
            Logger.debug(e);
        }

        return new ToolVersions(restoreToolVersion, dumpToolVersion);
    }

    private void updateVersions(ToolVersion selectedVersion) {
        // The lookup runs off the UI thread, and only the widget updates go back through
        // asyncExec, since SWT widgets may only be touched on the UI thread.
        new NamedThread(() -> {
            final ToolVersions toolVersions = findVersions(selectedVersion);

            UiThread.asyncExec(() -> {
                // A null version becomes a null string, which makes the group drop the version
                // part from its bundled button text.
                restoreToolPanel.updateVersion(
                        (toolVersions.restoreTool == null) ? null : toolVersions.restoreTool.toVersionString());
                dumpToolPanel.updateVersion(
                        (toolVersions.dumpTool == null) ? null : toolVersions.dumpTool.toVersionString());
            });

        }, "MongoToolsContainer::updateVersions").start();
    }

    private void initLayout() {
        setLayout(
                LayoutFactory.fillDefaults()
                        .spacing(SWT.DEFAULT, 10)
                        .create());

        setLayoutData(
                GridDataBuilder.fillDefaults()
                        .align(SWT.FILL, SWT.FILL)
                        .grab(true, true)
                        .create());

        restoreToolPanel = ToolSelectionGroup.createMongorestore(this);

        Composite sepComposite = new Composite(this, SWT.NONE);
        sepComposite.setLayout(LayoutFactory.fillDefaults().margins(5, 5).extendedMargins(0, 0, 10, 0).create());
        sepComposite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
        UiThread.addSeparator(sepComposite);

        dumpToolPanel = ToolSelectionGroup.createMongodump(this);
    }

    public void onDefaultChanged(ToolVersion selectedVersion) {
    }

    public ToolVersion getDefaultSource() {
        return defaultSource;
    }

    public void setRestoreExecutable(ToolDefinition executable) {
        restoreToolPanel.setSelectedExecutable(executable);
    }

    public void setDumpExecutable(ToolDefinition executable) {
        dumpToolPanel.setSelectedExecutable(executable);
    }

    public ToolDefinition getDumpExecutable() {
        return dumpToolPanel.getExecutable(defaultSource);
    }

    public ToolDefinition getRestoreExecutable() {
        return restoreToolPanel.getExecutable(defaultSource);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the two groups are toggled; the composite's own enabled state is not changed.
        dumpToolPanel.setEnabled(enabled);
        restoreToolPanel.setEnabled(enabled);
    }

    public void reset() {
        dumpToolPanel.reset();
        restoreToolPanel.reset();
    }
}
