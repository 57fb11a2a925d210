/*
 * Builds a two-column checkbox tree for choosing what to import: the first column shows each node
 * with an image, and the second shows an editable "Import as" name. Checking a node cascades: a
 * container copies its new state to its direct children, while a leaf has its container refresh
 * its own state. After each check change, only the affected rows are redrawn, then every
 * registered ImportNodeListener is told which node changed. Callers get instances through create,
 * which sets the input once the constructor has attached the viewer's providers.
 */
package t3.utils.export.connection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;

import app.utils.CheckStates;
import app.utils.gui.EditorActivationStrategy;
import t3.utils.swt.WidgetFactory;

final class ImportTreeComposite
		extends
			Composite {
	/**
	 * The constructor is private so input is set only after the content provider is attached in
	 * configureColumns.
	 */
	public static ImportTreeComposite create(Composite parent, Collection<?> input) {
		ImportTreeComposite k = new ImportTreeComposite(parent);
		k.setItems(input);

		return k;
	}

	/**
	 * Listeners are called in the order they were added, and a listener added twice is notified
	 * twice.
	 */
	final List<ImportNodeListener> listeners = new ArrayList<>(1);

	private final Tree tree;
	final TreeViewer viewer;
	private final TreeViewerColumn nameColumn, importColumn;
	private final ITreeContentProvider contentProvider = new DatabaseTreeContent();

	private ImportTreeComposite(Composite parent) {
		super(parent, SWT.NONE);

		TreeColumnLayout layout = new TreeColumnLayout();
		setLayout(layout);

		tree = WidgetFactory.factory.createTree(this);
		CheckboxTreeViewer checkViewer = new CheckboxTreeViewer(tree);
		// The provider supplies each box's state from the node data, and the listener writes user
		// clicks back into that data.
		checkViewer.setCheckStateProvider(new CheckStateProvider(this));
		checkViewer.addCheckStateListener(this::onCheckStateChanged);
		this.viewer = checkViewer;

		nameColumn = new TreeViewerColumn(viewer, SWT.NONE);
		importColumn = new TreeViewerColumn(viewer, SWT.NONE);

		configureColumns(layout);
	}

	public void setNameColumnText(String text) {
		nameColumn.getColumn().setText(text);
	}

	private void configureColumns(TreeColumnLayout layout) {
		viewer.setContentProvider(contentProvider);
		nameColumn.setLabelProvider(new CollectionImageLabels());
		importColumn.setLabelProvider(new NameLabelProvider());
		importColumn.setEditingSupport(new NameEditingSupport(this));

		// Equal weights split the tree's width evenly between the two columns.
		layout.setColumnData(nameColumn.getColumn(), new ColumnWeightData(1));
		layout.setColumnData(importColumn.getColumn(), new ColumnWeightData(1));

		importColumn.getColumn().setText("Import as");

		ColumnViewerToolTipSupport.enableFor(importColumn.getViewer());

		EditorActivationStrategy strat = new EditorActivationStrategy(viewer);
		TreeViewerEditor.create(viewer, strat, 40);
	}

	private void onCheckStateChanged(CheckStateChangedEvent cascEvt) {
		ImportNode node = (ImportNode) cascEvt.getElement();
		// Capacity is the node plus its children, but at least two, so a leaf and its container
		// fit; a container with 3 children gets 4.
		List<Object> updates = new ArrayList<>(Math.max(2, node.getChildren().size() + 1));

		updates.add(node);

		// The node's own state is set first, because a container then copies node.isChecked() to
		// each child.
		node.setChecked(CheckStates.fromBoolean(cascEvt.getChecked()));
		if(node instanceof ContainerNode) {
			updates.addAll(node.getChildren());
			node.getChildren().forEach(child -> child.setChecked(node.isChecked()));
		} else if(node instanceof LeafNode) {
			updates.add(node.getContainer());
			((ContainerNode) node.getContainer()).refreshState();
		}

		// One batched update redraws only the collected rows, with a null property list, instead
		// of refreshing the whole tree.
		viewer.update(updates.toArray(), null);

		// Listeners run after the redraw, and each receives the clicked node rather than the
		// cascaded children.
		listeners.forEach(listener -> listener.nodeDataChanged(node));
	}

	public void setItems(Collection<?> src) {
		viewer.setInput(src);
		viewer.refresh();
	}

	public void expandToLevel(ImportNode node, int level) {
		viewer.expandToLevel(node, level);
	}

	public void expand(ImportNode node) {
		expandToLevel(node, AbstractTreeViewer.ALL_LEVELS);
	}

	public void expandAll() {
		viewer.expandAll();
	}

	public void refresh() {
		viewer.refresh();
	}

	/**
	 * Sizes each column to fit its current content.
	 */
	public void packColumns() {
		Stream.of(tree.getColumns()).forEach(TreeColumn::pack);
	}

	@Override
	public Font getFont() {
		return tree.getFont();
	}

	public void addListener(ImportNodeListener listener) {
		listeners.add(listener);
	}

}
