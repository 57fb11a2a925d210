/*
 * Builds the CSV export editor: source and target sections, a field tree for choosing columns, the
 * CSV format controls, a preview and extra flags, all backed by the CsvExportFormat held in
 * source. Control listeners such as NullFieldsListener write into the unit's CSV options, then
 * call applyOptions() and changeCallback.run(). exportRecords renders records as CSV text through
 * a CsvDocumentWriter. Source changes go through scheduleRefresh, which waits 500 ms before
 * updating the field tree. The panel registers itself with the unit's data masking component and
 * removes itself when disposed.
 */
package t3.utils.export.dialog;

import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.csv.CSVFormat;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.pmw.tinylog.Logger;

/**
 * Panel to configure an export of query/collection to a csv file
 */
public class CsvExportPanel extends ExportEditor implements app.utils.Tab {
	/**
	 * First entry of the preset combo, listed ahead of the Commons CSV predefined formats.
	 */
	private static final String CUSTOM_PRESET = "Custom";
	/**
	 * Built in the constructor from the unit's delimiter, quote and line-ending flag; for example,
	 * unixLineEnding true gives a "\n" record separator and false gives "\r\n".
	 */
	CSVFormat csvFormat;
    /**
     * The export unit whose CSV options the controls here read and write; createScanMethodAction
     * declares a local of the same name for the unit's node.
     */
    t3.utils.export.format.CsvExportFormat source;

	private t3.utils.export.fieldtree.AbstractFieldTreePanel dataPanel; //UI for the selection of data (fields or code)
	/**
	 * True from the first scheduleRefresh call until its timer fires; calls made in between are
	 * dropped.
	 */
	private boolean updatePending;

	/**
	 * The raw Function, Supplier and Consumer arguments go unchanged to ExportEditor; format
	 * becomes source and the masking unit this panel listens to.
	 */
	public CsvExportPanel(Composite parent, t3.utils.export.format.CsvExportFormat format, Runnable runExport, Runnable updateSource, Function getMappings, Supplier getSource, Supplier getSourceType, Consumer handleSourceChange) {
		super(parent, SWT.NONE, runExport, updateSource, getMappings
				, getSource, t3.utils.editor.CodeFormat.NO_LANGUAGE, getSourceType, handleSourceChange);
        this.source = format;
		csvFormat=CSVFormat.newFormat(format.getCsvOptions().delimiter)
				.withQuote(format.getCsvOptions().quote)
				.withRecordSeparator(format.getCsvOptions().unixLineEnding?"\n":"\r\n");
		// The dispose listener below undoes this registration, so the masking unit keeps no
		// reference to a disposed panel.
		format.getDataMaskingUnit().addListener(this);
		addDisposeListener(e->format.getDataMaskingUnit().removeListener(this));
        initialize();
	}

	@Override
	protected void createContents(Composite parent) {
        // Sections are added top to bottom in this order, with separators between groups; the
        // final layout() sizes the children once all of them exist.
        createSourceSection(parent, source);
        createTargetSection(parent);

        addSeparator(parent);
		createDataSection(parent);

		addSeparator(parent);
		createFormatSection(parent);

		createPreviewSection(parent);
		addSeparator(parent);
		createOtherOptions(parent);

		parent.layout();
	}

	@Override
	protected void createMainPanel(Composite parent, t3.utils.export.format.ExportUnit unit) {
		// dataPanel is read only when the reload lambda runs, not when the source panel is built.
		sourcePanel = new ExportSourcePanel(parent, unit, this::scheduleRefresh, () -> dataPanel.reload(getSource().getFilterSettings(), null), createScanMethodAction());
	}

	private void createDataSection(Composite dataGroup) {
		Composite dataIntroPanel = new Composite(dataGroup, SWT.NONE);
		dataIntroPanel.setLayout(t3.utils.swt.LayoutFactory.create().margins(0, 0).columns(2).build());
		dataIntroPanel.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());

		// The field tree reports field changes to onFieldsChanged, adds masking rules through the
		// unit, and hands back a selection that is stored in the CSV options before options are
		// re-applied and listeners notified; it also gets the scan-method action, which may be
		// null.
		dataPanel = new t3.utils.export.fieldtree.FieldTreePanel(dataIntroPanel, source.getSource(), this::onFieldsChanged, mappingContext ->
                getSource().addDataMaskingRule(mappingContext), selection -> {
			source.getCsvOptions().fieldSelection = selection;
			applyOptions();
			changeCallback.run();
		}, fieldMappingProvider, createScanMethodAction());
		// The unit's masking editor (openDialog); the export masks by its rules (licence: Data masking).
		Button maskingButton = new Button(dataGroup, SWT.PUSH);
		maskingButton.setText("Data masking...");
		maskingButton.addListener(SWT.Selection, e -> edit());
	}

	@Override
	public void openDialog(Shell shell) {
        // Masking is switched on for the unit before the editor opens, so opening the dialog alone
        // enables it, whatever happens in the dialog.
        source.setDataMaskingEnabled(true);
        maskingDialog = new t3.eldanex.gui.datamasking.datamaskinggui.dialogs.FieldMaskingEditorDialog(shell, source.getDataMaskingUnit());
        maskingDialog.open();
	}

	private void createFormatSection(Composite parent) {
		Label title = new Label(parent, SWT.NONE);
		title.setText ("CSV format");
		title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));


		Composite formatPanel=new Composite(parent,SWT.NONE);
		formatPanel.setLayout(t3.utils.swt.LayoutFactory.create().margins(0,0).columns(2).equalWidth(false).build());
		formatPanel.setLayoutData (t3.utils.swt.GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).build());
		Label presetLabel=new Label(formatPanel,SWT.NONE);
		presetLabel.setText ("Preset:");
		presetLabel.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(false,false).align(SWT.LEFT,SWT.CENTER).build());
		Combo csvPresetCombo = t3.utils.swt.WidgetFactory.INSTANCE.createCombo(formatPanel);
		csvPresetCombo.setLayoutData (t3.utils.swt.GridDataBuilder.create().grab(true,false).align(SWT.LEFT,SWT.CENTER).build());
		// Custom comes first, then each Commons CSV predefined format by its enum name.
		csvPresetCombo.add(CUSTOM_PRESET);
		for (CSVFormat.Predefined predefined : CSVFormat.Predefined.values()) {
			csvPresetCombo.add(predefined.toString());
		}
		// If presetName matches no entry, indexOf gives -1, SWT ignores the select, and the combo
		// stays blank.
		csvPresetCombo.select(csvPresetCombo.indexOf(source.getCsvOptions().presetName));

		Group options = new Group(formatPanel,SWT.NONE);
		options.setLayout(t3.utils.swt.LayoutFactory.create().columns(3).equalWidth(false).build());
		options.setLayoutData(t3.utils.swt.GridDataBuilder.create().grab(true, false).align(SWT.FILL, SWT.FILL).span(2,1).build());

		Label delimLabel = new Label(options, SWT.NONE);
		delimLabel.setText ("Delimiter:");
		delimLabel.setLayoutData(t3.utils.swt.GridDataBuilder.create().build());
		Combo delimCombo = t3.utils.swt.WidgetFactory.INSTANCE.createCombo(options);
		// Delimiter choices come from the CsvPreset descriptions, with Other appended last.
		for (t3.utils.export.formatoptions.CsvPreset preset : t3.utils.export.formatoptions.CsvPreset.values()) {
			delimCombo.add(preset.getDescription());
		}
		delimCombo.add("Other");
		delimCombo.setLayoutData(t3.utils.swt.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).build());

		Composite otherPanel = new Composite(options, SWT.NONE);
		otherPanel.setLayout (t3.utils.swt.LayoutFactory.create().columns(3).margins(0, 0).build());
        otherPanel.setLayoutData(t3.utils.swt.GridDataBuilder.create().build());
        // A 1 by 20 spacer starts the Other row inside the three-column subpanel, followed by the
        // label and the text box.
        t3.utils.swt.UiThread.addSpacer(otherPanel, t3.utils.swt.GridDataBuilder.create().align(SWT.LEFT, SWT.FILL).grab(false, false).hint(1,20).build());

        Label otherLabel=new Label(otherPanel,SWT.NONE);
		otherLabel.setText ("Other:");

		Text otherDelimiterText = new Text(otherPanel, SWT.BORDER);
		otherDelimiterText.addKeyListener(new OtherDelimiterKeyListener(this, otherDelimiterText));
		otherDelimiterText.setLayoutData(t3.utils.swt.GridDataBuilder.create().hint(30, SWT.DEFAULT).build());
		// Looks for a CsvPreset whose delimiter equals the stored one; a delimiter outside the
		// presets yields null and takes the Other path below.
		t3.utils.export.formatoptions.CsvPreset predefinedDelim = Arrays.stream(t3.utils.export.formatoptions.CsvPreset.values()).filter(csvPreset -> csvPreset.getDelimiter() == source.getCsvOptions().delimiter).findAny().orElse(null);
		// With no matching preset, Other is selected and the stored character shown; otherwise the
		// preset's entry is selected and the Other subpanel is hidden.
		if (predefinedDelim == null) {
			delimCombo.select(delimCombo.indexOf("Other"));
			otherDelimiterText.setText(String.valueOf(source.getCsvOptions().delimiter));
		} else {
			delimCombo.select(delimCombo.indexOf(predefinedDelim.getDescription()));
			otherPanel.setVisible (false);
		}
		delimCombo.addSelectionListener(new DelimiterComboListener(this, delimCombo, otherPanel, otherDelimiterText, csvPresetCombo));

		Label encapsulateLabel = new Label(options, SWT.NONE);
		encapsulateLabel.setText("Encapsulate complex values with:");
		encapsulateLabel.setLayoutData (t3.utils.swt.GridDataBuilder.create().build());
		Text encapsulatorText = new Text(options, SWT.BORDER);
		encapsulatorText.setLayoutData(t3.utils.swt.GridDataBuilder.create().align(SWT.FILL, SWT.FILL).build());
		// When the quote's string form is the word null, the box is left empty instead.
		String encapsulation = String.valueOf (source.getCsvOptions().quote);
		encapsulatorText.setText (encapsulation.equals("null")?"":encapsulation);
		encapsulatorText.addKeyListener(new EncapsulatorKeyListener(this, encapsulatorText, csvPresetCombo));

		// Empty label fills the third column of the three-column group, so the record separator
		// row starts at the left edge.
		Label dummy=new Label(options,SWT.NONE);

		Label separatorLabel = new Label(options, SWT.NONE);
		separatorLabel.setText ("Record separator:");
		separatorLabel.setLayoutData ( t3.utils.swt.GridDataBuilder.create().build());
		Combo separatorCombo = t3.utils.swt.WidgetFactory.INSTANCE.createCombo(options);
		for (t3.utils.export.formatoptions.LineSeparatorStyle separatorType : t3.utils.export.formatoptions.LineSeparatorStyle.values()) {
			separatorCombo.add(separatorType.getDescription());
		}
		// unixLineEnding true selects UNIX_LF and false selects WINDOWS_LF; the listener is given
		// this starting value.
		t3.utils.export.formatoptions.LineSeparatorStyle separator = source.getCsvOptions().unixLineEnding?t3.utils.export.formatoptions.LineSeparatorStyle.UNIX_LF:t3.utils.export.formatoptions.LineSeparatorStyle.WINDOWS_LF;
		separatorCombo.select (separatorCombo.indexOf (separator.getDescription()));
		separatorCombo.addSelectionListener(new LineSeparatorListener(this, csvPresetCombo, separatorCombo, separator));

		// Added last because it takes every format control created above.
		csvPresetCombo.addSelectionListener(new CsvPresetListener(this, csvPresetCombo, otherDelimiterText, delimCombo, otherPanel, encapsulatorText, separatorCombo));
	}

	private void createOtherOptions(Composite parent) {

		Label title = new Label(parent, SWT.NONE);
		title.setText ("Other options");
		title.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// Each checkbox starts from its stored option and has its own listener;
		// NullFieldsListener, for one, writes the new state back and notifies.
		Button escapeControlChars = new Button(parent, SWT.CHECK);
		escapeControlChars.setText("Escape control characters in strings (with \\)");
		escapeControlChars.setLayoutData(t3.utils.swt.GridDataBuilder.create().build());
		escapeControlChars.setSelection(source.getCsvOptions().escapeControlChars);
		escapeControlChars.addSelectionListener(new ButtonSelectionListener(this,escapeControlChars));

		Button leaveNullFieldsEmpty = new Button(parent, SWT.CHECK);
		leaveNullFieldsEmpty.setText("Leave null fields empty");
		leaveNullFieldsEmpty.setLayoutData(t3.utils.swt.GridDataBuilder.create().build());
		leaveNullFieldsEmpty.setSelection(source.getCsvOptions().leaveNullFieldsEmpty);
		leaveNullFieldsEmpty.addSelectionListener(new NullFieldsListener(this,leaveNullFieldsEmpty));

		Button addHeaders = new Button(parent, SWT.CHECK);
		addHeaders.setText("Add column headers");
		addHeaders.setLayoutData(t3.utils.swt.GridDataBuilder.create().build());
		addHeaders.setSelection(source.getCsvOptions().addHeaders);
		addHeaders.addSelectionListener(new AddHeadersListener(this, addHeaders));
	}

	/**
	 * Writes each record, cast to Document2, through a CsvDocumentWriter built from the current
	 * CSV options into a StringWriter. Any exception is logged and the text written so far is
	 * returned, so the result can be partial or empty.
	 */
	@Override
	protected String exportRecords(List  records) {
		t3.utils.docexport.collection.csv.writer.CsvDocumentWriter exporter = new t3.utils.docexport.collection.csv.writer.CsvDocumentWriter(source.getCsvOptions());
		StringWriter writer=new StringWriter();
		try {
			exporter.open(writer);
			for (app.utils.document.Document2 record : (List<app.utils.document.Document2>) records) {
				exporter.writeDocument(record);
			}
		}catch(Exception ex){
			Logger.error(ex);
		}
			return writer.toString();
	}

	@Override
	public t3.utils.export.format.ExportUnit getSource() {
		return source;
	}

	@Override
	protected void loadData() {
		super.loadData();
		
		// With no saved selection, the tree loads from the stored field paths and reports through
		// onFieldsLoaded; otherwise the saved selection is restored instead.
		if (source.getCsvOptions().fieldSelection==null){
			dataPanel.load(source.getFilterSettings(),source.getCsvOptions().fieldPaths,this::onFieldsLoaded);
		}else{
			dataPanel.restoreSelection(source.getCsvOptions().fieldSelection);
		}
	}

	@Override
	protected void scheduleRefresh(SourceChangeEvent sourceChangeEvent) {
		// The first call starts a 500 ms timer and shows the pending state; calls before it fires
		// return here, so their events are dropped. For example, three calls 100 ms apart give one
		// refresh using the first call's event.
		if (updatePending) return;
		updatePending = true;
		getDisplay().timerExec(500, () -> {
			// The panel can be disposed before the timer fires, and its widgets must not be
			// touched then.
			if (isDisposed()) return;
			// The flag is cleared before refreshing, so a call made during the refresh can
			// schedule another one.
			updatePending = false;
			super.scheduleRefresh(sourceChangeEvent);
			// The field tree is pointed at the current node first and reloaded only when the event
			// asks for it.
			dataPanel.setSource(source.getSource());
			if (sourceChangeEvent.requiresReload()) {
				dataPanel.reload(getSource().getFilterSettings(), null);
			}
		});
		super.showRefreshPending();
	}

	@Override
	protected void onActivate() {
		super.onActivate();
		dataPanel.setActive(true);
	}

	/**
	 * Returns null when the node neither supports drop nor can export, so callers get no action.
	 * The local source is the node read at creation time, while this.source is the export unit.
	 */
	private Runnable createScanMethodAction() {
		t3.utils.export.node.ExportNode source = this.source.getSource();
		if (!source.supportsDrop() && !source.canExport()) {
			return null;
		}
		return () -> {
			// While the panel is alive, the source change handler runs before the scan options
			// wizard opens; on OK, the new filter settings go to the unit and the field tree
			// reloads with them. A disposed panel only shows a warning.
			if (!isDisposed()) {
				sourceChangeHandler.accept(this);
				t3.eldanex.gui.schema.options.ScanOptionsWizard dialogConfig = new t3.eldanex.gui.schema.options.ScanOptionsWizard("Change scan method", false, source.supportsDrop(), source.canExport(), this.source.getFilterSettings());
				ExportWizardDialog wizardDialog = new ExportWizardDialog(this, getShell(), dialogConfig);
				if (wizardDialog.open() == Window.OK) {
					this.source.setFilterSettings(dialogConfig.getFilterSettings());
					dataPanel.reload(getSource().getFilterSettings(), null); //refresh data
				}
			} else {
				t3.utils.gui.dialogs.MessageDialogs.showWarning(app.eldanex.gui.AppWindow.getShell(), "Unit not available", "The selected unit has been closed and can no longer be accessed. " +
						"To change the scan method  please open the unit once more and click the dropdown option next to 'Change source'.");
			}
		};
	}

	@Override
	public void onChanged(Object parameter) {
		// Options are re-applied first; the preview refreshes only if ExportChecker accepts the
		// node, and a failure there is logged, so changeCallback still runs.
		applyOptions();
		try {
			if (t3.eldanex.gui.datamasking.ExportChecker.isExportable(source.getSource())) {
				refreshPreview();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		changeCallback.run();
	}

	@Override
	public void showConnectionInfo() {
		// Returns quietly when there is no unit or node to describe.
		if (getSource() == null || getSource().getSource() == null) return;
		app.eldanex.gui.AppWindow.getInstance().showCollectionInfo(getSource().getSource().getConnectionId(), getSource().getSource().getDatabaseName(), getSource().getSource().getCollectionName());
	}
}
