/*
 * Builds one row of the projection editor: a drag handle, a field-name combo with completion, an
 * operator selector, a delete button and an include checkbox, all bound to a shared Projection.
 * Edits write into that Projection, and most of them then refresh the host model's preview and
 * mark the host dirty. Choosing SLICE or CUSTOM disposes and recreates value editors as extra
 * children of the row; the other modes have no value editor. toProjectionString reads the row back
 * as a "name: value" text fragment. Drops onto the row are routed to the host's reorderField.
 */
package t3.eldanex.mongodb.querybuilder.gui;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.mongodb.query.Projection;
import t3.eldanex.mongodb.query.ProjectionOperator;
import t3.eldanex.mongodb.ui.completion.FieldNameProposals;
import app.utils.FieldLookup;
import app.utils.OperatingSystem;
import t3.utils.codec.ValueCodec;
import app.utils.docsview.TypeImageLabelProvider;
import t3.utils.docsview.editor.ValidationResult;
import t3.utils.docsview.input.spec.IntegerSpec;
import t3.utils.docsview.input.spec.ObjectSpec;
import t3.utils.docsview.input.widgets.DocumentEditor;
import t3.utils.docsview.input.widgets.ValueEditor;
import app.utils.document.FieldType;
import app.utils.gui.DurationCombo;
import t3.utils.gui.theming.ThemeColors;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.gui.theming.Theme;
import t3.utils.keys.KeyListeners;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.shortcut.ShortcutTable;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;

public final class ProjectionFieldEditor extends ProjectionRow {

    final Combo fieldNameCombo;
    private final DurationCombo modeSelector;
    final Button includeCheckbox;
    private FieldNameProposals autoComplete;
    /**
     * Set while refreshFieldNames rewrites the combo's items and text, so the modify listener
     * ignores those programmatic changes instead of writing them into the Projection and marking
     * the host dirty.
     */
    private boolean           updatingItems;
    /**
     * Holds the skip editor for SLICE, or the type button and custom editor for CUSTOM. It is null
     * before the first rebuild and is disposed after a mode change.
     */
    private Composite         valueArea;
    /**
     * Second SLICE row, holding the limit editor. It is created in the row's parent rather than
     * inside valueArea.
     */
    private Composite         returnRow;
    /**
     * The value editors below are recreated on each rebuild, so after a mode change these
     * references may point at disposed widgets.
     */
    private ValueEditor skipEditor;
    private ValueEditor limitEditor;
    protected Button            stringTypeButton;
    private ValueEditor customEditor;
    /**
     * The model this row edits. The caller holds the same object and so sees every change.
     */
    private final Projection  projection;

    public ProjectionFieldEditor(Composite composite, ProjectionFieldList host, Projection projection) {
        super(composite, SWT.BORDER, host);
        this.projection = projection;
        setLayout(LayoutFactory.builder().numColumns(5).equalWidth(false).spacing(3, 3).padding(0, 0, 0, 0).build());
        setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(true, false).build());
        setBackground (getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // The row, its handle and its field combo are all drag sources, so a drag can start from
        // any of them.
        addDragSource(this);
        initDropTarget();
        
        Label dragHandle = new Label(this, SWT.NONE);
        dragHandle.setImage(IconManager.getIcon(IconKey.Move));
        dragHandle.setToolTipText("Drag this icon to move this projection field");
        dragHandle.setLayoutData(GridDataBuilder.builder().alignment( SWT.FILL, SWT.CENTER ).span(3,-1).build());
        // The move-handle mouse listener is attached on every platform except Linux. On Linux the
        // handle only gets the drag source added below.
        if(!OperatingSystem.isLinux()) {
        	dragHandle.addMouseListener(new MoveHandleListener(this, dragHandle));
        }
        dragHandle.setBackground (getDisplay().getSystemColor(SWT.COLOR_WHITE));
        addDragSource(dragHandle);
        fieldNameCombo = new Combo(this, SWT.DROP_DOWN);
        fieldNameCombo.setLayoutData(GridDataBuilder.builder().alignment( SWT.FILL, SWT.CENTER ).grab(true, false).build());
        this.updatingItems = false;
        fieldNameCombo.addModifyListener( e -> {
            // Skips changes made by refreshFieldNames. User edits update the Projection and the
            // preview, and set the dirty flag.
            if(this.updatingItems)  return;
             projection.setFieldName(fieldNameCombo.getText());
             this.host.getModel().refreshPreview();
             this.host.markDirty();
        });
        
        fieldNameCombo.setText(projection.getFieldName());
        ShortcutTable fieldNameTable = new ShortcutTable();
        // Any plain character typed into the field combo also notifies the model through
        // onFieldKey.
        fieldNameTable.bind(ShortcutSupport.plainCharMatcher()).action(()->{
            this.host.getModel().onFieldKey();
        } );
        fieldNameCombo.addKeyListener(KeyListeners.createKeyListener(fieldNameTable));
        
        
        // Completion is built from the field names known at construction. refreshFieldNames
        // replaces it when that list changes.
        this.autoComplete = new FieldNameProposals(this.fieldNameCombo, host.getModel().getFieldNames(), this.host.getLookup());
        addDragSource(fieldNameCombo);
        // The combo's colors are read before the drop listener is attached and are passed to it
        // together with the Projection.
        final Color originalBGColor = fieldNameCombo.getBackground();
        final Color originalFGColor = fieldNameCombo.getForeground();
        DropTarget dropTarget = new DropTarget(fieldNameCombo, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
        dropTarget.setTransfer(new Transfer[] { TextTransfer.getInstance() });
        dropTarget.addDropListener(new DropFieldListener(this,originalBGColor,originalFGColor,projection));
        
        // Offers every ProjectionOperator, preselects the Projection's current one and shows each
        // by its display string.
        this.modeSelector = new DurationCombo<ProjectionOperator>(this, List.of( ProjectionOperator.values() ), projection.getOperator(),
                ProjectionOperator::getDisplayString);
        this.modeSelector.setLayoutData(GridDataBuilder.builder().alignment(SWT.CENTER, SWT.CENTER).grab(false, false ).build());
        this.modeSelector.setOnSelect( (mode) -> {
        	  // Stores the new mode, recreates the value editors in this row with a full layout
        	  // refresh, then focuses the new value input.
        	  projection.setOperator((ProjectionOperator) mode);
              rebuildValueEditors(modeSelector.getParent(), true);
              focusValueEditor();
              this.host.markDirty();
        });
      
        
        ToolBar toolBarWidget = WidgetFactory.TOOL_BAR.create(this);
        toolBarWidget.setLayoutData(GridDataBuilder.builder().alignment(SWT.RIGHT, SWT.CENTER).grab(false, false ).build());
        toolBarWidget.setBackground (getDisplay().getSystemColor(SWT.COLOR_WHITE));
        ToolItem delete = new ToolItem(toolBarWidget, SWT.PUSH);
        delete.setImage(IconManager.getIcon(IconKey.Delete));
        delete.addSelectionListener(new DeleteItemListener(this));
        // The checkbox starts from the Projection's included flag; IncludeProjectionListener
        // handles clicks on it.
        this.includeCheckbox = new Button (this, SWT.CHECK);
        this.includeCheckbox.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(false, false ).build());
        this.includeCheckbox.setToolTipText("Include this projection field");
        this.includeCheckbox.setSelection(projection.isIncluded());
        this.includeCheckbox.addSelectionListener(new IncludeProjectionListener(this, projection));    
    }

    /**
     * Focus is posted with asyncExec, so it runs after the current event handler returns, once
     * rebuildValueEditors has created the editor. Modes other than SLICE and CUSTOM are left
     * alone.
     */
    private void focusValueEditor() {
        if(ProjectionOperator.SLICE==projection.getOperator())
            getDisplay().asyncExec( () -> limitEditor.focusInput());
        else if(ProjectionOperator.CUSTOM==projection.getOperator())
            getDisplay().asyncExec( () -> customEditor.focusInput());
    }

    public void setFieldName(String fieldName) {
        projection.setFieldName(fieldName);
        this.fieldNameCombo.setText(fieldName);
        this.host.markDirty();
    }

    
    /**
     * Only the field combo, mode selector and value editors follow the include flag; the checkbox
     * is not touched, so it stays usable. The disposed checks cover editors left over from an
     * earlier mode.
     */
    protected void refreshEnabled() {
      if(!UiThread.isDisposed(fieldNameCombo)) this.fieldNameCombo.setEnabled(isIncluded());
      if(!UiThread.isDisposed(modeSelector))  this.modeSelector.setEnabled(isIncluded());
      if(!UiThread.isDisposed(skipEditor)) this.skipEditor.setEnabled(isIncluded());
      if(!UiThread.isDisposed(limitEditor)) this.limitEditor.setEnabled(isIncluded());
      if(!UiThread.isDisposed(customEditor)) this.customEditor.setEnabled(isIncluded());
    }

    /**
     * Always disposes the previous value editors first, so switching modes never stacks them. For
     * SLICE, the skip editor goes into valueArea and a second composite with the limit editor is
     * added to parent. For CUSTOM, the type button and document editor go into valueArea. With
     * refresh false, no layout, tree or preview refresh happens here.
     */
    protected void rebuildValueEditors(Composite parent, boolean refresh) {
        disposeValueEditors();
        if(this.projection.getOperator()==ProjectionOperator.SLICE || this.projection.getOperator()==ProjectionOperator.CUSTOM ) {            
        	this.valueArea = new Composite(parent, SWT.NONE);
	        this.valueArea.setLayoutData(GridDataBuilder.builder().grab(true, false ).alignment(SWT.FILL, SWT.CENTER ).indent(4,1).build());
	        this.valueArea.setLayout(LayoutFactory.builder().numColumns(4).equalWidth(false).margins(5, 5).spacing(0, 0).build());
	        this.valueArea.setBackground (getDisplay().getSystemColor(SWT.COLOR_WHITE));
	        if( this.projection.getOperator()==ProjectionOperator.SLICE) {
	            createSliceEditors(parent);
	        }
	        else if( this.projection.getOperator()==ProjectionOperator.CUSTOM) {
	            createCustomEditor(this.valueArea); 
	        }
        }
        if(refresh)refreshLayout();
    }

    /**
     * Re-lays out the host and all its descendants so added or removed editors take or free space,
     * then refreshes the model's tree and preview.
     */
    private void refreshLayout() {
        this.host.layout(true, true);
        this.host.getModel().refreshTree();
        this.host.getModel().refreshPreview();
    }

    /**
     * The String button is disabled and only labels the input type. The editor starts from the
     * stored custom value, or from an empty string when that value is null.
     */
    private void createCustomEditor(Composite parent) {
        this.stringTypeButton = new Button(parent, SWT.FLAT);
        this.stringTypeButton.setSelection(false);
        this.stringTypeButton.setLayoutData(GridDataBuilder.builder().alignment(SWT.CENTER, SWT.CENTER).grab(false, false ).build());
        this.stringTypeButton.setText("String");
        this.stringTypeButton.setEnabled(false);
        this.stringTypeButton.setToolTipText("Select the data type to enter here");
        this.stringTypeButton.setImage(TypeImageLabelProvider.typeImage(FieldType.STRING));
  
        this.customEditor = new DocumentEditor(parent,  new ObjectSpec(), new ValueCodec() );
        this.customEditor.setLayoutData(GridDataBuilder.plainBuilder().grab(true, false).build());
        Object customValue = this.projection.getCustomValue();
        this.customEditor.setValue(customValue!=null?customValue:"");
        
        // The normal background is looked up under the theme's primary-background entry, with the
        // text's current background passed alongside.
        final Color originalBGColor = Theme.getColor("primary-background", customEditor.getText().getBackground());
        // Invalid input shows the error background and leaves the Projection's custom value
        // unchanged. Valid input restores the background and stores the parsed value. The preview
        // and dirty flag are updated in both cases.
        customEditor.setOnChange( () -> {
            ValidationResult result = customEditor.validate();
            if(result.getErrorMessage()!=null) {
                customEditor.getText().setBackground(ThemeColors.errorBackground());
            }
            else {
                customEditor.getText().setBackground(originalBGColor);
               projection.setCustomValue(result.getValue());    
            }
            this.host.getModel().refreshPreview();
            this.host.markDirty();
        });        
    }

    /**
     * Skip row: a label and an integer editor in valueArea, bound to elemToSkip. Valid input is
     * stored as an Integer; invalid input only shows the error background.
     */
    private void createSliceEditors(Composite parent) {
    	if( this.projection.getOperator()==ProjectionOperator.SLICE) {
    		Label skipLabel = new Label (valueArea, SWT.NONE);
    		skipLabel.setText("Elements to skip: ");
    		skipLabel.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(false, false ).build());
    		skipLabel.setBackground (getDisplay().getSystemColor(SWT.COLOR_WHITE));
	    	this.skipEditor = new DocumentEditor(valueArea,  new IntegerSpec(), new ValueCodec());
	        skipEditor.setValue(projection.getElemToSkip());
	        final Color originalBGColor = Theme.getColor("primary-background",  skipEditor.getText().getBackground());
	        skipEditor.setOnChange( ()-> {
	            ValidationResult result = skipEditor.validate();
	            if(result.getErrorMessage()!=null) {
	                skipEditor.getText().setBackground(ThemeColors.errorBackground());
	            }
	            else {
	                skipEditor.getText().setBackground(originalBGColor);
	                projection.setElemToSkip( (Integer)result. getValue());    
	            }
	            this.host.getModel().refreshPreview();
	            this.host.markDirty();
	        });
	        skipEditor.setLayoutData(GridDataBuilder.builder().grab(true, false ).alignment(SWT.FILL, SWT.CENTER).build());
	        // the second row goes into the given parent, not into the value area
	        this.returnRow = new Composite(parent, SWT.NONE);
	        this.returnRow.setLayoutData(GridDataBuilder.builder().grab(true, false ).alignment(SWT.FILL, SWT.CENTER).indent(4,1).build());
	        this.returnRow.setLayout(LayoutFactory.builder().numColumns(4).equalWidth(false).margins(5, 5).spacing(0, 0).build());
	        this.returnRow.setBackground (getDisplay().getSystemColor(SWT.COLOR_WHITE));
	        Label elementLabel = new Label(returnRow, SWT.NONE);
	        elementLabel.setText("Elements to return: ");
	        elementLabel.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.CENTER).grab(false, false ).build());
	        elementLabel.setBackground (getDisplay().getSystemColor(SWT.COLOR_WHITE));
	        // The limit editor mirrors the skip editor but writes elemToReturn, and it captures
	        // its own background color.
	        this.limitEditor = new DocumentEditor(returnRow,  new IntegerSpec(), new ValueCodec());
	        limitEditor.setValue(projection.getElemToReturn());
	        final Color limitBGColor = Theme.getColor("primary-background", this.limitEditor.getText().getBackground());
	        limitEditor.setLayoutData(GridDataBuilder.builder().grab(true, false ).alignment(SWT.FILL, SWT.CENTER).build());
	
	        limitEditor.setOnChange( ()  ->{
	            ValidationResult result = limitEditor.validate();
	            if(result.getErrorMessage()!=null) {
	                limitEditor.getText().setBackground(ThemeColors.errorBackground());
	            }
	            else {
	                limitEditor.getText().setBackground(limitBGColor);
	                projection.setElemToReturn( (Integer)result. getValue());    
	            }
	            this.host.getModel().refreshPreview();
	            this.host.markDirty();
	        });  
    	}
    }



    /**
     * Disposing the two composites also disposes the labels and editors inside them.
     */
    private void disposeValueEditors() {
        if(!UiThread.isDisposed(this.valueArea))
            this.valueArea.dispose();
        if(!UiThread.isDisposed(this.returnRow))
            this.returnRow.dispose();
    }

    public void focusInput() {
        this.fieldNameCombo.setFocus();
    }

    /**
     * Selects the mode in the selector. Only for SLICE and CUSTOM does it then load the value into
     * the Projection.
     */
    public void setModeAndValue(ProjectionOperator mode, Object value) {
    	this.modeSelector.select(mode);
    	if(mode == ProjectionOperator.SLICE  || mode==ProjectionOperator.CUSTOM) {
    		setValueForMode(value, mode);
    	}
    }

    /**
     * Example: SLICE with 5 sets elemToReturn to 5 and leaves the skip count as it was; SLICE with
     * [3, 10] sets the skip to 3 and the return count to 10. For CUSTOM, only a Document is
     * accepted, converted by FieldLookup.fromDocument. A value of any other shape changes nothing
     * in the Projection, but the editors are still rebuilt without a layout refresh and the host
     * is marked dirty.
     */
    public void setValueForMode(Object value, ProjectionOperator mode) { 
        if(mode == ProjectionOperator.SLICE) {
        	if(value instanceof Number) {
	            Number number = (Number) value;
	            // slice with just a limit for the number of returned values
	            projection.setElemToReturn(number.intValue());
	        }
	        else   if(value instanceof ArrayList && ((ArrayList<?>)value).get(0) instanceof Number && ((ArrayList<?>)value).get(1) instanceof Number) {
	            ArrayList<?> slice = (ArrayList<?>) value;
	            // slice is an array of two numbers, a skip count, and limit
	            projection.setElemToSkip (((Number)((ArrayList<?>)slice).get(0)).intValue());
	            projection.setElemToReturn(((Number)((ArrayList<?>)slice).get(1)).intValue());
	        }
        }
        else if(mode==ProjectionOperator.CUSTOM) {
            if(value instanceof Document) {
                this.modeSelector.select(ProjectionOperator.CUSTOM);
                projection.setCustomValue(FieldLookup.fromDocument((Document)value));
            }
        }
        rebuildValueEditors(this.modeSelector.getParent(), false);
        this.host.markDirty();
    }

  
    
    @Override
    public boolean isEmpty() {
        // An editor row always counts as non-empty, whatever its field name.
        return false;
    }



    protected void addDragSource (Control control) {
		// Each drag source offers text and hands this row to FieldDragListener through a supplier.
		DragSource dragSource = new DragSource(control, DND.DROP_NONE);
		Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };

		dragSource.setTransfer(transfers);
		dragSource.addDragListener(new FieldDragListener(this, ()->this));
	}
	
	protected void initDropTarget() {
		// Accepts text drops as copy, move or link. On a drop, the host's reorderField gets this
		// row first and then the dragged row.
		DropTarget dropTarget = new DropTarget(this, DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK);
		Transfer[] transfers = new Transfer[] { TextTransfer.getInstance() };
		dropTarget.setTransfer(transfers);
		dropTarget.addDropListener(new FieldDropListener(this, (dragSource) -> {
			this.host.reorderField((ProjectionRow) this);
			this.host.reorderField(dragSource);
		}));
	}

    @Override
    public void refreshFieldNames() {
        // Returns early once the combo is disposed, so a refresh that arrives after the row is
        // removed does nothing.
        if(fieldNameCombo.isDisposed()) return;
        this.updatingItems = true;
        try {
             // Keeps the typed text across setItems, which replaces the combo's list. The flag
             // keeps both changes out of the Projection.
             String oldText = this.fieldNameCombo.getText();
             this.fieldNameCombo.setItems(this.host.getModel().getFieldNames());
             this.fieldNameCombo.setText(oldText);
             // The completion helper is rebuilt from the new names. The finally block clears the
             // flag even if this throws.
             if(this.autoComplete!=null) {
                 this.autoComplete.dispose();
                 this.autoComplete = new FieldNameProposals(fieldNameCombo, this.host.getModel().getFieldNames(), this.host.getLookup());
             }
        }
        finally {
            this.updatingItems = false;
        }
    }

    @Override
    public String toProjectionString() {
        StringBuilder sb = new StringBuilder();
        sb.append(FieldNameQuoting.quote(this.fieldNameCombo.getText()));
        sb.append(": ");
        if(this.projection.getOperator()==ProjectionOperator.SLICE) {
        	if( this.projection.hasNoSkip()) {
        		 sb.append("{ \"$slice\": "+String.valueOf(this.projection.getElemToReturn())+"}");
        	}
        	else {
        		 sb.append("{ \"$slice\": [ "+String.valueOf(this.projection.getElemToSkip()) +", "+ String.valueOf(this.projection.getElemToReturn())+" ]}");
        	}
        }
        else if(this.projection.getOperator()==ProjectionOperator.CUSTOM) {
            sb.append(this.projection.getCustomValue());
        }   
        else if(this.projection.getOperator()==ProjectionOperator.INCLUDE) {
            sb.append('1');
        }
        else if(this.projection.getOperator()==ProjectionOperator.EXCLUDE) {
            sb.append('0');
        }
        return sb.toString();
    }



    @Override
    public void setIncluded(boolean included) {
    	this.projection.setIncluded(included);
        this.includeCheckbox.setSelection( included );
        this.host.markDirty();
        refreshEnabled();
    }



	@Override
	public boolean isIncluded() {
		return this.projection.isIncluded();
	}

	/**
	 * Adds a suggestion to the combo only; the Projection and the completion helper are unchanged.
	 */
	public void addFieldNameItem(String name) {
		this.fieldNameCombo.add(name);
	}

	public Projection getProjection() {
		return this.projection;
	}

    public FieldNameProposals getAutoComplete() {
        return this.autoComplete;
    }

    
}
