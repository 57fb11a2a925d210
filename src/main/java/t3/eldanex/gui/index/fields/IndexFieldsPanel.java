/*
 * Builds the "Indexed fields" editor: a combo of candidate field names, a combo of key types, add
 * and remove buttons, and a two-column table of the index's key fields. Each table row holds a
 * DocumentField. Every edit (add, remove, reorder or type change) rebuilds the key document from
 * the rows in table order through collectFields, stores it in the IndexModel with setDefinition
 * and notifies the editor model. createControl must run first, because the other methods use the
 * table, viewer and model that it sets up. In read-only mode no editing, drag and drop or context
 * menu is installed, and the input controls are disposed.
 */
package t3.eldanex.gui.index.fields;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TableViewerFocusCellManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import app.utils.docsview.CellFocusSupport;
import app.utils.docsview.ContentViewer;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.gui.EditorActivationStrategy;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.eldanex.gui.index.editing.SortOrderEditingSupport;
import t3.eldanex.gui.index.common.IndexKeyType;
import t3.eldanex.gui.index.model.IndexModel;
import t3.eldanex.mongodb.ui.completion.FieldNameProposals;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

public class IndexFieldsPanel {
	private static final String SHUFFLE_MARKER = "$3T_" + "shuffle" + "$";
	private static final String ALL_FIELDS_MARKER = "$" + "*" + "*";
	
	/**
	 * This field has package visibility, like fieldTable and the combos, so listeners in this
	 * package can read the table and its selection directly.
	 */
	ContentViewer fieldViewer;
	
	Table fieldTable;
	
	private Composite root;
	
	Combo indexedFieldCombo;
	
	Combo indexTypeCombo;
	
	private ToolBar toolBar;
	
	ToolItem removeFieldItem;
	
	
	/**
	 * Holds the candidate names, taken from the index definition when the control is built. The
	 * combo is reset to this list and then filtered whenever updateFieldNameChoices runs.
	 */
	private final List<String> fieldNames = new ArrayList<>();
	
	private IndexEditorModel model;

	public Composite createControl(IndexEditorModel model, Composite shell) {
		this.model = model;

		root = new Composite(shell, SWT.NONE);
		// The three columns hold the name combo, the type combo and the toolbar, and the title and
		// the table span all three.
		root.setLayout(LayoutFactory.builder().columns(3).margins(5,5).build());
		root.setLayoutData(GridDataBuilder.builder().build());
		
		Label title = new Label(root, SWT.NONE);
		title.setLayoutData(GridDataBuilder.builder().span(3,1).build());
		title.setText("Indexed fields");
		title.setFont(FontFactory.create(ThemeFont.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		

		indexedFieldCombo = new Combo(root, SWT.DROP_DOWN);
		indexedFieldCombo.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());


		for(DocumentField df : model.getIndexDefinition().getFields(false)){
			fieldNames.add(df.getFieldName());
		}

		indexedFieldCombo.setItems(fieldNames.toArray(size->new String[size]));
		// The proposals get a separate array snapshot of the names, not the combo's item list.
		new FieldNameProposals(indexedFieldCombo,fieldNames.toArray(size->new String[size]));

		indexTypeCombo = new Combo(root, SWT.DROP_DOWN | SWT.READ_ONLY);
		indexTypeCombo.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(false, false).build());
		indexTypeCombo.setFont(indexedFieldCombo.getFont());
		
		// Only key types that the connected server version supports are listed, so select(0) picks
		// the first supported type.
		for(IndexKeyType keyType : IndexKeyType.values()){
			if(keyType.isAvailableInCurrentVersion(model.getConnection())){
				indexTypeCombo.add(keyType.getDescription());
			}
		}
		indexTypeCombo.select(0);
		
		toolBar = WidgetFactory.toolBarFactory.create(root);
		toolBar.setLayoutData(GridDataBuilder.builder().build());
		toolBar.setLayout(LayoutFactory.builder().build());
		
		final ToolItem addFieldItem = new ToolItem(toolBar, SWT.PUSH);
		addFieldItem.setText("Add field");
		addFieldItem.setImage(IconManager.getIcon(IconKey.Add));
		addFieldItem.addSelectionListener(new AddFieldListener(this, model));
		
		removeFieldItem = new ToolItem(toolBar, SWT.PUSH);
		removeFieldItem.setText("Remove field");
		removeFieldItem.setImage(IconManager.getIcon(IconKey.Delete));
		removeFieldItem.setEnabled(false);
		removeFieldItem.addSelectionListener(new RemoveFieldListener(this, model));
		

		final Composite tableHost = new Composite(root, SWT.NONE);
		tableHost.setLayoutData(GridDataBuilder.fillBuilder().span(3, 1).alignment(SWT.FILL, SWT.FILL).grab(true, true).build());

		fieldTable = WidgetFactory.tableFactory.create(tableHost);
		fieldTable.setLayout(LayoutFactory.builder().build());
		fieldTable.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).build());
		fieldTable.addSelectionListener(new FieldSelectionListener(this, model));
		if(!model.isReadOnly()){
			fieldTable.addMenuDetectListener(new FieldContextMenuListener(this));
		}

		final TableColumn fieldColumn = new TableColumn(fieldTable, SWT.NONE);
		fieldColumn.setText("Field name");
		final TableColumn typeColumn = new TableColumn(fieldTable, SWT.NONE);
		typeColumn.setText("Index type");

		
		final TableColumnLayout layout = new TableColumnLayout();

		// Equal weights split the table width evenly between the two columns.
		layout.setColumnData(fieldColumn, new ColumnWeightData(1));
		layout.setColumnData(typeColumn, new ColumnWeightData(1));
		tableHost.setLayout(layout);
		
		fieldViewer = new ContentViewer(fieldTable);
		if(!model.isReadOnly()){
			// Rows can be reordered by dragging; the drag is offered only as a move and is carried
			// as text.
			int operations = DND.DROP_MOVE;
			Transfer[] transferTypes = new Transfer[]{TextTransfer.getInstance()};
			fieldViewer.addDragSupport(operations, transferTypes, new FieldDragListener(this));
			fieldViewer.addDropSupport(operations, transferTypes, new FieldDropListener(this, fieldViewer, model));
		}
		
		TableViewerColumn nameColumn = new TableViewerColumn(fieldViewer, fieldColumn);
		TableViewerColumn indexTypeColumn = new TableViewerColumn(fieldViewer, typeColumn);
		
		nameColumn.setLabelProvider(new FieldNameLabelProvider(this));
		indexTypeColumn.setLabelProvider(new IndexTypeLabelProvider(this, model));
		if(!model.isReadOnly()){
			nameColumn.setEditingSupport(new FieldNameEditingSupport(this, fieldViewer, model));
			// A description that maps to no key type is ignored. Otherwise the row's value becomes
			// the type's value, and the whole definition is rebuilt.
			indexTypeColumn.setEditingSupport(new SortOrderEditingSupport(fieldViewer, (field, value)->{
				final IndexKeyType keyType = IndexKeyType.fromDescription(value);
				if(keyType == null){ return; }
				field.setValue(keyType.getValue());
				applyChanges(model.getIndex());
				}, model.getConnection()));


			final TableViewerFocusCellManager focusManager = new TableViewerFocusCellManager(fieldViewer, new CellFocusSupport(fieldViewer));
			fieldViewer.setFocusManager(focusManager);

			final EditorActivationStrategy strategy = new EditorActivationStrategy(fieldViewer);

			TableViewerEditor.create(fieldViewer, focusManager, strategy, 40); 
		}
		
		
		// The content provider must be set before refreshFromModel, which passes the key fields
		// list as the viewer input.
		fieldViewer.setContentProvider(new ArrayContentProvider());
		refreshFromModel(model.getIndex());
		
		updateFieldNameChoices();
		return root;
	}
	
	/**
	 * Swaps two rows and selects the target row; for example, moveField(2, 1) exchanges rows 2 and
	 * 1 and leaves row 1 selected. A negative index returns without any change.
	 */
	final void moveField(final int sourceIndex, final int targetIndex){
		if(sourceIndex<0 || sourceIndex>fieldTable.getItemCount() || targetIndex<0 || targetIndex>fieldTable.getItemCount()){
			return;
		}
		
		swapFields(fieldTable.getItem(sourceIndex), fieldTable.getItem(targetIndex));
		
		fieldTable.setSelection(targetIndex);
	}
	
	private void swapFields(final TableItem oneItem, final TableItem anotherItem){
		
		// Each row's data is copied and rebuilt into a new DocumentField that carries only the
		// name, type and value, and the visible texts are swapped along with the data.
		final DocumentField one = ((DocumentField)oneItem.getData()).copy();
		final DocumentField another = ((DocumentField)anotherItem.getData()).copy();
		String oneText = oneItem.getText();
		String anotherText = anotherItem.getText();
		oneItem.setData(new DocumentField(another.getName(), another.getType(), another.getValue()));
		oneItem.setText(anotherText);
		anotherItem.setData(new DocumentField(one.getName(), one.getType(), one.getValue()));
		anotherItem.setText(oneText);
		
		// The table is written to the index before the viewer input is reset. If the order were
		// reversed, setInput would reload the old order from the model and undo the swap.
		applyChanges(model.getIndex());
		fieldViewer.setInput(model.getIndex().getKeyFields().asList());
		fieldViewer.refresh();
		// The forced notification is sent only after the viewer shows the new order.
		model.notifyIndexChangedForced();
	}
	
	/**
	 * Returns null when the table is disposed or when not exactly one row is selected, so callers
	 * act only on a single row.
	 */
	final TableItem getSelectedItem(){
		if(UiThread.isDisposed(fieldTable)){
			return null;
		}
		TableItem[] selected = fieldTable.getSelection();
		if(selected == null || selected.length !=1){
			return null;
		}
		return selected[0];
	}
	
	final void removeSelectedField(){
		final TableItem item = getSelectedItem();
		if(item == null){ return; }
		final int index = fieldTable.indexOf(item);
		if(index < 0 || index >= fieldTable.getItems().length){
			return;
		}
		final TableItem selectedItem = fieldTable.getItems()[index];
		// Removes the row through its data element and then rebuilds the definition without it.
		fieldViewer.remove(selectedItem.getData());
		applyChanges(model.getIndex());
	}
	
	private boolean hasField(String text){
		if(UiThread.isDisposed(fieldTable)){
			return false;
		}
		return null != findItem(text);
	}
	
	/**
	 * Matches the first column's text exactly and case-sensitively, and returns the first matching
	 * row or null.
	 */
	private TableItem findItem(String text){
		if(UiThread.isDisposed(fieldTable)){
			return null;
		}
		for(TableItem item : fieldTable.getItems()){
			if(item.getText(0).equals(text)){
				return item;
			}
		}
		return null;
	}
	
	void addField(String text, IndexKeyType type){
		if(UiThread.isDisposed(fieldTable)){
			return;
		}
		// A name that is already in the table is ignored, so adding the same field twice leaves
		// one row.
		if(hasField(text)){
			return;
		}

		// The key type supplies both the stored field type and the value written into the key
		// document.
		fieldViewer.add(new DocumentField(text, type.toFieldType(), type.getValue()));
		applyChanges(model.getIndex());
	}
	
	
	/**
	 * Builds the key document from the rows in table order; a disposed table yields an empty
	 * document.
	 */
	private Document2 collectFields(){
		final Document2 finalDocument = new Document2();
		if(UiThread.isDisposed(fieldTable)){
			return finalDocument;
		}
		
		for(TableItem item : fieldTable.getItems()){
			Object data = item.getData();
			if(data instanceof DocumentField){
				DocumentField field = (DocumentField)data;
				
				// Rows whose value is neither a string nor a number are left out. So are values
				// that the connected version maps to no key type.
				if(!(field.getValue() instanceof String) && !(field.getValue() instanceof Number)){
					continue;
				}
				
				IndexKeyType type = IndexKeyType.fromValue(field.getValue(), model.getConnection());
				if(type == null){
					continue;
				}
				// The key name is the first column's text, and the type and value come from the
				// resolved key type rather than being copied from the row.
				finalDocument.add(new DocumentField(finalDocument, item.getText(0), type.toFieldType(), type.getValue()));
			}
		}
		return finalDocument;
	}
	
	/**
	 * Replaces the index's whole definition with the current rows. A null index changes nothing
	 * and sends no notification.
	 */
	public void applyChanges(IndexModel index){
		if(index == null){
			return;
		}
		index.setDefinition(collectFields());
		model.notifyIndexChanged();
	}

	public void refreshFromModel(IndexModel index){
		fieldViewer.setInput(index.getKeyFields().asList());

		if(model.isReadOnly()){
			// The combos and toolbar are disposed only while all three are still alive, so later
			// refreshes skip this block.
			if(!UiThread.isDisposed(indexedFieldCombo) && !UiThread.isDisposed(indexTypeCombo) && !UiThread.isDisposed(toolBar)){
				indexedFieldCombo.dispose();
				indexTypeCombo.dispose();
				toolBar.dispose();
			}
		}


		fieldViewer.refresh();
		
		fieldTable.redraw();
		// Lays out the whole widget tree again and flushes cached sizes, so the layout reflects
		// the space freed by disposed controls and any new row count.
		root.layout(true, true);	
	}

	final void updateFieldNameChoices(){
		if(UiThread.isDisposed(indexedFieldCombo)){
			return;
		}
		if(UiThread.isDisposed(fieldTable)){
			return;
		}
		final TableItem[] items = fieldTable.getItems();

		// offer only the field names that are not already part of the index
		indexedFieldCombo.setItems(fieldNames.toArray(size->new String[size]));
		// The combo is reset before it is filtered, so a name whose row was removed appears in the
		// combo again.
		for(TableItem item : items){
			DocumentField field = (DocumentField)item.getData();
			if(null == field || StringUtils.isBlank(field.getName())){
				continue;
			}
			// Only names from the candidate list are removed from the combo; a typed name that is
			// not in the list is ignored.
			if(fieldNames.contains(field.getName())){
				indexedFieldCombo.remove(field.getName());
			}

			// A row named "$**" also removes the "$** (all fields)" entry. The code checks with
			// indexOf first, because the combo holds that entry only when the candidate list does.
			if("$**".equals(field.getName())){
				if(indexedFieldCombo.indexOf("$** (all fields)")!=-1){
					indexedFieldCombo.remove("$** (all fields)");
				}
			}
		}
	}
	
	public void focusTable(){
		fieldTable.forceFocus();
	}

}
