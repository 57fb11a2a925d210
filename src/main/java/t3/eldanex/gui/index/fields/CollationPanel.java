/*
 * Builds a scrollable "Custom collation" section around a collation editor and keeps it in step
 * with the index model. Loading converts the index's collation to a document and shows it, and
 * each editor change writes the editor's document back to the index and notifies the model. The
 * updating flag stays true for the whole of createContents, so changes raised while the first
 * collation is loaded are not saved back. A read-only model gets an uneditable editor.
 */
package t3.eldanex.gui.index.fields;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.CollationEditor;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import app.utils.document.ObjectField;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.eldanex.gui.index.options.CollationValidator;
import t3.eldanex.gui.index.model.IndexModel;
import t3.utils.codec.DocumentConverter;

public class CollationPanel {
	private CollationEditor collationEditor;

	private IndexEditorModel model;
	
	private boolean updating;
	
	public ScrolledComposite createContents(final IndexEditorModel model, Composite parent){
		
		updating = true;
		this.model = model;
		
		final ScrolledComposite scrolled = new ScrolledComposite(parent, SWT.V_SCROLL);
		scrolled.setLayoutData(GridDataBuilder.builder().grab(true, false).build());
		
		Composite composite = new Composite(scrolled, SWT.NONE);
		composite.setLayout(LayoutFactory.builder().build());
		composite.setLayoutData(GridDataBuilder.builder().alignment(SWT.FILL, SWT.FILL).grab(true,true).build());

		Label title = new Label(composite, SWT.NONE);
		title.setText("Custom collation");
		title.setFont(FontFactory.create(ThemeFont.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
		
		
		collationEditor = CollationEditor.create(composite, SWT.NONE, null);
		// The listener ignores the optional it receives; saveCollation rereads the whole document
		// from the editor instead.
		collationEditor.addChangeListener((optional)-> saveCollation(model.getIndex()));
		
		if(collationEditor != null){
			collationEditor.setLayoutData(GridDataBuilder.fillBuilder().alignment(SWT.FILL, SWT.FILL).grab(true,false).build());
		}
		
		loadCollation(model.getIndex());
		
		if(model.isReadOnly() && !UiThread.isDisposed(collationEditor)){
			collationEditor.makeReadOnly();
		}


		scrolled.setContent(composite);
		scrolled.setExpandVertical(true); 
		scrolled.setExpandHorizontal(true);
		// The minimum size is the composite's preferred height when it is laid out 500 pixels
		// wide, so a shorter viewport shows the vertical scroll bar.
		scrolled.setMinSize(composite.computeSize(500, SWT.DEFAULT));
		updating = false;
		return scrolled;
	}
	
	public void loadCollation(IndexModel index){
		ObjectField value = index.getCollation();
		
		if(value == null){
			collationEditor.setDocument(null);
			return;
		}
		
		// A collation that the validator reports problems for is not shown, and the editor keeps
		// whatever document it already had.
		if(CollationValidator.validate(value).isEmpty()){
			Document document = DocumentConverter.toDocument(value);
			collationEditor.setDocument(document);
		}
		
		if(model.isReadOnly() && null != collationEditor){
			collationEditor.setEditable(false);
		}
	}
	
	public void saveCollation(IndexModel index){
		if(null == collationEditor || updating){
			return;
		}
		// An empty editor gives an empty optional, and setting null then clears the index's
		// collation.
		index.setCollation(collationEditor.getDocument().orElse(null));
		model.notifyIndexChanged();
	}
}
