package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.ExampleRunner;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingEvent;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.SubstitutionType;
import t3.utils.sqlexport.types.ValueType;
import t3.utils.swt.GridDataBuilder;

/**
 * The field-rule part of the masking editor: the list of rules (field path and method), the method
 * combo with the settings of the chosen method, and an example masked by the selected rule. Every
 * change is written into the selected rule at once.
 */
public abstract class MaskingDialogHost extends Composite {

    /** The rules of the unit being edited, in the order they run. */
    protected final List<MaskingRule> rules;

    RuleList ruleList;
    Combo methodCombo;
    /**
     * Created with the host, so it exists before createControls hands it to every editor.
     */
    final MaskingEventHandler eventListener = new MaskingEventHandler(this);

    private Text fieldText;
    private Combo typeCombo;
    private Composite detailsPane;
    private final StackLayout detailsStack = new StackLayout();
    private Composite noSettings;
    /**
     * One editor per method that has settings; any other method shows noSettings.
     */
    private final Map<SubstitutionType, SubstitutionEditor> editors = new EnumMap<>(SubstitutionType.class);
    /**
     * True while a rule's settings are loaded into its editor. getMaskingRule then writes nothing
     * back, so half-loaded fields never overwrite the rule.
     */
    private boolean loading;

    /**
     * The list is edited in place: adding, removing and moving rules change the caller's list.
     */
    protected MaskingDialogHost(Composite parent, List<MaskingRule> rules) {
        super(parent, SWT.NONE);
        this.rules = rules;
    }

    /** The rule list: a table of the rules showing each one's field and method. */
    static final class RuleList {

        private final TableViewer viewer;

        RuleList(Composite parent) {
            // SINGLE selection, because getSelectedRule reads only the first selected element.
            viewer = new TableViewer(parent, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
            viewer.setContentProvider(ArrayContentProvider.getInstance());
            viewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(Object element) {
                    MaskingRule rule = (MaskingRule) element;
                    // A rule with no method yet is still listed, labelled "(no method)".
                    return rule.getFieldPath() + ": "
                            + (rule.getType() == null ? "(no method)" : rule.getType().getDescription());
                }
            });
        }

        MaskingRule getSelectedRule() {
            // Null when nothing is selected.
            return (MaskingRule) viewer.getStructuredSelection().getFirstElement();
        }

        TableViewer getViewer() {
            return viewer;
        }
    }

    /** Builds the controls and shows the first rule. */
    protected void createControls() {
        // Four columns: a label, a wide control and two buttons; later rows span to fit.
        setLayout(new GridLayout(4, false));
        new Label(this, SWT.NONE).setText("Field:");
        fieldText = new Text(this, SWT.BORDER);
        fieldText.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        fieldText.setMessage("path, e.g. address.city");
        Button add = new Button(this, SWT.PUSH);
        add.setText("Add rule");
        // Trimmed, so surrounding spaces never enter the path; a blank entry adds nothing.
        add.addListener(SWT.Selection, e -> addRule(fieldText.getText().trim()));
        Button remove = new Button(this, SWT.PUSH);
        remove.setText("Remove rule");
        remove.addListener(SWT.Selection, e -> removeSelectedRule());

        ruleList = new RuleList(this);
        ruleList.getViewer().getTable().setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL)
                .grab(true, true).span(3, 1).hint(SWT.DEFAULT, 120).build());
        // The viewer shows this list itself, so every change to it must be followed by a refresh.
        ruleList.getViewer().setInput(rules);
        Composite moves = new Composite(this, SWT.NONE);
        moves.setLayout(new GridLayout(1, true));
        Button up = new Button(moves, SWT.PUSH);
        up.setText("Move up");
        // -1 moves the rule toward the start, so it runs earlier.
        up.addListener(SWT.Selection, e -> moveSelected(-1));
        Button down = new Button(moves, SWT.PUSH);
        down.setText("Move down");
        down.addListener(SWT.Selection, e -> moveSelected(1));
        // Selecting another rule reloads the method combo and the settings pane.
        ruleList.getViewer().addSelectionChangedListener(e -> updateMethodDetails());

        new Label(this, SWT.NONE).setText("Method:");
        methodCombo = new Combo(this, SWT.READ_ONLY);
        methodCombo.setLayoutData(GridDataBuilder.create().grab(true, false).span(3, 1).build());
        // Items follow enum order, so a combo index equals the type's ordinal; getSubstitutionType
        // and updateMethodDetails rely on this.
        for (SubstitutionType type : SubstitutionType.values()) {
            methodCombo.add(type.getDescription());
        }
        methodCombo.addSelectionListener(new ApplyMethodListener(this));

        detailsPane = new Composite(this, SWT.NONE);
        detailsPane.setLayout(detailsStack);
        detailsPane.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.FILL).grab(true, false).span(4, 1).build());
        noSettings = new Composite(detailsPane, SWT.NONE);
        noSettings.setLayout(new GridLayout());
        new Label(noSettings, SWT.NONE).setText("This method uses its default settings.");
        // Only the methods added here get a settings pane.
        addEditor(new DefaultValueEditor(detailsPane, eventListener));
        addEditor(new ValueFieldEditor(detailsPane, eventListener, SubstitutionType.SHOW_FIRST_CHARACTERS));
        addEditor(new ValueFieldEditor(detailsPane, eventListener, SubstitutionType.SHOW_LAST_CHARACTERS));
        addEditor(new FixedNumberSubstitutionEditor(detailsPane, eventListener));
        addEditor(new SubtractNumberSubstitutionEditor(detailsPane, eventListener));
        addEditor(new BooleanSubstitutionEditor(detailsPane, eventListener));

        new Label(this, SWT.NONE).setText("Example:");
        typeCombo = new Combo(this, SWT.READ_ONLY);
        // Same index rule as the method combo: index i is ValueType.values()[i].
        for (ValueType type : ValueType.values()) {
            typeCombo.add(type.getLabel());
        }
        Text exampleText = new Text(this, SWT.BORDER);
        exampleText.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());
        new Label(this, SWT.NONE).setText("Masked:");
        Text resultText = new Text(this, SWT.BORDER | SWT.READ_ONLY);
        resultText.setLayoutData(GridDataBuilder.create().grab(true, false).span(3, 1).build());
        // Set before the first TYPE_CHANGE is sent below.
        eventListener.setExampleRunner(createExampleRunner(exampleText, resultText));
        typeCombo.addListener(SWT.Selection, e -> eventListener.handleEvent(MaskingEvent.TYPE_CHANGE, null));
        exampleText.addListener(SWT.Modify, e -> {
            // No example update is sent while a rule's settings are being loaded.
            if (!loading) {
                eventListener.handleEvent(MaskingEvent.EXAMPLE_UPDATE, null);
            }
        });
        // The first value type is preselected, so getSelectedType does not return null at start.
        typeCombo.select(0);
        eventListener.handleEvent(MaskingEvent.TYPE_CHANGE, null);

        // With no rules nothing is selected and the method combo stays disabled.
        if (!rules.isEmpty()) {
            ruleList.getViewer().setSelection(new StructuredSelection(rules.get(0)));
        }
        updateMethodDetails();
    }

    private void addEditor(SubstitutionEditor editor) {
        // Listeners are added only now, after the editor's constructor has made its controls.
        editor.initListeners();
        editors.put(editor.substitutionType, editor);
    }

    /** Adds a rule masking the field with the first method and selects it. */
    protected void addRule(String fieldPath) {
        // An empty path adds no rule.
        if (fieldPath.isEmpty()) {
            return;
        }
        // A new rule starts with the first method in enum order.
        MaskingRule rule = new MaskingRule(fieldPath, SubstitutionType.values()[0]);
        rules.add(rule);
        ruleList.getViewer().refresh();
        // true scrolls to the new row; selecting it fires the selection listener, which shows its
        // settings.
        ruleList.getViewer().setSelection(new StructuredSelection(rule), true);
        fieldText.setText("");
        rulesChanged();
    }

    private void removeSelectedRule() {
        MaskingRule rule = ruleList.getSelectedRule();
        // remove returns false if the list no longer holds the rule, and then nothing is
        // refreshed.
        if (rule != null && rules.remove(rule)) {
            ruleList.getViewer().refresh();
            rulesChanged();
        }
    }

    private void moveSelected(int by) {
        MaskingRule rule = ruleList.getSelectedRule();
        // Example: three rules, the second selected, by -1 gives from 1 and to 0. A move past
        // either end is ignored.
        int from = rule == null ? -1 : rules.indexOf(rule);
        int to = from + by;
        if (from < 0 || to < 0 || to >= rules.size()) {
            return;
        }
        // Remove, then insert at to. For [a, b, c] with b moved by 1: [a, c] and then [a, c, b],
        // because indices after from shift down.
        rules.remove(from);
        rules.add(to, rule);
        ruleList.getViewer().refresh();
        rulesChanged();
    }

    /** The preview that masks the example text into the result text. */
    protected abstract ExampleRunner createExampleRunner(Text exampleText, Text resultText);

    /** Masks the example again with the selected rule. */
    protected void refreshExample() {
        // Without a selected rule there is nothing to mask.
        if (ruleList.getSelectedRule() != null) {
            eventListener.handleEvent(MaskingEvent.METHOD_UPDATE, null);
        }
    }

    /** Called after a rule was added, removed, moved or changed. */
    protected void rulesChanged() {
    }

    /** Shows the method and settings of the selected rule. */
    void updateMethodDetails() {
        MaskingRule rule = ruleList.getSelectedRule();
        SubstitutionType type = rule == null ? null : rule.getType();
        // The combo is usable only while a rule is selected.
        methodCombo.setEnabled(rule != null);
        if (type == null) {
            methodCombo.deselectAll();
        } else {
            // Relies on the combo items being in enum order.
            methodCombo.select(type.ordinal());
        }
        SubstitutionEditor editor = type == null ? null : editors.get(type);
        // The flag is cleared in finally, so a failed load cannot leave it on and block every
        // later write.
        loading = true;
        try {
            if (editor != null) {
                editor.readValue(rule);
            }
        } finally {
            loading = false;
        }
        // No rule, or a method without an editor, shows the default-settings pane.
        detailsStack.topControl = editor != null ? editor : noSettings;
        // Layout again, because the stack's top control has changed.
        detailsPane.layout(true, true);
        layout(true, true);
        if (rule != null) {
            // Mask the example again with the newly shown rule.
            eventListener.handleEvent(MaskingEvent.METHOD_UPDATE, null);
        }
    }

    /** The value type chosen for the example. */
    ValueType getSelectedType() {
        int i = typeCombo.getSelectionIndex();
        // An index of -1 means no selection and gives null.
        return i < 0 ? null : ValueType.values()[i];
    }

    /** The method chosen in the combo. */
    SubstitutionType getSubstitutionType() {
        int i = methodCombo.getSelectionIndex();
        // An index of -1 means no selection and gives null.
        return i < 0 ? null : SubstitutionType.values()[i];
    }

    /**
     * The selected rule with the settings now shown in its method's editor written into it.
     */
    MaskingRule getMaskingRule() {
        MaskingRule rule = ruleList.getSelectedRule();
        // Null when no rule is selected; nothing is written.
        if (rule == null) {
            return null;
        }
        SubstitutionEditor editor = rule.getType() == null ? null : editors.get(rule.getType());
        // While loading, the editor's fields may still hold the previous rule's values, so nothing
        // is written.
        if (editor != null && !loading) {
            editor.writeValue(rule);
            // Refresh the row, because its label shows the method, which may have changed.
            ruleList.getViewer().refresh(rule);
            // Runs on every call that writes, even if no value actually changed.
            rulesChanged();
        }
        return rule;
    }
}
