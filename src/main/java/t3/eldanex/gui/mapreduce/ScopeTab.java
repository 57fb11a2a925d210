/*
 * Holds the optional global scope of a map-reduce job in a code editor, behind an enable checkbox
 * that starts off. findOrCreate returns the tab that ActionCallback.find yields for the owner's
 * context, or else builds a new one and calls onCreated. The editor starts with a template read
 * from a resource, and gaining focus in it marks the stages area through ScopeFocusListener. When
 * the job's parameters are gathered, collectParameters has the owner's job runner validate the
 * editor's text and then either reports the text or returns one error. captureState, which
 * getState also uses, saves the tab into a ScopeTabState.
 */
package t3.eldanex.gui.mapreduce;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.utils.TextUtils;
import t3.utils.editor.code.CodeEditor;
import t3.utils.state.ActionCallback;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public final class ScopeTab extends ParametersTab {

    protected CodeEditor editor;

    private final static String TAB_NAME = "ScopeTab";

    public static ScopeTab findOrCreate(MapReduceTab owner)
    {
        final TabContext context = new TabContext("owner", owner);

        // A tab found here is used as it is; only a newly built one gets onCreated.
        ScopeTab t = ActionCallback.find(ScopeTab.class, context);
        if (t == null)
        {
            t = new ScopeTab(owner);

            t.onCreated();
        }

        return t;
    }

    public ScopeTab(MapReduceTab owner)
    {
        super(owner);

        createContents(this);

        // Set after createContents, which already turned the parameter off through
        // setUsedInJob.
        enabled = false;

        tabItem.setToolTipText("Set a global scope for all functions");
    }

    /**
     * Restore path: the public constructor builds the widgets with the template text and the scope
     * off, onRestored marks the tab as restored, and loadState then applies the saved state.
     */
    ScopeTab(ScopeTabState state, TabContext context) {

        this((MapReduceTab) context.get("owner"));
        onRestored();

        loadState(state);
    }

    @Override
    public String getTabName() {
        return "Global scope";
    }

    protected void createContents(Composite parent) {

        final Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(GridDataBuilder.newData().grab(true, false).toGridData());
        comp.setLayout(LayoutFactory.newLayout().columns(4).margins(5, 5).toGridLayout());

        new Label(comp, SWT.NONE).setText("Set scope parameter:");

        UiThread.addInfo(comp, TextUtils.readResource(MapReduceTab.class, "/t3/eldanex/infotext/scope_info.txt"));

        createEnableCheckbox(comp, "Use scope");
        setUsedInJob(false);

        UiThread.addSeparator(parent);

        editor = createEditor(parent);

        editor.setLayoutData(GridDataBuilder.newData().grab(true, true).toGridData());

        // The template is set before ScopeDocumentListener is attached, so filling it in is not
        // reported as an edit.
        setScopeText(TextUtils.readResource(MapReduceTab.class, "/t3/eldanex/infotext/scope_template.txt"));

        editor.getDocument().addDocumentListener(new ScopeDocumentListener(this));
        editor.addEditorFocusListener(new ScopeFocusListener(this));
        registerField(editor, "scopeJson");
    }

    @Override
    protected List<String> collectParameters(Map<String, Object> report)
    {
        List<String> parameterErrors = new ArrayList<>(1);

        // A null message means the text passed; the editor's text is then reported untrimmed under
        // "scope".
        String errorMessage = owner.jobRunner.validateQuery(editor.getText());

        if (errorMessage == null)
            {
                report.put("scope", editor.getText());
            }
            else
            {
                // For example, "[Global scope] " followed by the runner's message.
                parameterErrors.add("[" + getTabName() + "] " + errorMessage);
        }

        return parameterErrors;
    }

    public void checkScope() {

        final StringBuilder sb = new StringBuilder();

        final String trimmed = editor.getText().trim();

        if (!trimmed.isEmpty()) {
            sb.append(trimmed);
        }
    }

    public void setScopeText(String text) {
        editor.setText(text);

        checkScope();
    }

    @Override
    public void setActive(boolean activating) {
        super.setActive(activating);

        // Focus goes to the editor when the scope is used in the job, and otherwise to
        // enableButton so the user can turn the scope on.
        if (activating) {
            if (isUsedInJob()) {
                editor.getViewer().getControl().setFocus();
            } else {
                enableButton.setFocus();
            }
        }
    }


    public static String getSubordinateStateKey()
    {
        return "scopeTab";
    }

    public final ScopeTabState captureState()
    {
        final ScopeTabState state = new ScopeTabState();

        // The base state goes in first, then the tab's own fields, both into the same
        // ScopeTabState.
        saveBaseState(state);

        saveState(state);

        return state;
    }

    @Override
    public AbstractQueryBuilder getState()
    {
        return captureState();

    }
}
