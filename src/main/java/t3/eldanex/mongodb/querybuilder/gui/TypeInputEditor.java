/*
 * Combo-based editor for picking a document field type, which keeps the choice in a DocumentField
 * whose type defaults to String. The constructor fills the combo with a fixed list of type names.
 * It shows the given type when that type is in the list and otherwise keeps String, and it hands
 * later selections to TypeSelectionListener with the change reporter. The editor can also be built
 * from a TabContext, where it restores saved state, and it exposes its state as a fresh
 * ConnectionFilterController.
 */
package t3.eldanex.mongodb.querybuilder.gui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Input widget for choosing a field type from a combo; defaults to String.
 */
public final class TypeInputEditor extends AbstractInputEditor {

    /**
     * Empty name with type STRING. The constructor changes the type only when the requested type
     * matches a combo item.
     */
    final DocumentField typeValue = new DocumentField("", FieldType.STRING);
    final Combo typeCombo;

    private static final String typeInputName = "TypeInput";

    /**
     * Factory that calls init() once the constructor has finished wiring the combo.
     */
    public static TypeInputEditor create(Composite parent, final FieldType fieldType, ChangeReporter callbacks) {
        TypeInputEditor retval = new TypeInputEditor(parent, fieldType, callbacks);
        retval.init();
        return retval;
    }

    /**
     * Create the composite.
     */
    public TypeInputEditor(Composite parent, final FieldType fieldType, ChangeReporter callbacks) {

        super(parent, SWT.NONE);
        this.setLayout(LayoutFactory.builder().numColumns(1).equalWidth(false).margins(5, 5).spacing(0, 0).build());
        this.typeCombo = WidgetFactory.TYPE_COMBO.create(this);
        this.typeCombo.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(true, true).build());

        typeCombo.add(FieldType.ARRAY.toString());
        typeCombo.add(FieldType.BINARY.toString());
        typeCombo.add(FieldType.BOOLEAN.toString());
        typeCombo.add(FieldType.CODE.toString());
        typeCombo.add(FieldType.CODE_WITH_SCOPE.toString());
        typeCombo.add(FieldType.DATE.toString());
        typeCombo.add(FieldType.NUMBER_DECIMAL.toString());
        typeCombo.add(FieldType.NUMBER_LONG.toString());
        typeCombo.add(FieldType.NUMBER.toString());
        typeCombo.add(FieldType.NUMBER_INT.toString());
        typeCombo.add(FieldType.MAX_KEY.toString());
        typeCombo.add(FieldType.MIN_KEY.toString());
        typeCombo.add(FieldType.NULL.toString());
        typeCombo.add(FieldType.OBJECT.toString());
        typeCombo.add(FieldType.OBJECT_ID.toString());
        typeCombo.add(FieldType.REGEX.toString());
        typeCombo.add(FieldType.DBREF.toString());
        typeCombo.add(FieldType.SYMBOL.toString());
        typeCombo.add(FieldType.STRING.toString());
        typeCombo.add(FieldType.TIMESTAMP.toString());
        typeCombo.add(FieldType.UNDEFINED.toString());

        // The last item is selected first, then the shown text is set to String. The loop below
        // overrides both when the given type is in the list.
        typeCombo.select(typeCombo.getItemCount() - 1);

        typeCombo.setText(FieldType.STRING.toString());

        // MAGIC: adjust default typeCombo value to match the given type
        String[] selections = typeCombo.getItems();
        // Example: for DATE, the sixth entry matches, so index 5 is selected and typeValue becomes
        // DATE. UNKNOWN is not in the list, so nothing matches, the combo shows String and
        // typeValue stays STRING.
        for (int i = 0; i < selections.length; ++i) {
            if (selections[i].equals(fieldType.toString())) {
                typeCombo.select(i);
                typeCombo.setText(selections[i]);
                typeValue.setFieldType(fieldType);
            }
        }

        typeCombo.addSelectionListener(new TypeSelectionListener(this,callbacks));
        setHelpId(typeCombo, "input.type");
    }

    /**
     * Takes the parent composite and change reporter from the context's "parent" and "callbacks"
     * entries. It starts from UNKNOWN, which keeps the String defaults, and then calls restore().
     */
    TypeInputEditor(ConnectionFilterController model, TabContext context) {
        this((Composite)context.get("parent"), FieldType.UNKNOWN, (ChangeReporter) context.get("callbacks"));
        restore();
    }

  
    @Override
    public DocumentField getValueModel() {
        return typeValue;
    }
    
    
    @Override
    void updateBackground() {
        // Follows the parent's background instead of keeping its own.
        this.setBackground(this.getParent().getBackground());
      
    }

    @Override
    void focusTypeCombo() {
        if(!UiThread.isDisposed(typeCombo))
           this.typeCombo.setFocus();
    }

    @Override
    public void setEnabled(boolean enabled) {
        if(!UiThread.isDisposed(this.typeCombo))
          this.typeCombo.setEnabled(enabled);
        super.setEnabled(enabled);
    }

 

    public static String getSubordinateStateKey() {
        return "valueEditor";
    }

    /**
     * Each call creates a new ConnectionFilterController and fills it from this editor through
     * fillState, so getState never hands out a shared object.
     */
    public final ConnectionFilterController newSubordinateState() {
        ConnectionFilterController modeModel = new ConnectionFilterController();
        fillState(modeModel);
        return modeModel;
    }

    @Override
    public AbstractQueryBuilder getState() {
        return newSubordinateState();
    }
}
