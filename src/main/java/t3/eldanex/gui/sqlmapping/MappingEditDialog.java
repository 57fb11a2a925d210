/*
 * A dialog that edits a working copy of a MongoMapping: its field name and type, the kind of
 * mapping, and its relationship. The constructor takes the copy and, when the mapping has a parent
 * object mapping, a checker from that parent. loadInitialState fills the widgets from the copy
 * while the initialized guard keeps the listeners inert. After that, a name change runs
 * rebuildMapping, which may detect an existing child field, replaces the working mapping and
 * refreshes the mapping-kind and relationship combos with their stacked panels. Every rebuild ends
 * in updateButtonState, which validates, shows or hides the warning and enables Apply; getMapping
 * returns the working copy.
 */
package t3.eldanex.gui.sqlmapping;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.utils.document.FieldType;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.GridDataBuilder;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.sqlexport.fieldtypes.AbstractFieldType;
import t3.utils.sqlexport.fieldtypes.ArraySchema;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.sqlexport.fieldtypes.ObjectSchema;
import t3.utils.sqlexport.fieldtypes.StandardFieldType;
import utils.sqlexport.mongomappings.Attachable;
import utils.sqlexport.mongomappings.ColumnMapping;
import utils.sqlexport.mongomappings.LinkRelationshipMapping;
import utils.sqlexport.mongomappings.MappingChecker;
import utils.sqlexport.mongomappings.MappingVisitor;
import utils.sqlexport.mongomappings.MongoMapping;
import utils.sqlexport.mongomappings.MongoMappingType;
import utils.sqlexport.mongomappings.MongoObjectMapping;
import utils.sqlexport.mongomappings.NumericNameMapping;
import utils.sqlexport.mongomappings.PrimaryKeyConflictCheck;
import utils.sqlexport.mongomappings.RelationalMapping;
import utils.sqlexport.mongomappings.RelationshipMapping;
import utils.sqlexport.mongomappings.RelationshipType;
import utils.sqlexport.mongomappings.CheckResult;

/**
 * Apply is enabled only while no error flag is set and the checker, when there is one, returns
 * VALID for the working mapping.
 */
public class MappingEditDialog extends BaseDialog {
    /**
     * False while loadInitialState fills the widgets; onNameChanged, onMappingTypeChanged and
     * onRelationshipChanged return at once until it is true, so filling the widgets does not
     * rebuild the mapping.
     */
    private boolean initialized;

    /**
     * The mapping passed in; it is read here only for its parent, its field, its bound state, and
     * as the original handed to the checker.
     */
    private MongoMapping originalMapping;
    /**
     * Working copy that the widgets edit; rebuildMapping and changeMappingType replace it with a
     * new object, which is why the panels are given the current mapping again each time they are
     * shown.
     */
    MongoMapping mapping;
    /**
     * Field types offered in typeCombo, in combo order, so a combo index is an index into this
     * list; set by loadFromMapping.
     */
    private List<AbstractFieldType> fieldTypes;
    /**
     * Mapping kinds applicable to the current field, in mappingCombo order; refilled by
     * updateMappingTypeCombo.
     */
    private List<MongoMappingType> mappingTypes;
    /**
     * Relationship kinds applicable to the current mapping class, in relationshipCombo order;
     * refilled by updateRelationshipCombo.
     */
    private List<RelationshipType> relationshipTypes;
    /**
     * Null when the original mapping has no parent, in which case validateMapping reports every
     * mapping as VALID.
     */
    private final MappingChecker validator;
    /**
     * Recomputed from zero by rebuildMapping; the two flags are distinct bits, so a blank name
     * with no type selected gives 0x3.
     */
    private int errorFlags = 0;
    private final int FLAG_NAME_MISSING = 0x1;
    private final int FLAG_TYPE_MISSING = 0x2;

    private Label warningIcon;
    private Label warningText;
    private Combo nameCombo;
    Combo typeCombo;
    /**
     * Index selected in typeCombo, recorded by loadFromMapping and after detection in
     * rebuildMapping.
     */
    int typeIndex = 0;
    int mappingTypeIndex = 0;
    int relationshipIndex = 0;
    private Button autoDetectButton;
    Button mismatchWarnButton;
    /**
     * Existing child field of the parent whose name equals the typed name and whose type is in
     * fieldTypes, with that matching type in detectedType; both are null when nothing matches or
     * auto-detect is off.
     */
    private MappingContext detectedField;
    private AbstractFieldType detectedType;
    Combo mappingCombo;
    private Composite mappingComposite;
    private StackLayout mappingLayout;
    Combo relationshipCombo;
    private Composite relationshipComposite;
    private StackLayout relationshipLayout;
    /**
     * Keyed by MongoMappingType; the panels are created once in createMappingPanels and only
     * switched afterwards.
     */
    private Map mappingPanels;
    /**
     * Keyed by RelationshipType; filled once by createRelationshipPanels.
     */
    private Map relationshipPanels;

    /**
     * All edits act on the result of duplicate(); the mapping passed in is kept as originalMapping
     * and the title is built from it.
     */
    public MappingEditDialog(Shell shell, MongoMapping mapping) {
        super (shell);

        setDialogTitle(mappingTitle(mapping));

        originalMapping = mapping;
        this.mapping = originalMapping.duplicate();

        MappingChecker validator = null;

        if (originalMapping.getParent4() != null) {
            validator = originalMapping.getParent4().createChecker();
        }

        this.validator = validator;
    }

    /**
     * An unbound mapping is being added, so the title names the parent object's field; a bound one
     * names its own field, e.g. a bound mapping of field age gives Edit Mapping "age".
     */
    private static String mappingTitle(MongoMapping mapping) {
        MongoObjectMapping parent = mapping.getParent4();

        if (!mapping.isBound()) {
            return "Add Mapping to \"" + parent.getField().getName() + "\"";
        }

        return "Edit Mapping \"" + mapping.getField().getName() + "\"";
    }

    public MongoMapping getMapping() {
        return this.mapping;
    }

    /**
     * Builds a grid of label and control rows in three sections, Field, Mapping and Relationship;
     * apart from fixed texts the controls get their contents from loadInitialState.
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        final Composite composite = (Composite) super.createDialogArea(parent);
        final Composite group = new Composite(composite, SWT.NONE);

        FormHelper.applyGridStyle(group);

        group.setLayoutData(GridDataBuilder.create()
                .grab(true, true).margins(4, 4).build());

        FormHelper.addSection(group, "Field");

        final Label nameLabel = new Label(group, SWT.WRAP);

        FormHelper.applyLabelStyle(nameLabel);
        nameLabel.setText("Name: ");

        nameCombo = new Combo(group, SWT.DROP_DOWN);

        FormHelper.applyControlStyle(nameCombo);

        // Every text change, typed or set by code, calls onNameChanged(false), which lets
        // rebuildMapping run field detection; the initialized guard keeps this inert during
        // loading.
        nameCombo.addModifyListener(modifyEvent -> onNameChanged(false));

        // Text-less label that keeps the label and control pairing of the grid for the checkbox
        // row.
        final Label detectLabel = new Label(group, SWT.WRAP);

        FormHelper.applyLabelStyle(detectLabel);

        autoDetectButton = new Button(group, SWT.CHECK);

        FormHelper.applyControlStyle(autoDetectButton);
        autoDetectButton.setText("Automatically set type of known fields");
        // Auto-detection starts on; detectField matches existing child fields only while this box
        // is checked.
        autoDetectButton.setSelection(true);

        final Label typeLabel = new Label(group, SWT.WRAP);

        FormHelper.applyLabelStyle(typeLabel);
        typeLabel.setText("Type: ");

        // Read-only, so its selection index is either a position in fieldTypes or -1.
        typeCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);

        FormHelper.applyControlStyle(typeCombo);

        typeCombo.addSelectionListener(new IndexSelectionListener(this));

        final Label checkLabel = new Label(group, SWT.WRAP);

        FormHelper.applyLabelStyle(checkLabel);

        mismatchWarnButton = new Button(group, SWT.CHECK);

        FormHelper.applyControlStyle(mismatchWarnButton);
        mismatchWarnButton.setText("Warn when encountering a type mismatch");
        mismatchWarnButton.addSelectionListener(new SelectionToggleListener(this));

        final Label warningIndentLabel = new Label(group, SWT.NONE);

        FormHelper.applyLabelStyle(warningIndentLabel);

        final Composite warningGroup = new Composite(group, SWT.NONE);

        FormHelper.applyControlStyle(warningGroup);
        warningGroup.setLayout(LayoutFactory.createColumns(2));

        warningIcon = new Label(warningGroup, SWT.NONE);
        // Icon and text start hidden; updateButtonState shows both with a message or hides both.
        warningIcon.setVisible(false);
        warningIcon.setImage(IconManager.getIcon(IconKey.Warning));

        warningText = new Label(warningGroup, SWT.SHADOW_IN);
        warningText.setVisible(false);
        warningText.setText("BLA");

        FormHelper.applyControlStyle(warningText);

        FormHelper.addSection(group, "Mapping");

        final Label mappingTypeLabel = new Label(group, SWT.WRAP);

        FormHelper.applyLabelStyle(mappingTypeLabel);
        mappingTypeLabel.setText("Type: ");

        mappingCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);

        FormHelper.applyControlStyle(mappingCombo);
        mappingCombo.select(0);
        mappingCombo.addSelectionListener(new ComboSelectionListener(this));

        final Label mappingIndentLabel = new Label(group, SWT.WRAP);

        FormHelper.applyLabelStyle(mappingIndentLabel);

        mappingComposite = new Composite(group, SWT.NONE);

        FormHelper.applyControlStyle(mappingComposite);

        mappingLayout = new StackLayout();

        mappingComposite.setLayout(mappingLayout);

        // One panel per mapping kind is stacked in this composite; showMappingPanel chooses the
        // top one.
        createMappingPanels(mappingComposite);

        FormHelper.addSection(group, "Relationship");

        final Label relationshipTypeLabel = new Label(group, SWT.WRAP);

        FormHelper.applyLabelStyle(relationshipTypeLabel);
        relationshipTypeLabel.setText("Type: ");

        relationshipCombo = new Combo(group, SWT.DROP_DOWN | SWT.READ_ONLY);

        FormHelper.applyControlStyle(relationshipCombo);
        relationshipCombo.select(0);
        relationshipCombo.addSelectionListener(new RelationshipSelectionAdapter(this));

        final Label relationshipIndentLabel = new Label(group, SWT.WRAP);

        FormHelper.applyLabelStyle(relationshipIndentLabel);

        relationshipComposite = new Composite(group, SWT.NONE);

        FormHelper.applyControlStyle(relationshipComposite);

        relationshipLayout = new StackLayout();

        relationshipComposite.setLayout(relationshipLayout);

        // One panel per relationship kind is stacked here; showRelationshipPanel chooses the top
        // one.
        createRelationshipPanels(relationshipComposite);

        return composite;
    }

    /**
     * Returns before the OK button exists. Checks run in the order name, type, checker, and only
     * the first failure's message is shown, e.g. flags 0x3 show only the name message; a checker
     * result without a known message disables Apply while the warning stays hidden, because
     * message remains null.
     */
    private void updateButtonState() {
        boolean enabled = true;
        String message = null;
        final Button okButton = getButton(IDialogConstants.OK_ID);

        if (okButton == null) {
            return;
        }

        if ((errorFlags & FLAG_NAME_MISSING) != 0) {
            enabled = false;
            message = "Please enter a field name.";
        } else if ((errorFlags & FLAG_TYPE_MISSING) != 0) {
            enabled = false;
            message = "Please select a field type.";
        } else {
            CheckResult result = validateMapping();

            if (result != MappingChecker.VALID) {
                enabled = false;
                message = errorMessage(result);
            }
        }

        this.warningIcon.setVisible(message != null);
        this.warningText.setVisible(message != null);
        // trimToEmpty turns a null message into empty text when the warning is hidden.
        this.warningText.setText(StringUtils.trimToEmpty(message));

        okButton.setEnabled(enabled);
    }

    /**
     * Passes the original only when it is bound and null when the mapping is being added; with no
     * checker the result stays VALID.
     */
    private CheckResult validateMapping() {
        CheckResult result = MappingChecker.VALID;

        if (validator != null) {
            MongoMapping original = null;

            if (originalMapping.isBound()) {
                original = originalMapping;
            }

            result = validator.check(original, mapping);
        }

        return result;
    }

    /**
     * Compares against the known result constants by identity; any other result yields null.
     */
    private static String errorMessage(CheckResult result) {
        if (result == MappingChecker.INVALID_NAME) {
            return "The field name is invalid.";
        } else if (result == MappingChecker.NAME_IN_USE) {
            return "The field name is already in use.";
        }
        if (result == MappingChecker.INVALID_TYPE) {
            return "The field type is invalid.";
        } else if (result == PrimaryKeyConflictCheck.CONFLICT_RESULT) {
            return "The field type is already in use. Please select a free field type.";
        }
        if (result == NumericNameMapping.NON_NUMERIC_TYPE) {
            return "The field name is invalid. Please enter a non-negative index name.";
        }

        return null;
    }

    /**
     * rebuildMapping refreshes both sections only when a type is selected, so refreshing again
     * here keeps the combos in step with the mapping when no type is chosen; updateFromUI true
     * skips field detection.
     */
    final void onNameChanged(boolean updateFromUI) {
        if (!initialized) {
            return;
        }

        rebuildMapping(updateFromUI);

        refreshMappingSection();
        refreshRelationshipSection();
    }

    /**
     * Recomputes errorFlags from the combos, optionally re-runs detection, then replaces mapping
     * with a new one for the chosen name and type.
     */
    private void rebuildMapping(boolean skipDetection) {
        this.errorFlags = 0;

        MappingContext current = this.originalMapping.getField();
        String name = StringUtils.trimToEmpty(nameCombo.getText());

        if (StringUtils.isBlank(name)) {
            this.errorFlags |= FLAG_NAME_MISSING;
        }

        // Local index that shadows the field; detection may override it, and it is the value that
        // picks the field type below.
        int typeIndex = typeCombo.getSelectionIndex();

        if (!skipDetection) {
            // Type items are rebuilt only when the detected field changed, which moves the
            // [DETECTED] marker and may force the selection to the detected type.
            if (detectField()) {
                final String[] items = getFieldTypeNames();

                typeCombo.setItems(items);

                if (detectedType == null) {
                    // setItems drops the selection, so with nothing detected the earlier index is
                    // restored.
                    typeCombo.select(typeIndex);
                } else {
                    // detectedType is an element of fieldTypes, so indexOf finds it.
                    int index = fieldTypes.indexOf(detectedType);
                    typeCombo.select(index);
                    typeIndex = index;
                }

                this.typeIndex = typeCombo.getSelectionIndex();
            }
        }

        if (typeIndex < 0) {
            this.errorFlags |= FLAG_TYPE_MISSING;
        }

        if (typeIndex >= 0) {
            AbstractFieldType type = fieldTypes.get(typeIndex);
            MappingContext field = null;

            // The existing child field is reused only when the chosen type is the detected one;
            // otherwise a new MappingContext is built from the original field's parent, the
            // trimmed name and the type.
            if (type == detectedType) {
                field = detectedField;
            }

            if (field == null) {
                field = new MappingContext(current.getParent(), name, type);
            }

            List mappingTypes = getApplicableMappingTypes(field);
            MongoMappingType mappingType = MongoMappingType.forClass(mapping.getClass());

            // When the type was chosen by hand and the current mapping kind still applies to the
            // new field, that kind is kept and its settings are copied with assignFrom; a detected
            // type or an inapplicable kind gets the mapping from createForField.
            if ((detectedType != type) && mappingTypes.contains(mappingType)) {
                MongoMapping map = mappingType.createMongoMapping(field);

                map.setParent(mapping.getParent4());
                map.assignFrom(mapping);

                this.mapping = map;
            } else {
                MongoMapping map = MongoMapping.createForField(field);

                map.setParent(mapping.getParent4());

                this.mapping = map;
            }

            // The new mapping takes the checkbox state, not the flag of the mapping it replaces.
            boolean check = mismatchWarnButton.getSelection();

            mapping.setWarnOnTypeMismatch(check);

            updateMismatchCheck();

            if (skipDetection && (mapping instanceof ColumnMapping)) {
                ((ColumnMapping) mapping).copyChildState(null);
            }

            refreshMappingSection();
            refreshRelationshipSection();
        }

        // Runs even with no type selected, so the type message is shown.
        updateButtonState();
    }

    /**
     * Fills the field section from the working copy; the name suggestions are the names of the
     * parent's child fields.
     */
    private void loadFromMapping() {
        final MappingContext field = mapping.getField();
        final String name = field.getName();
        final String[] items = getMappingFieldNames();

        nameCombo.setItems(items);
        // Fires the modify listener, but initialized is still false, so no rebuild happens.
        nameCombo.setText(name);

        // fieldTypes must be set before detectField and getFieldTypeNames, which both read it.
        this.fieldTypes = getFieldTypes();

        detectField();

        typeCombo.setItems(getFieldTypeNames());
        // If the field's type is not in fieldTypes, indexOf gives -1, nothing is selected and
        // typeIndex becomes -1.
        typeCombo.select(fieldTypes.indexOf(field.getFirstType()));
        typeIndex = typeCombo.getSelectionIndex();

        mismatchWarnButton.setSelection(mapping.isWarnOnTypeMismatch());

        // Without a parent the field controls are disabled; updateMismatchCheck and the combo
        // updates disable the remaining controls on the same condition.
        boolean enabled = mapping.getParent4() != null;

        nameCombo.setEnabled(enabled);
        typeCombo.setEnabled(enabled);
        autoDetectButton.setEnabled(enabled);

        updateMismatchCheck();
    }

    /**
     * Enabled only when the mapping has a parent and its field's first type is not MIXED.
     */
    final void updateMismatchCheck() {
        final MappingContext field = mapping.getField();
        final boolean enabled = (mapping.getParent4() != null) &&
                (field.getFirstType() != StandardFieldType.MIXED);

        mismatchWarnButton.setEnabled(enabled);
    }

    /**
     * An empty array when there is no parent, so the name combo offers no suggestions.
     */
    private String[] getMappingFieldNames() {
        String[] names = new String[0];
        MongoObjectMapping parent = mapping.getParent4();

        if (parent != null) {
            names = parent.getChildContexts().stream().map(MappingContext::getName)
                    .toArray(String[]::new);
        }

        return names;
    }

    /**
     * Items follow fieldTypes order; indexOf(null) is -1 when nothing is detected, otherwise the
     * detected entry gets " [DETECTED]" appended, e.g. with the detected type at index 2 only item
     * 2 is marked.
     */
    private String[] getFieldTypeNames() {
        final String[] items = fieldTypes.stream()
                .map(AbstractFieldType::getFieldType)
                .map(FieldType::toString).toArray(String[]::new);
        final int index = fieldTypes.indexOf(detectedType);

        if (index != -1) {
            items[index] += " [DETECTED]";
        }

        return items;
    }

    /**
     * Looks up the child field whose name equals the trimmed text, but keeps it only while
     * auto-detect is checked.
     */
    private boolean detectField() {
        final String name = StringUtils.trimToEmpty(nameCombo.getText());
        MappingContext detected = null;
        MongoObjectMapping parent = mapping.getParent4();

        if (parent != null) {
            final Optional optional = parent.getChildContexts().stream()
                    .filter((p) -> name.equals(p.getName())).findFirst();

            if (autoDetectButton.getSelection()) {
                detected = (MappingContext) optional.orElse(null);
            }
        }

        MappingContext newField = null;
        AbstractFieldType newType = null;

        // A match counts only when its first type's FieldType equals that of an entry in
        // fieldTypes; the first such entry becomes detectedType.
        if (detected != null) {
            final FieldType type = detected.getFirstType().getFieldType();
            final Optional optional = this.fieldTypes.stream()
                    .filter((p) -> Objects.equals(p.getFieldType(), type)).findFirst();

            if (optional.isPresent()) {
                newField = detected;
                newType = (AbstractFieldType) optional.get();
            }
        }

        final MappingContext previousField = detectedField;

        detectedField = newField;
        detectedType = newType;

        // Identity comparison: detecting the same child again returns false, while gaining or
        // losing a detection returns true.
        return newField != previousField;
    }

    /**
     * One panel per mapping type. Every type that forClass can return must have an entry here, and
     * each value must be a MappingPanel, because showMappingPanel casts it.
     */
    private void createMappingPanels(Composite parent) {
        mappingPanels = new HashMap();

        mappingPanels.put(MongoMappingType.PRIMITIVE, new PrimitivePanel(parent));
        mappingPanels.put(MongoMappingType.OBJECT, new ObjectFieldsPanel(parent));
        mappingPanels.put(MongoMappingType.ARRAY_ELEMENTS_TO_ROWS, new ArrayRowsPanel(parent));
        mappingPanels.put(MongoMappingType.ARRAY_ELEMENTS_TO_COLUMNS, new ArrayColumnsPanel(parent));
        mappingPanels.put(MongoMappingType.SCHEMA, new DocumentPanel(parent));
    }

    /**
     * The relationship combo is refreshed last because its choices depend on the class of the
     * newly created mapping.
     */
    protected void onMappingTypeChanged() {
        if (!initialized) {
            return;
        }

        changeMappingType();

        showMappingPanel();

        refreshRelationshipSection();
    }

    /**
     * Replaces the mapping with a fresh one of the selected kind for the same field, which drops
     * its settings except the mismatch warning, taken from the checkbox. It then reattaches the
     * relationship selected in the combo.
     */
    private void changeMappingType() {
        int index = mappingCombo.getSelectionIndex();

        if (index >= 0) {
            // Uses the field of the current working mapping, so a name or type chosen earlier
            // carries over to the new kind.
            mapping = mappingTypes.get(index).createMongoMapping(this.mapping.getField());
            mapping.setParent(originalMapping.getParent4());
            mapping.setWarnOnTypeMismatch(mismatchWarnButton.getSelection());

            applyRelationship();
        }

        // Validation runs even when no kind is selected.
        updateButtonState();
    }

    private void refreshMappingSection() {
        updateMappingTypeCombo();
        showMappingPanel();
    }

    /**
     * Refills the kind choices for the current field and selects the working mapping's kind; if
     * that kind is not in the list, indexOf gives -1 and nothing is selected.
     */
    private void updateMappingTypeCombo() {
        mappingTypes = getApplicableMappingTypes(mapping.getField());

        final String[] items = mappingTypes.stream().
                map(MongoMappingType::getDisplayText).toArray(
                i -> new String[i]);

        mappingCombo.setItems(items);

        final MongoMappingType type = MongoMappingType.forClass(mapping.getClass());
        int index = mappingTypes.indexOf(type);

        mappingCombo.select(index);
        mappingTypeIndex = index;

        mappingCombo.setEnabled(mapping.getParent4() != null);
    }

    /**
     * Picks the stacked panel for the mapping's kind and gives it the current mapping; with no
     * known kind the whole area is hidden. StackLayout shows a new topControl only after layout is
     * called.
     */
    private void showMappingPanel() {
        final MongoMappingType type = MongoMappingType.forClass(mapping.getClass());

        if (type != null) {
            final MappingPanel panel = (MappingPanel) mappingPanels.get(type);

            mappingLayout.topControl = panel;
            panel.setMapping(mapping);
            mappingComposite.setVisible(true);
            mappingComposite.layout(true);
        } else {
            mappingComposite.setVisible(false);
            mappingComposite.layout(true);
        }
    }

    /**
     * Each value must be a RelationshipPanel, because applyRelationship and showRelationshipPanel
     * cast to it.
     */
    private void createRelationshipPanels(Composite parent) {
        relationshipPanels = new HashMap();

        relationshipPanels.put(RelationshipType.EMBED, new EmbedPanel(parent));
        relationshipPanels.put(RelationshipType.LINK_ON_CHILD, new LinkOnChildPanel(parent));
        relationshipPanels.put(RelationshipType.LINK_ON_PARENT, new LinkOnParentPanel(parent));
        relationshipPanels.put(RelationshipType.DETACH, new DetachPanel(parent));
    }

    /**
     * Attaches a new relationship of the chosen kind, then shows the panel for it.
     */
    protected void onRelationshipChanged() {
        if (!initialized) {
            return;
        }

        changeRelationship();
        showRelationshipPanel();
    }

    /**
     * Unlike changeRelationship, reattaches the object returned by the selected kind's panel
     * rather than a new one; mappings that are MappingVisitor take RelationshipMapping kinds,
     * Attachable ones take LinkRelationshipMapping kinds, and any other pairing attaches nothing.
     */
    private void applyRelationship() {
        final int index = relationshipCombo.getSelectionIndex();

        if (index >= 0) {
            final RelationshipType type = relationshipTypes.get(index);
            final Class classType = type.getRelationshipClass();

            if ((mapping instanceof MappingVisitor) &&
                    RelationshipMapping.class.isAssignableFrom(classType)) {
                ((MappingVisitor)mapping).applyTo((RelationshipMapping)
                        ((RelationshipPanel)relationshipPanels.get(type)).get());
            } else  if ((mapping instanceof Attachable) &&
                    LinkRelationshipMapping.class.isAssignableFrom(classType)) {
                ((Attachable)mapping).attach((LinkRelationshipMapping)
                        ((RelationshipPanel)relationshipPanels.get(type)).get());
            }
        }
    }

    /**
     * Creates a new relationship object with createRelationship for the selected kind and attaches
     * it by the same visitor or attachable rule as applyRelationship.
     */
    private void changeRelationship() {
        final int index = relationshipCombo.getSelectionIndex();

        if (index >= 0) {
            final RelationshipType type = relationshipTypes.get(index);
            final Class classType = type.getRelationshipClass();

            if ((mapping instanceof MappingVisitor) &&
                    RelationshipMapping.class.isAssignableFrom(classType)) {
                RelationalMapping relationship = type.createRelationship();

                ((MappingVisitor)mapping).applyTo((RelationshipMapping) relationship);
            } else if ((mapping instanceof Attachable) &&
                    LinkRelationshipMapping.class.isAssignableFrom(classType)) {
                RelationalMapping relationship = type.createRelationship();

                ((Attachable)mapping).attach((LinkRelationshipMapping) relationship);
            }
        }

        updateButtonState();
    }

    private void refreshRelationshipSection() {
        updateRelationshipCombo();
        showRelationshipPanel();
    }

    /**
     * Lists the relationship kinds applicable to the mapping's class and selects the kind of its
     * current relationship.
     */
    private void updateRelationshipCombo() {
        final MongoMappingType type = MongoMappingType.forClass(mapping.getClass());
        RelationalMapping relationship = mapping.getRelationship();
        RelationshipType currentType = null;

        if (relationship != null) {
            currentType = RelationshipType.forClass(relationship.getClass());
        }

        relationshipTypes = getApplicableRelationshipTypes(type.getMappingClass());

        final String[] items = relationshipTypes.stream().
                map(RelationshipType::getDisplayText).toArray(
                i -> new String[i]);

        relationshipCombo.setItems(items);

        int index = relationshipTypes.indexOf(currentType);

        // No relationship, or one whose kind is not listed, leaves the combo without a selection,
        // and the panel area is updated at once.
        if (index < 0) {
            relationshipCombo.select(-1);

            showRelationshipPanel();
        } else {
            relationshipIndex = index;
            relationshipCombo.select(index);
        }

        // Disabled when no kind applies or the mapping has no parent.
        relationshipCombo.setEnabled(!relationshipTypes.isEmpty() &&
                (mapping.getParent4() != null));
    }

    /**
     * The panel is chosen from the class of the relationship the mapping holds, not from the
     * combo, so the shown panel matches that relationship.
     */
    private void showRelationshipPanel() {
        RelationalMapping relationship = mapping.getRelationship();
        RelationshipType type = null;

        if (relationship != null) {
            type = RelationshipType.forClass(relationship.getClass());
        }

        if (type != null) {
            RelationshipPanel panel = (RelationshipPanel) relationshipPanels.get(type);

            relationshipLayout.topControl = panel;
            panel.setMapping(mapping.getRelationship());
            relationshipComposite.setVisible(true);
            relationshipComposite.layout(true);
        } else {
            relationshipComposite.setVisible(false);
            relationshipComposite.layout(true);
        }
    }

    /**
     * Fixed list of types offered in typeCombo; positions in the combo are positions in this list.
     */
    private static List<AbstractFieldType> getFieldTypes() {
        final List<AbstractFieldType> fieldTypes = new ArrayList<>();

        fieldTypes.add(StandardFieldType.MIXED);
        fieldTypes.add(StandardFieldType.STRING);
        fieldTypes.add(StandardFieldType.NUMBER);
        fieldTypes.add(StandardFieldType.NUMBER_INT);
        fieldTypes.add(StandardFieldType.NUMBER_LONG);
        fieldTypes.add(StandardFieldType.NUMBER_DECIMAL);
        fieldTypes.add(StandardFieldType.BOOLEAN);
        fieldTypes.add(StandardFieldType.DATE);
        fieldTypes.add(StandardFieldType.TIMESTAMP);
        fieldTypes.add(StandardFieldType.BINARY);
        fieldTypes.add(StandardFieldType.OBJECT_ID);
        fieldTypes.add(StandardFieldType.REGEX);
        fieldTypes.add(StandardFieldType.DBREF);
        fieldTypes.add(StandardFieldType.CODE);
        fieldTypes.add(StandardFieldType.CODE_WITH_SCOPE);
        fieldTypes.add(StandardFieldType.MIN_KEY);
        fieldTypes.add(StandardFieldType.MAX_KEY);
        fieldTypes.add(StandardFieldType.SYMBOL);
        fieldTypes.add(ArraySchema.newArraySchema());
        fieldTypes.add(ObjectSchema.newObjectSchema());

        return fieldTypes;
    }

    /**
     * Keeps the MongoMappingType values that accept the field, in the order values() returns them.
     */
    private static List<MongoMappingType> getApplicableMappingTypes(MappingContext field) {
        return Arrays.stream(MongoMappingType.values())
                .filter((MongoMappingType t) -> t.isApplicableFor(field))
                .collect(Collectors.toList());
    }

    /**
     * Keeps the RelationshipType values that accept the mapping class, in the order values()
     * returns them.
     */
    private static List<RelationshipType> getApplicableRelationshipTypes(Class mappingClass) {
        return Arrays.stream(RelationshipType.values())
                .filter((RelationshipType t) -> t.isApplicableFor(mappingClass))
                .collect(Collectors.toList());
    }

    /**
     * Fills the field section, builds both combos and panels from the working copy and validates
     * before setting initialized, so the modify event from loading the name does not trigger a
     * rebuild.
     */
    @Override
    protected void loadInitialState() {
        this.initialized = false;
        this.errorFlags = 0;

        loadFromMapping();

        this.refreshMappingSection();
        this.refreshRelationshipSection();

        updateButtonState();

        this.initialized = true;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // Apply is the default button; updateButtonState drives its enabled state.
        createButton(parent, IDialogConstants.OK_ID, "Apply", true);
        createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
    }
}
