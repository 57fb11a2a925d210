package t3.eldanex.gui.aihelp;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import t3.eldanex.gui.aihelp.model.FieldKey;
import t3.eldanex.gui.aihelp.model.FieldTypeInfo;
import t3.eldanex.gui.aihelp.model.PromptData;
import t3.eldanex.gui.aihelp.model.PromptField;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The collections of the prompt being configured, one row each: the collection's name with a
 * button that removes it from the prompt, and a check box per scanned field saying whether the
 * prompt describes it. The rows edit the given prompt data directly.
 */
class PromptCollectionList {

    private final PromptData model;
    private final ScrolledComposite scroll;
    private final Composite content;
    private final Map<Composite, PromptField> rows = new IdentityHashMap<>();

    PromptCollectionList(Composite parent, PromptData model) {
        this.model = model;
        scroll = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.BORDER);
        scroll.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).hint(480, 360).build());
        scroll.setExpandHorizontal(true);
        scroll.setExpandVertical(true);
        content = new Composite(scroll, SWT.NONE);
        content.setLayout(LayoutFactory.gridLayout().numColumns(1).margins(5, 5).build());
        scroll.setContent(content);
        for (PromptField field : model.getFields()) {
            if (!field.getAvailableFields().isEmpty()) {
                addRow(field);
            }
        }
        updateScroll();
    }

    private void addRow(PromptField field) {
        Composite row = new Composite(content, SWT.NONE);
        row.setLayout(LayoutFactory.gridLayout().numColumns(2).margins(0, 4).build());
        row.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        rows.put(row, field);

        FieldKey key = field.getKey();
        Label title = new Label(row, SWT.NONE);
        title.setText((key.getConnectionName() == null ? "" : key.getConnectionName() + " > ") + key.getDatabase()
                + " > " + key.getCollection());
        title.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
        Button remove = new Button(row, SWT.PUSH);
        remove.setText("Remove");
        remove.setToolTipText("Leave this collection out of the prompt");
        remove.addSelectionListener(new RemoveRowListener(this, row));

        Composite checks = new Composite(row, SWT.NONE);
        checks.setLayout(LayoutFactory.gridLayout().numColumns(2).margins(10, 0).equalWidth(true).build());
        checks.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).span(2, 1).build());
        for (FieldTypeInfo info : field.getAvailableFields()) {
            Button check = new Button(checks, SWT.CHECK);
            check.setText(info.getName() + " (" + info.getType() + ")");
            check.setSelection(info.isSelected());
            check.addListener(SWT.Selection, e -> info.setSelected(check.getSelection()));
        }
    }

    /**
     * Selects or clears every field of every collection.
     */
    void selectAll(boolean selected) {
        rows.values().forEach(f -> f.getAvailableFields().forEach(i -> i.setSelected(selected)));
        for (Composite row : rows.keySet()) {
            for (org.eclipse.swt.widgets.Control c : ((Composite) row.getChildren()[2]).getChildren()) {
                ((Button) c).setSelection(selected);
            }
        }
    }

    /**
     * Takes the row's collection out of the prompt and removes the row.
     */
    void removeRow(Composite row) {
        PromptField field = rows.remove(row);
        if (field != null) {
            List<PromptField> fields = model.getFields();
            fields.remove(field);
        }
        row.dispose();
    }

    /**
     * Lays the list out again after the row was removed.
     */
    void relayout(Composite row) {
        content.layout(true, true);
        updateScroll();
    }

    private void updateScroll() {
        scroll.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }
}
