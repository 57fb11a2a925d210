package t3.export.dialog.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import app.utils.document.Document2;
import app.utils.document.DocumentField;
import t3.utils.as.EndpointRole;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Shows compared document pairs from one end at a time: the source or the target document of
 * each pair, as a tree of its fields. The pairs are read again on Refresh and when the tree gets
 * the focus.
 */
public class DocPairTreeView extends Composite {

    private final Supplier<List<DocPair>> loader;
    private final TreeViewer viewer;
    private List<DocPair> pairs = new ArrayList<>();
    private EndpointRole role = EndpointRole.SOURCE;

    public DocPairTreeView(Composite parent, Supplier<List<DocPair>> loader) {
        super(parent, SWT.NONE);
        this.loader = loader;
        setLayout(LayoutFactory.fillDefaults().numColumns(2).create());

        Button refreshButton = new Button(this, SWT.PUSH);
        refreshButton.setText("Refresh");
        refreshButton.addSelectionListener(new RefreshTreeListener(this));
        Button targetButton = new Button(this, SWT.PUSH);
        targetButton.setText("Show target");
        targetButton.addSelectionListener(new TargetSelectListener(this));

        viewer = new TreeViewer(this, SWT.BORDER | SWT.MULTI);
        viewer.getTree().setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(2, 1).create());
        viewer.setContentProvider(new ITreeContentProvider() {
            @Override
            public Object[] getElements(Object input) {
                return ((List<?>) input).toArray();
            }

            @Override
            public Object[] getChildren(Object parent) {
                return ((DocumentField) parent).getChildren().toArray();
            }

            @Override
            public Object getParent(Object element) {
                return null;
            }

            @Override
            public boolean hasChildren(Object element) {
                return !((DocumentField) element).getChildren().isEmpty();
            }
        });
        viewer.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                DocumentField field = (DocumentField) element;
                return field instanceof Document2 ? field.toString() : field.getName() + ": " + field;
            }
        });
        viewer.getTree().addFocusListener(new FocusRefreshListener(this));
    }

    /** Reads the pairs again and counts their differences. */
    void load() {
        pairs = new ArrayList<>(loader.get());
        for (DocPair pair : pairs) {
            pair.updateCounts();
            pair.refresh();
        }
    }

    /** Shows the documents of the chosen end; a pair missing there is left out. */
    void refresh() {
        List<Document2> documents = new ArrayList<>();
        for (DocPair pair : pairs) {
            Document2 document = role == EndpointRole.SOURCE ? pair.getSource() : pair.getTarget();
            if (document != null) {
                documents.add(document);
            }
        }
        viewer.setInput(documents);
    }

    public void select(EndpointRole role) {
        this.role = role;
        refresh();
    }

    public void expandAll() {
        viewer.expandAll();
    }
}
