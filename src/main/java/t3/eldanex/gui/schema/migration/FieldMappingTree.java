package t3.eldanex.gui.schema.migration;

import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.eldanex.gui.schema.CheckboxStateManager;
import t3.utils.swt.GridDataBuilder;

/**
 * A tree of the fields of a sample document, each with a checkbox. Checking a field checks its
 * sub-fields and updates its parents; each change hands the state of every field (keyed by the
 * document's fields) to the listener.
 */
public class FieldMappingTree extends Composite {

    private final CheckboxTreeViewer viewer;
    private final CheckboxStateManager states;

    public FieldMappingTree(Composite parent, Document2 source, Consumer<Map> onChange) {
        super(parent, SWT.NONE);
        setLayout(new FillLayout());
        setLayoutData(GridDataBuilder.grid().grab(true, true).build());
        viewer = new CheckboxTreeViewer(this, SWT.BORDER);
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((Document2) input).getChildren().toArray();
            }

            @Override
            public Object[] getChildren(Object element) {
                return ((DocumentField) element).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return ((DocumentField) element).getParent();
            }

            @Override
            public boolean hasChildren(Object element) {
                return ((DocumentField) element).hasChildren();
            }
        });
        viewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return ((DocumentField) element).getName();
            }
        });
        // The consumer is passed as a method reference so it fits the state manager's listener
        // type; each change reaches onChange with the map of every field's state.
        states = new CheckboxStateManager(viewer, onChange::accept);
        // A click goes through the state manager, not only the viewer, so the stored states,
        // sub-fields and parents follow it.
        viewer.addCheckStateListener(event -> states.setState(event.getElement(), event.getChecked()));
        viewer.setInput(source);
        // Expanded so every field, however deep, can be seen and checked without opening its
        // parents.
        viewer.expandAll();
        // Every field starts unchecked, so the page is incomplete until one is chosen.
        for (DocumentField field : source.getFields(true)) {
            states.putState(field, false);
        }
        // Reports the all-unchecked states once, so the listener sees every field before the first
        // click.
        states.notifyChanged();
    }

    /**
     * Shows the fields again with the states chosen so far.
     */
    public void refresh() {
        viewer.refresh();
        // The kept states are applied after the refresh, so they are what shows rather than
        // whatever the refresh left on the boxes.
        states.refreshAll();
    }
}
