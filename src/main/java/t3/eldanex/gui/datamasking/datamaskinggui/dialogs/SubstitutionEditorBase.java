package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import org.eclipse.swt.widgets.Composite;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.MaskingRule;

/**
 * A {@link SubstitutionEditor} whose subclasses save and load the rule through applyToModel and
 * loadFromModel and add their listeners in setupListeners.
 */
abstract class SubstitutionEditorBase extends SubstitutionEditor {

    /**
     * Whether the method draws part of its result at random, so that an example shows one possible
     * outcome.
     */
    final boolean randomResult;

    SubstitutionEditorBase(Composite parent, MaskingEventListener eventListener, boolean randomResult) {
        super(parent, eventListener);
        this.randomResult = randomResult;
    }

    @Override
    protected final void writeValue(MaskingRule rule) {
        // Final, so every subclass saves through applyToModel.
        applyToModel(rule);
    }

    @Override
    protected final void readValue(MaskingRule rule) {
        // Final, so every subclass loads through loadFromModel.
        loadFromModel(rule);
    }

    @Override
    protected final void initListeners() {
        // Listeners are added only through setupListeners.
        setupListeners();
    }

    protected void applyToModel(MaskingRule model) {
        // Overrides call this first, so the rule carries the method before its settings are
        // stored.
        super.writeValue(model);
    }

    protected void loadFromModel(MaskingRule model) {
        super.readValue(model);
    }

    protected abstract void setupListeners();
}
