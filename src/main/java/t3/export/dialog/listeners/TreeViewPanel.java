package t3.export.dialog.listeners;

import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The compared pairs with buttons to show the source documents and to expand every field.
 */
public class TreeViewPanel extends Composite {

    final DocPairTreeView tree;

    public TreeViewPanel(Composite parent, Supplier<List<DocPair>> loader) {
        super(parent, SWT.NONE);
        setLayout(LayoutFactory.fillDefaults().numColumns(2).create());
        Button sourceButton = new Button(this, SWT.PUSH);
        sourceButton.setText("Show source");
        Button expandButton = new Button(this, SWT.PUSH);
        expandButton.setText("Expand all");
        tree = new DocPairTreeView(this, loader);
        tree.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).span(2, 1).create());
        sourceButton.addSelectionListener(new SourceSelectListener(this));
        expandButton.addSelectionListener(new ExpandAllListener(this));
    }
}
