/*
 * Resizable dialog that lets the user pick a collection from a tree rooted at the connection of
 * the given starting path, and returns the choice as a FieldPath. createDialogArea builds a
 * header, an optional toolbar and the tree, and createContents then loads the single server root
 * once the OK button exists. A selection change records the first selected collection in
 * selectedNode and enables OK, while a double-click on a non-excluded collection records it and
 * closes with OK. The toolbar and indent setters are read while the area is built, so they must be
 * called before the dialog is created.
 */
package t3.eldanex.gui.datamasking.datamaskinggui.dialogs;

import java.util.ArrayList;
import java.util.function.Predicate;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.DelegatingStyledCellLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.SortableFilterTree;
import app.utils.connman.Connection2;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.ServerNode;
import t3.utils.tree.ConnectionTreeContentProvider;
import t3.utils.tree.ConnectionTreeLabelProvider;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.swt.StyledLabel;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

/**
 * Dialog used for selecting (or changing) a source collection, or changing the
 * target collection.
 */
public class CollectionChooserDialog extends TrayDialog
{
	private final CollectionRole role;
	/**
	 * The starting path: its table id picks the connection to show, and its styled path fills the
	 * header.
	 */
	private final FieldPath selection;

	private CollectionTreeToolBar toolBar;
	private TreeViewer node;
	/**
	 * The result for getSelection. It stays null until a collection is selected, and it keeps the
	 * last collection even if the selection later moves to another node.
	 */
	private FieldPath selectedNode;

	private boolean toolBarVisible = true;
	/**
	 * Passed to the content provider; setIndent sets it to 4 or 0.
	 */
	private int indent = 4;

	public CollectionChooserDialog(Shell parentShell, CollectionRole role, FieldPath selection)
	{
		super(parentShell);

		this.role = role;
		this.selection = selection;

		// set the dialog to be resizable.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected Control createContents(Composite parent)
	{
		Control c = super.createContents(parent);

		// Runs after super.createContents, which builds both the tree and the button bar. The OK
		// button therefore exists when the selection set in loadRootNode reaches updateButtons.
		loadRootNode();

		return c;
	}

	/**
	 * Shows the connection of the given selection as a single root ServerNode, selected and
	 * focused; with no connection the tree is left empty.
	 */
	private void loadRootNode()
	{
		// Load the tree.
		Connection2 rn = AppWindow.getInstance().getMongoDbApp()
				.findConnection(selection.getTableId(), false);
		if (rn != null)
		{
			ServerNode db = new ServerNode(rn);
			// The input is a one-element list holding the server node as the only root.
			ArrayList<Object> elms = new ArrayList<Object>();
			elms.add(db);
			node.setInput(elms);
			node.setSelection(new StructuredSelection(db));
			node.getTree().setFocus();
		} else
		{
			// not connected, clear everything
			node.setInput(null);
		}
	}

	@Override
	public void create()
	{
		// The title can only be set after super.create() has made the shell. Every role other than
		// SOURCE gets the target title.
		super.create();

		// set the dialog's window title
		if (role.equals(CollectionRole.SOURCE))
		{
			getShell().setText("Change source");
		} else
		{
			getShell().setText("Change target");
		}
	}

	@Override
	protected Control createDialogArea(Composite parent)
	{
		Composite c1 = (Composite) super.createDialogArea(parent);
		c1.setLayout(LayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).create());

		// Both roles show the starting path in the header; a role with no case here gets no
		// header.
		switch (role)
		{
		case SOURCE:
			createSection(c1, "Choose source collection", new StyledString(
					"Selected source: ").append(selection.getStyledDisplayPath()));
			break;
		case TARGET:
			createSection(c1, "Choose target collection", new StyledString(
					"Selected source: ").append(selection.getStyledDisplayPath()));
			break;
		}

		Composite parentComposite = new Composite(c1, SWT.NONE);
		parentComposite.setLayout(LayoutFactory.swtDefaults().spacing(0, 0).margins(5, 5).create());
		// The height hint is two thirds of the scaled shell height, using integer division: a
		// scaled height of 600 gives 400. A width hint of -1 keeps the default width.
		parentComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true)
				.hint(-1, UiThread.scale(getShell().getSize().y) * 2 / 3).create());

		// When the toolbar is hidden, none is built and toolBar stays null, which is why later
		// code checks toolBarVisible or toolBar first.
		if (toolBarVisible)
		{
			createToolBar(parentComposite);
		}

		createTree(parentComposite);

		UiThread.refreshLayout(parentComposite);
		return c1;
	}

	private void createTree(Composite parent)
	{
		Composite treeComposite = new Composite(parent, SWT.NONE);
		treeComposite.setLayout(LayoutFactory.fillDefaults().create());
		treeComposite.setLayoutData(GridDataBuilder.swtDefaults().grab(true, true)
				.align(SWT.FILL, SWT.FILL).create());

		// create the Tree control
		Tree tree = WidgetFactory.TREE.create(treeComposite);
		tree.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL)
				.grab(true, true)
				.span(2, 1).create());

		node = new SortableFilterTree(tree);
		
		ConnectionTreeContentProvider cp = new ConnectionTreeContentProvider(node, indent);
		node.setContentProvider(cp);

		ConnectionTreeLabelProvider labelProvider = new ConnectionTreeLabelProvider();
		node.setLabelProvider(new DelegatingStyledCellLabelProvider(labelProvider));
		// Level 2 shows the server root already expanded to its first level of children.
		node.setAutoExpandLevel(2);

		getShell().layout(true, true);

		registerListeners();

		// The toolbar is linked only after the viewer exists, so it can follow the tree's
		// selection.
		if (toolBarVisible)
		{
			toolBar.setTreeViewer(node);
			toolBar.initialize();
		}
	}

	private void registerListeners()
	{
		node.addDoubleClickListener((e) ->
		{
			IStructuredSelection sel = (IStructuredSelection) e.getSelection();
			if (sel == null || sel.isEmpty())
			{
				return;
			}

			// The first non-excluded collection in the selection is taken and OK is pressed, which
			// closes the dialog. For each other element the first selected node is expanded
			// instead, so double-clicking a server or database opens it.
			for (Object o : node.getStructuredSelection().toList())
			{
				if (o instanceof CollectionItem)
				{
					CollectionItem item = (CollectionItem) o;
					if (!item.isExcluded())
					{
						selectedNode = FieldPath.of(item.getConnection().getId(), item
										.getDatabase().getTableName(), item.getName());
						buttonPressed(IDialogConstants.OK_ID);
						break;
					}
				}
				node.setExpandedState(sel.getFirstElement(), true);
			}
		});

		node.addSelectionChangedListener((selectionChangedEvent) ->
		{
			updateButtons();
		});

		ShortcutTable sct = new ShortcutTable();
		// The default shortcut presses OK only while OK is enabled, that is, while a collection is
		// selected.
		sct.bind(ShortcutSupport.defaultShortcut())
				.when((Predicate<Void>) (x) -> getButton(IDialogConstants.OK_ID).getEnabled())
				.then(() -> okPressed());
		// Refresh-all is bound only when a toolbar exists.
		sct.bindCommand(ActionId.CONNECTION_TREE_REFRESH_ALL)
				.onlyIf(() -> toolBar != null).then(() -> toolBar.refresh());

		// Shortcuts act only while the tree has keyboard focus.
		node.getTree().addKeyListener(ShortcutListeners.createKeyListener(sct));
	}

	private void updateButtons()
	{
		if (toolBarVisible)
		{
			toolBar.updateEnabledState();
		}

		Button ok = getButton(IDialogConstants.OK_ID);
		// The first collection in the selection wins and enables OK. Unlike the double-click path,
		// excluded collections are not skipped here.
		for (Object o : node.getStructuredSelection().toList())
		{
			if (o instanceof CollectionItem)
			{
				CollectionItem item = (CollectionItem) o;
				selectedNode = FieldPath.of(item.getConnection().getId(), item
						.getDatabase().getTableName(), item.getName());
				ok.setEnabled(true);
				return;
			}
		}

		if (ok != null)
		{
			ok.setEnabled(false);
		}

	}

	private void createToolBar(Composite parent)
	{
		toolBar = new CollectionTreeToolBar(parent);
		toolBar.setLayout(LayoutFactory.swtDefaults().margins(5, 5).create());
		toolBar.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false)
				.align(SWT.LEFT, SWT.CENTER).create());
	}

	protected void createSection(Composite parent, String title, StyledString description)
	{
		Composite titleComp = new Composite(parent, SWT.NONE);
		titleComp.setLayout(LayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).create());
		titleComp.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.FILL)
				.grab(true, false).create());

		Composite titleTextComp = new Composite(titleComp, SWT.NONE);
		titleTextComp.setLayout(LayoutFactory.fillDefaults()
				.extendedMargins(14, 14, 16, 15).spacing(0, 3).create());
		titleTextComp.setLayoutData(GridDataBuilder.fillDefaults()
				.align(SWT.FILL, SWT.FILL).grab(true, false).create());

		//
		// Create the title text.
		//
		Label titleLabel = new Label(titleTextComp, SWT.LEFT);
		titleLabel.setFont(FontFactory.getFont(
				ThemeFont.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		titleLabel.setText(title);
		titleLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		//
		// Create description text
		//
		StyledLabel descLabel = new StyledLabel(titleTextComp,
				SWT.NONE);
		descLabel.setFont(FontFactory.getFont(
				ThemeFont.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
		descLabel.setStyledText(description);
		descLabel.updateLayout();
		descLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());

		UiThread.refreshLayout(titleComp);
	}

	public FieldPath getSelection()
	{
		return selectedNode;
	}

	public CollectionChooserDialog setToolBarVisible(boolean visible)
	{
		toolBarVisible = visible;
		return this;
	}

	/**
	 * Must be called before the dialog is created, because createTree reads indent.
	 */
	public CollectionChooserDialog setIndent(boolean indent)
	{
		this.indent = indent ? 4 : 0;
		return this;
	}
}
