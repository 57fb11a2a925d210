/*
 * Builds an SWT form for choosing which documents a schema analysis reads (all, first, last or
 * random, with a count), a JSON query and sort, and whether to omit array elements, then validates
 * those choices and exposes them through getters. Panes come from create, which reuses one
 * restored for the same parent and source or else builds a fresh one. Each value-bearing control
 * is registered under a string key so its value can be written to a PageState and copied back on
 * restore. The mode field is derived from the combo by updateControls and must be current before
 * validateInput runs, since validation branches on it.
 */
package app.schema.docgen;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import app.selection.AnalysisRequest;
import app.selection.DocumentSelection;
import t3.utils.state.AbstractQueryBuilder;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import t3.utils.connman.version.ServerVersion;
import app.utils.gui.GridLayouts;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.jsoneditor.InvalidJsonException;
import t3.utils.codec.json.reader.JsonReader;

 public final class AnalysisPane extends Composite implements ActionCallback{

	protected Text queryText;
	protected Text sortText;
	protected Combo modeCombo;
	protected Text limitText;
	
	protected Button omitButton;
	
	private Label sortDisabledNote;
	
	protected boolean changed = false;
	
	/**
	 * Last limit accepted by validateInput; it is left unchanged in all-documents mode, so
	 * getLimit then reports the earlier value, initially 100.
	 */
	private int limit = 100;
	
	private boolean omitElements = true;
	/**
	 * Set by the constructor's default choice and by updateControls; validateInput reads it
	 * without recomputing it from the combo.
	 */
	private DocumentSelection mode;
	
	
	/**
	 * Filled from the text fields only by validateInput (query also by setQuery), so these stay
	 * empty strings until the first validation.
	 */
	protected String query = "";
	protected String sortOrder = "";
	
	
	SchemaAnalysisTab tab;

	/** The controls whose values the page state keeps, by key. */
	private final Map<String, Control> tracked = new LinkedHashMap<>();

	
	public static AnalysisPane create(SchemaAnalysisTab parent, AnalysisRequest source) {
		// The parent and source stored under these keys are what the restoring constructor reads
		// back to rebuild the same controls.
		TabContext context = new TabContext("parent", parent, "source", source);

		// Reuse a restored instance if one exists for this context
		AnalysisPane result = ActionCallback.restore(AnalysisPane.class, context);
		// A null result means nothing was restored, so a new pane is built and its mode is synced
		// to the combo's default selection.
		if (result == null) {
			result = new AnalysisPane(parent, source);
			result.initState();
		}
		return result;
	}
	
	
	private AnalysisPane(SchemaAnalysisTab parent, AnalysisRequest  source){
		// The SWT parent is the tab's content area, not the tab itself.
		super(parent.contentArea, SWT.NONE);
		this.tab = parent;
		
		setLayout(LayoutFactory.defaults().create());
		
		buildControls(this, source);
	}
	
	
	private AnalysisPane(PageState state, TabContext context) {
		// Builds the same controls as a new pane, then overwrites the tracked values from the
		// saved state; updateControls must come after restoreState so that mode and the enabled
		// fields follow the restored combo selection.
		this((SchemaAnalysisTab) context.get("parent"), (AnalysisRequest) context.get("source"));
		restoreState();
		updateControls();
	}
	
	private void buildControls(Composite parent_1, AnalysisRequest  source) {

		
		Composite topComp = new Composite(parent_1, SWT.NONE);
		topComp.setLayoutData(GridDataBuilder.fill().grab(true, false).create());
		topComp.setLayout(LayoutFactory.builder().margins(8,
                 8,
                 5,
                 10).create());
		
		Label lblA = new Label(topComp, SWT.NONE);
		lblA.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(0, 5).create());
		lblA.setText("Analysis source:");
		lblA.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		Composite radioComp = new Composite(topComp, SWT.NONE);
		radioComp.setLayoutData(GridDataBuilder.fill().grab(true, false).indent(0, 10).create());
		radioComp.setLayout(GridLayouts.grid(4));
		
		Label lblAnalyze = new Label(radioComp, SWT.NONE);
		lblAnalyze.setText("Analyze");
		
		
		modeCombo = WidgetFactory.COMBO.create(radioComp);
		modeCombo.addSelectionListener(new SelectionRefreshListener(this));
		
		
		limitText = WidgetFactory.TEXT.create(radioComp);
		limitText.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		// Matches the limit field's initial value of 100, so an untouched form validates to the
		// same default.
		limitText.setText("100");
		limitText.addFocusListener(new ExploreFocusListener(this));
		// The LinkedHashMap keeps registration order, which is the order used for both saving and
		// restoring.
		track(limitText, "documentLimit");
		
		Label lblDocuments = new Label(radioComp, SWT.NONE);
		lblDocuments.setText("documents");
		lblDocuments.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
		
		
		
		UiThread.addSeparator(parent_1);
		
		Composite optionsComp = new Composite(parent_1, SWT.NONE);
		optionsComp.setLayoutData(GridDataBuilder.fill().grab(true, true).create());
		optionsComp.setLayout(LayoutFactory.builder().margins(8,
                 8,
                 5,
                 8).create());
		
		Label lblOptions = new Label(optionsComp, SWT.NONE);
		lblOptions.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).grab(true, false).indent(0, 5).create());
		lblOptions.setText("Analysis options:");
		lblOptions.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
		
		
		
		omitButton = new Button(optionsComp, SWT.CHECK);
		omitButton.setText("Omit individual array elements");
		omitButton.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).span(4, 1).indent(0, 10).grab(true, false).create());
		omitButton.setSelection(true);
		track(omitButton, "omitElements");
		
		omitButton.addSelectionListener(new RefreshSelectionListener(this));
		
		
		Label lblqueryPrompt = new Label(optionsComp, SWT.NONE);
		lblqueryPrompt.setText("Base analysis on the following query:");
		lblqueryPrompt.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.CENTER).grab(true, false).span(4, 1).indent(0,20).create());
		
		
		Composite comp_1 = new Composite(optionsComp, SWT.NONE);
		comp_1.setLayoutData(GridDataBuilder.fill().span(4, 1).grab(true, false).align(SWT.FILL, SWT.CENTER).create());
		comp_1.setLayout(LayoutFactory.builder().margins(5,
                 5,
                 5,
                 5).columns(2).create());
		
		Label lblQueryCriteria = new Label(comp_1, SWT.NONE);
		lblQueryCriteria.setText("Query Criteria:");
		lblQueryCriteria.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
		
		
		queryText = WidgetFactory.TEXT.create(comp_1);
		queryText.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
		// An empty optional falls back to the empty JSON document {}, which passes query
		// validation.
		queryText.setText((String)source.getTooltip().orElse("{}"));
		queryText.addFocusListener(new ResultPageFocusAdapter(this));
		track(queryText, "txtQuery");
		
		Label lblsortExpression = new Label(comp_1, SWT.NONE);
		lblsortExpression.setText("Sort Order:");
		lblsortExpression.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
		
		
		sortText = WidgetFactory.TEXT.create(comp_1);
		sortText.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
		sortText.setText((String)source.getCaption().orElse("{}"));
		sortText.addFocusListener(new ResultsViewFocusListener(this));
		track(sortText, "txtSort");
		
		Label label = new Label(comp_1, SWT.NONE);
		label.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(false, false).create());
		
		sortDisabledNote = new Label(comp_1, SWT.NONE);
		sortDisabledNote.setLayoutData(GridDataBuilder.plain().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
		sortDisabledNote.setText("The sort field is disabled because of the random option");
		sortDisabledNote.setVisible(false);

		
		// Item order is fixed: indexes 0 to 3 here are exactly the ones modeFromSelection maps
		// back to modes.
		modeCombo.add("All (matching)");
		modeCombo.add("First");
		modeCombo.add("Last");
		// Random is offered only when the source reports a server of at least 3.2; with no version
		// known the check yields false. For example, a 3.0 server gets three items with index 1,
		// First, selected.
		if(source.getBound().map(bound -> bound.isAtLeast(ServerVersion.ofMajorMinor(3, 2))).orElse(false)) {
			modeCombo.add("Random");
			modeCombo.select(3);
			mode = DocumentSelection.RANDOM_DOCS;
			// Random sampling takes no sort, so the sort field starts disabled and the note is
			// shown.
			sortText.setEnabled(false);
			sortDisabledNote.setVisible(true);
		} else {
			modeCombo.select(1);
			mode = DocumentSelection.FIRST_DOCS;
			
		}
		
		track(modeCombo, "analysisLimit");

	}
	
	final void updateControls() {
		mode = modeFromSelection();
		// The count applies only when a subset is taken, and the note is visible exactly when the
		// sort field is off.
		limitText.setEnabled(mode != DocumentSelection.ALL_DOCS);
		sortText.setEnabled(mode != DocumentSelection.RANDOM_DOCS);
		sortDisabledNote.setVisible(!sortText.getEnabled());
	}

	private DocumentSelection modeFromSelection() {
		// Index -1 (no selection) and index 0 both fall to ALL_DOCS; index 3 can only occur when
		// the Random item was added.
		switch(modeCombo.getSelectionIndex()) {
		case 1: return DocumentSelection.FIRST_DOCS;
		case 2: return DocumentSelection.LAST_DOCS;
		case 3: return DocumentSelection.RANDOM_DOCS;
		default: return DocumentSelection.ALL_DOCS;
		}
	}
	
	boolean validateInput() {
		// The raw texts are stored even when validation later fails, so the getters may then
		// return unchecked input.
		query = queryText.getText();
		sortOrder = sortText.getText();
		
		JsonReader reader = new JsonReader();
		
		try {
			// Parsed only to reject malformed JSON; the parse result is discarded.
			reader.parse(query, false);
		} catch (InvalidJsonException e) {		
			MessageDialogs.showError(this.getShell(), "Invalid Query", e);
			queryText.setFocus();
			queryText.setSelection(e.getLine(), e.getLine());

			return false;
		}
		
		// The sort is ignored for random sampling, so its text is not checked in that mode even if
		// malformed.
		if(mode != DocumentSelection.RANDOM_DOCS) {
			try {
				reader.parse(sortOrder, false);
			} catch (InvalidJsonException e) {		
				MessageDialogs.showError(this.getShell(), "Invalid Sort", e);
				sortText.setFocus();
				sortText.setSelection(e.getLine(), e.getLine());

				return false;
			}
		}
		
		omitElements = omitButton.getSelection();
		
		// The limit is read only in subset modes. For example, First with "0" fails the positive
		// check, First with "2000000" passes, and Random with "2000000" fails the 1,000,000 cap.
		if(mode != DocumentSelection.ALL_DOCS) {
			try {
				// Non-numeric text or a value beyond int range throws NumberFormatException and is
				// reported as an invalid number.
				limit = Integer.parseInt(limitText.getText());
			} catch (NumberFormatException e) {
				MessageDialogs.showError(this.getShell(), "Invalid Limit", "Invalid number of documents", e);
				limitText.setFocus();
				return false;
			}	

			if(limit <=0) {
				MessageDialogs.showError(this.getShell(), "Invalid Limit", "Invalid number of documents");
				limitText.setFocus();
				return false;
			} else if(limit > 1000000 && mode == DocumentSelection.RANDOM_DOCS){
				MessageDialogs.showError(this.getShell(), "Invalid Limit", "For random sampling, the limit cannot exceed 1,000,000");
				limitText.setFocus();
				return false;
			}
		}

		return true;
	}

	public DocumentSelection getMode() {
		return mode;
	}
	public String getQuery() {
		return query;
	}

	public String getSortOrder() {
		return sortOrder;
	}

	public int getLimit() {
		return limit;
	}

	public boolean isOmitElements() {
		return omitElements;
	}
	

	public void setQuery(String q) {
		this.query = q;
	}
	
// Methods for saving/restoring state
	
	private static final String PAGE_NAME = "AnalysisOptionsPage";
	
	public static String getSubordinateStateKey() {
		return "analysisOptionsPage";
	}

	public final PageState saveState() {
		// A fresh PageState is filled on every call, holding one entry per tracked key.
		PageState result = new PageState();
		writeState(result);
		return result;
	}



	/** Keeps the value of the control in the page state under the key. */
	private void track(Control control, String key) {
		tracked.put(key, control);
	}

	/** A new page starts from its built controls: the mode follows the selected item. */
	private void initState() {
		// Only the mode needs syncing, since the built controls already hold their defaults; this
		// also sets whether the limit and sort fields are enabled to match.
		updateControls();
	}

	/** Gives the tracked controls the values of the state being restored. */
	private void restoreState() {
		// Values come from the callback's current state, not from a passed-in one; when none is
		// available, the built defaults stay.
		AbstractQueryBuilder state = ActionCallback.currentState();
		if (state != null) {
			// Each tracked control receives the value saved under its key, in registration order.
			tracked.forEach((key, control) -> PageState.write(control, state.get(key)));
		}
	}

	/** Puts the values of the tracked controls into the state. */
	private void writeState(PageState state) {
		tracked.forEach((key, control) -> state.put(key, PageState.read(control)));
	}

	@Override
	public AbstractQueryBuilder getState() {
		// Each call builds a new snapshot of the controls' current values, not of the last
		// validated fields.
		return saveState();
	}
	
	
	
}
