/*
 * Builds the Collection History preferences panel: a master checkbox with two recording options,
 * the current disk use of the history directory, age- and size-based purge rules, and a clear
 * button. The constructor seeds the boolean flags from AppSettings. createContents builds the
 * widgets and ends with loadSettings, which copies the stored settings into them and is reused by
 * reload. Listener objects built with this panel reach back through its package-visible fields and
 * final methods, so the flags and widget states are shared with them. save writes the flags and
 * widget values to AppSettings only when validate returns null.
 */
package t3.utils.gui.proxy;

import java.io.IOException;
import java.nio.file.Files;
import java.util.stream.IntStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.pmw.tinylog.Logger;

import app.history.pool.SqliteDatabase;
import app.history.ui.CollectionHistoryUtils;
import app.utils.TextUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;
import t3.utils.gui.dialogs.preferences.AgeLimit;
import t3.utils.gui.dialogs.preferences.AgeUnit;
import t3.utils.gui.dialogs.preferences.PreferencePanel;
import t3.utils.gui.dialogs.preferences.SizeLimit;
import t3.utils.gui.dialogs.preferences.SizeUnit;
import t3.utils.gui.dialogs.preferences.ValidationResult;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.store.AppSettings;

//@formatter:off
public class CollectionHistoryPanel extends PreferencePanel {
				
    /**
     * Current, unsaved state of the master checkbox; savedHistoryEnabled keeps the value read at
     * construction, which isChanged compares against.
     */
    private boolean historyEnabled;
	private boolean savedHistoryEnabled;
	/**
	 * Purge flags copied from the checkboxes in loadSettings; save writes these fields, not the
	 * checkbox selections.
	 */
	boolean purgeOlderSaved;
	boolean sizeLimitSaved;
	/**
	 * Mirror the two option checkboxes and are kept in step by setHistoryEnabled,
	 * onRecordDeletionChanged and onRecordUpdateChanged; validate and save read them.
	 */
	private boolean recordDeletion;
	private boolean recordUpdate;
	
    
				Button enableHistoryButton;

			
			Button purgeOlderButton;

		
		Button sizeLimitButton;

		
		Combo ageValueCombo;

		
		Combo ageUnitCombo;

		
		Spinner sizeValueSpinner;

		
		Combo sizeUnitCombo;

		
				    private StyledText sizeText;
		
		    private Composite sizeRow;
	   private Composite optionsComposite;
	   private Label ageHintLabel;
	   private Label sizeHintLabel;
	   /**
	    * Item lists for the age value combo: position i holds the text of i + 1, so a value maps
	    * to index value - 1 (for example "7" is index 6).
	    */
	   final String[] dayNumbers = IntStream.rangeClosed(1, 30).mapToObj(Integer::toString)
				.toArray(String[]::new);
		final String[] monthNumbers = IntStream.rangeClosed(1, 12).mapToObj(Integer::toString)
				.toArray(String[]::new);
	   //@formatter:on

	    Button recordUpdateButton;
		Button recordDeletionButton;
		
		/**
		 * The flags are read before any widget exists because createContents uses them to set the
		 * initial checkbox selections.
		 */
		public CollectionHistoryPanel(Composite parent) {
			super(parent);
			historyEnabled = AppSettings.getInstance().isCollectionHistoryEnabled();
			recordDeletion = AppSettings.getInstance().isRecordDeletionEnabled();
			recordUpdate = AppSettings.getInstance().isRecordUpdateEnabled();
			savedHistoryEnabled = AppSettings.getInstance().isCollectionHistoryEnabled();
			purgeOlderSaved = AppSettings.getInstance().isPurgeByAgeEnabled();
			sizeLimitSaved = AppSettings.getInstance().isPurgeBySizeEnabled();
		}

		@Override
		// @formatter:off
		public void createContents(Composite parent) {
			container = new Composite(parent, SWT.NONE);

					container.setLayout(LayoutFactory.fillDefaults().margins(25, 0).spacing(0, 15).build());
			container.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

			
					final Composite composite_1 = new Composite(container, SWT.NONE);
				composite_1.setLayout(LayoutFactory.fillDefaults().spacing(0, 5).extendedMargins(5, 5, 5, 10).build());
				composite_1.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
			
					// Later lines read controls that only these suppliers assign
					// (enableHistoryButton, purgeOlderButton, sizeLimitButton), so the code relies
					// on each supplier having run by the time registerSearchable returns; each
					// supplier returns its text paired with its control.
					registerSearchable(() -> {
					enableHistoryButton = new Button(composite_1, SWT.CHECK);
				String text = "Enable Collection History";
					
				enableHistoryButton.setText(text);

				enableHistoryButton.setSelection(historyEnabled);
						enableHistoryButton.addSelectionListener(new HistoryToggleListener(this));
						return new Pair<>(text, enableHistoryButton);
					});

					final Composite composite = new Composite(composite_1, SWT.NONE);
				composite.setLayout(LayoutFactory.fillDefaults().extendedMargins(20, 5, 5, 5).build());
				composite.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());

					registerSearchable(() -> {
					final Label lblNewLabel = new Label(composite, SWT.WRAP);
						lblNewLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).build());
					String text = "Collection History allows you to restore documents that you have updated or deleted using the DataDeck user interface. You cannot restore documents that you have updated or deleted using scripts.";
						lblNewLabel.setText(text);
					lblNewLabel.setFont(JFaceResources.getFontRegistry()
								.getItalic(JFaceResources.DEFAULT_FONT));
			return new Pair<>(text, lblNewLabel);
		});

		UiThread.relayout(container);

		
				// The two recording options live in optionsComposite so that one recursive enable
				// call can switch all of them with the master checkbox.
				optionsComposite = new Composite(composite_1, SWT.NONE);
			optionsComposite.setLayout(LayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 0).build());
			
					final Label crossLinkLabel = new Label(optionsComposite, SWT.WRAP);
			crossLinkLabel.setText("Collection History options");
			
					recordDeletionButton = new Button(optionsComposite, SWT.CHECK);
						recordDeletionButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			recordDeletionButton.setText("Record document deletion");
					recordDeletionButton.setSelection(recordDeletion);
			recordDeletionButton.addSelectionListener(new RecordDeletionListener(this));
			
					recordUpdateButton = new Button(optionsComposite, SWT.CHECK);
						recordUpdateButton.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).build());
			recordUpdateButton.setText("Record document update");
					recordUpdateButton.setSelection(recordUpdate);
			recordUpdateButton.addSelectionListener(new RecordUpdateToggleListener(this));

			// The options start enabled only when the master checkbox is checked.
			UiThread.setEnabledRecursively(optionsComposite, enableHistoryButton.getSelection());

					final Composite composite_2 = new Composite(container, SWT.NONE);
				
			composite_2.setLayout(LayoutFactory.fillDefaults().spacing(0, 10).extendedMargins(5, 5, 10, 5).build());
				composite_2.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
			
					registerSearchable(() -> {
					final Label lblNewLabel = new Label(composite_2, SWT.NONE);
						String text = "Collection History space";
						lblNewLabel.setText(text);
					lblNewLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
					return new Pair<>(text, lblNewLabel);
				});

					registerSearchable(() -> {
					sizeText = new StyledText(composite_2, SWT.WRAP);
					sizeText.setLeftMargin(2);
						sizeText.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
					sizeText.setBackground(composite_2.getBackground());
					// The usage text is computed once, at build time, from the bytes found in the
					// history directory; the full sentence is what gets registered as searchable
					// text.
					String text = updateSizeText(computeHistorySize());
					return new Pair<>(text, sizeText);
				});

					registerSearchable(() -> {
					purgeOlderButton = new Button(composite_2, SWT.CHECK);

							purgeOlderButton.setLayoutData(GridDataBuilder.fillDefaults().indent(0, 10).build());

						String text = "Purge Collection History items older than:";

					purgeOlderButton.setText(text);
					purgeOlderButton.setSelection(AppSettings.getInstance().isPurgeByAgeEnabled());

					purgeOlderButton.addSelectionListener(new PurgeOlderListener(this));
						return new Pair<>(text, purgeOlderButton);
					});

					final Composite composite_3 = new Composite(composite_2, SWT.NONE);
				composite_3.setLayout(LayoutFactory.fillDefaults().numColumns(2).equalWidth(true).margins(20, 0).spacing(5, 0).build());
				composite_3.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

					final Composite composite_9 = new Composite(composite_3, SWT.NONE);
				composite_9.setLayout(LayoutFactory.fillDefaults().numColumns(2).equalWidth(true).spacing(5, 0).build());
				composite_9.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

			
					ageValueCombo = new Combo(composite_9, SWT.READ_ONLY);
					ageValueCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
			// Enabled only when the purge-by-age checkbox is both enabled and checked;
			// loadSettings later resets this from the checkbox selection alone.
			ageValueCombo.setEnabled(purgeOlderButton.getEnabled() && purgeOlderButton.getSelection());

				
					ageUnitCombo = new Combo(composite_9, SWT.READ_ONLY);
					ageUnitCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
			// Items are in DAY, MONTH order, so selecting index 0 when no age limit is stored
			// means days.
			ageUnitCombo.setItems(new String[]{ AgeUnit.DAY.getValue(),
					AgeUnit.MONTH.getValue()});

			ageUnitCombo.setEnabled(purgeOlderButton.getEnabled() && purgeOlderButton.getSelection());
			ageUnitCombo.addSelectionListener(new AgeUnitListener(this));

					// Text is filled by updateAgeLimits to match the chosen unit.
					ageHintLabel = new Label(composite_3, SWT.NONE);

					registerSearchable(() -> {
					sizeLimitButton = new Button(composite_2, SWT.CHECK);
					
					String text = "Purge old items so Collection History never uses more than:";
					sizeLimitButton.setText(text);
					sizeLimitButton.setSelection(AppSettings.getInstance().isPurgeBySizeEnabled());
					sizeLimitButton.addSelectionListener(new SizeLimitListener(this));
					return new Pair<>(text, sizeLimitButton);
					});

					sizeRow = new Composite(composite_2, SWT.NONE);
				sizeRow.setLayout(LayoutFactory.fillDefaults().numColumns(2).equalWidth(true).margins(20, 0).spacing(5, 0).build());
				sizeRow.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

					final Composite composite_13 = new Composite(sizeRow, SWT.NONE);
				composite_13.setLayout(LayoutFactory.fillDefaults().numColumns(2).equalWidth(true).spacing(5, 0).build());
				composite_13.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());

					sizeValueSpinner = new Spinner(composite_13, SWT.BORDER);
						sizeValueSpinner.setLayoutData(GridDataBuilder.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).build());
			// reject typed digits that would push the value above the spinner's maximum
			sizeValueSpinner.addListener(SWT.Verify, event -> {
				// The check is skipped while the spinner text is blank and for non-digit keys; for
				// example, with maximum 50 and text "10", typing 5 forms 105, which is above 50,
				// so the key is dropped.
				if (!StringUtils.isBlank(sizeValueSpinner.getText())) {
					if (Character.isDigit(event.character) && Integer
							.parseInt(sizeValueSpinner.getText() + event.text) > (sizeValueSpinner.getMaximum())) {
						event.doit = false;
					}
				}
			});
			// Same rule as the age combos: usable only while the size checkbox is enabled and
			// checked.
			sizeValueSpinner.setEnabled(sizeLimitButton.getEnabled() && sizeLimitButton.getSelection());

					sizeUnitCombo = new Combo(composite_13, SWT.READ_ONLY);

						sizeUnitCombo.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).build());
			// MB comes first, so index 0 chosen for a missing size limit means megabytes.
			sizeUnitCombo.setItems(new String[]{SizeUnit.MB.getValue(), SizeUnit.GB.getValue() });
			sizeUnitCombo.setEnabled(sizeLimitButton.getEnabled() && sizeLimitButton.getSelection());
			sizeUnitCombo.addSelectionListener(new SizeUnitListener(this));

					sizeHintLabel = new Label(sizeRow, SWT.NONE);

					registerSearchable(() -> {
					final Button button = new Button(composite_2, SWT.NONE);
					
					String text = "Clear all Collection History items";
					
					button.setText(text);
					button.setEnabled(true);

					button.addSelectionListener(new ClearHistoryListener(this, button));
					return new Pair<>(text, button);
				});
		// Must run last, because loadSettings reads and sets every widget created above.
		loadSettings();
				// @formatter:on

	}

	/**
	 * Checking or unchecking the master box forces both recording options to the same value, in
	 * the widgets and in the fields.
	 */
	final void setHistoryEnabled(boolean selected) {
		historyEnabled = selected;
				
		UiThread.setEnabledRecursively(optionsComposite, historyEnabled);
		
		recordDeletionButton.setSelection(historyEnabled);
		recordUpdateButton.setSelection(historyEnabled);
		recordUpdate = historyEnabled;
		recordDeletion = historyEnabled;
		
		// Enabling creates the history directory at once so its size can be measured; disabling
		// only warns, when history dialogs are open, that they close after saving.
		if (historyEnabled) {
			ensureStorageDirectory();
		} else {
			if (!CollectionHistoryUtils.findOpenDialogs().isEmpty()) {
				MessageDialogs.showWarning(Display.getCurrent().getActiveShell(),
						"Disable Collection History",
						"After saving the Preferences all opened Collection History tabs will be closed.");
			}
		}
	}

	/**
	 * Turning off the last remaining recording option unchecks the master box and greys out the
	 * options, so history cannot stay enabled while recording nothing.
	 */
	final void onRecordUpdateChanged(boolean selected) {
		recordUpdate = selected;
		if (!recordUpdate && !recordDeletion) {
			enableHistoryButton.setSelection(false);
			historyEnabled = false;
			UiThread.setEnabledRecursively(optionsComposite, false);
		}

	}

	/**
	 * Same rule as onRecordUpdateChanged, triggered from the deletion checkbox.
	 */
	final void onRecordDeletionChanged(boolean enabled) {
		recordDeletion = enabled;
		if (!recordUpdate && !recordDeletion) {
			enableHistoryButton.setSelection(false);
			historyEnabled = false;
			UiThread.setEnabledRecursively(optionsComposite, false);
		}

		}

		/**
		 * Checks run in order and the first failure is returned; the empty Runnable gives the
		 * result no follow-up action, and only when both checks pass does the base class decide.
		 */
		@Override
	public ValidationResult validate() {
		if (isNothingRecorded()) {
			return new ValidationResult("Collection History",
					"Please finish data capture setup.\nNeither Capture document deletion nor Capture document update were chosen.",
					() -> {
			});
		}
		if (isSizeLimitInvalid()) {
			return new ValidationResult("Collection History", "Size limitation setting for files wasn't set correctly",
					() -> {
			});
		}
		return super.validate();
	}

	private boolean isSizeLimitInvalid() {
		// Invalid only while the size checkbox is checked and the spinner is blank or reads 0, for
		// example "0" with the box checked.
		return sizeLimitButton.getSelection() && (StringUtils.isBlank(sizeValueSpinner.getText()) || Integer.parseInt(sizeValueSpinner.getText())==0);
	}
	
	private boolean isNothingRecorded() {
		return historyEnabled && !recordDeletion && !recordUpdate;
	}

	/**
	 * A non-null validation result aborts the whole save, so no setting is written partly.
	 */
	@Override
   public void save() {
		final ValidationResult result = validate();
		if (result!=null) {
			return;
		}
		AppSettings.getInstance().setCollectionHistoryEnabled(historyEnabled);

		AppSettings.getInstance().setPurgeByAgeEnabled(purgeOlderSaved);
		AppSettings.getInstance().setPurgeBySizeEnabled(sizeLimitSaved);

		AppSettings.getInstance().setRecordUpdateEnabled(recordUpdate);
		AppSettings.getInstance().setRecordDeletionEnabled(recordDeletion);

		// After loadSettings the combo always has a selection, so parseInt sees 1 to 30 or 1 to
		// 12; unrecognised unit text falls back to DAY.
		final AgeLimit ageLimit = new AgeLimit(Integer.parseInt(ageValueCombo.getText()),
				AgeUnit.fromString(ageUnitCombo.getText()).orElse(AgeUnit.DAY));

		AppSettings.getInstance().setPurgeAgeLimit(AgeLimit.format(ageLimit));

		// With a blank spinner the stored size limit is left as it was, while the age limit above
		// is always written.
		if (!StringUtils.isBlank(sizeValueSpinner.getText())) {
			final SizeLimit sizeLimit = new SizeLimit(Integer.parseInt(sizeValueSpinner.getText()),
					SizeUnit.fromString(sizeUnitCombo.getText()).orElse(SizeUnit.MB));

			AppSettings.getInstance().setPurgeSizeLimit(SizeLimit.format(sizeLimit));
		}

	}

	/**
	 * True only when the value differs from the one read at construction and matches the current
	 * state; for example saved false, current true, newValue true gives true.
	 */
	public boolean isChanged(boolean newValue) {
		return newValue!=savedHistoryEnabled && historyEnabled==newValue;
	}

	/**
	 * Spaces are stripped so the bold range covers one token: "12 MB" becomes "12MB", and the
	 * prefix is 39 characters long, so bold starts at 39 with length 4. A null size is shown as
	 * "0B" and logged.
	 */
	final String updateSizeText(String newSize) {
		if (newSize==null) {
			newSize = "0B";
			Logger.error("Unexpected behavior: CollectionHistorySize string is null");
		}
		String size = newSize.replaceAll(" ", "");
		String prefix = "Collection History items currently use ";
		String text = prefix + size
				+ " of your local storage. To save space, DataDeck can apply the rules below to your Collection History items.";
		final StyleRange styleRange = new StyleRange();
		final int boldStart = prefix.length();
		styleRange.start = boldStart;
		styleRange.length = size.length();
		styleRange.fontStyle = SWT.BOLD;
		sizeText.setText(text);
		sizeText.setStyleRange(styleRange);
		return text;
	}

	/**
	 * A missing history directory counts as 0 bytes; otherwise every file under it is summed
	 * before formatting.
	 */
	final String computeHistorySize() {
		long sizeOfCollectionHistory = 0;
		if (Files.exists(SqliteDatabase.historyDir)) {
			sizeOfCollectionHistory = FileUtils.sizeOfDirectory(SqliteDatabase.historyDir.toFile());
		}
		return TextUtils.formatSize(sizeOfCollectionHistory);
	}

	/**
	 * A failure to create the directory is only logged, so enabling history still succeeds in the
	 * panel.
	 */
	private void ensureStorageDirectory() {
		// prime storage if it doesn't already exist
		if (!Files.exists(SqliteDatabase.historyDir)) {
			try {
				Files.createDirectories(SqliteDatabase.historyDir);
			} catch (IOException e) {
				Logger.error(e);
			}
		}
	}

	/**
	 * Megabytes allow up to 1000 in steps of 50 and gigabytes up to 50 in steps of 5; the Verify
	 * listener on the spinner reads this maximum when checking typed digits.
	 */
	final void updateSizeLimits() {
		if (SizeLimit.isMegabytes(sizeUnitCombo.getText())) {
				sizeValueSpinner.setMaximum(1000);
				sizeValueSpinner.setIncrement(50);
				sizeHintLabel.setText("(choose a value between 1 - 1000)");
				sizeRow.layout(true, true);
			} else if (SizeLimit.isGigabytes(sizeUnitCombo.getText())) {
				sizeValueSpinner.setMaximum(50);
				sizeValueSpinner.setIncrement(5);
			sizeHintLabel.setText("(choose a value between 1 - 50)");
		}
	}

	/**
	 * The current value is kept across a unit switch when it fits: "20" days gives index 19, which
	 * is beyond the 12 month items, so months fall back to index 0, showing "1"; switching months
	 * to days always fits.
	 */
	final void updateAgeLimits() {
		int index = 0;
		if (!StringUtils.isBlank(ageValueCombo.getText())) {
			index = Integer.parseInt(ageValueCombo.getText()) - 1;
		}
						
		if (AgeLimit.isDays(ageUnitCombo.getText())) {
			ageValueCombo.setItems(dayNumbers);
			ageValueCombo.select(index);
			ageHintLabel.setText("(choose a value between 1 - 30)");
		} else if (AgeLimit.isMonths(ageUnitCombo.getText())) {
			ageValueCombo.setItems(monthNumbers);
			if (index < monthNumbers.length) {
				ageValueCombo.select(index);
			} else {
				ageValueCombo.select(0);
			}
			ageHintLabel.setText("(choose a value between 1 - 12)");
						}
					}
					
					/**
					 * Restores widgets and fields from AppSettings, so reload discards any unsaved
					 * edits.
					 */
					@Override
	protected void loadSettings() {
				
		enableHistoryButton.setSelection(AppSettings.getInstance().isCollectionHistoryEnabled());
		historyEnabled = enableHistoryButton.getSelection();
		recordDeletion = AppSettings.getInstance().isRecordDeletionEnabled();
		recordUpdate = AppSettings.getInstance().isRecordUpdateEnabled();
		recordDeletionButton.setSelection(recordDeletion);
		recordUpdateButton.setSelection(recordUpdate);
		UiThread.setEnabledRecursively(optionsComposite, historyEnabled);

		purgeOlderButton.setSelection(AppSettings.getInstance().isPurgeByAgeEnabled());
		purgeOlderSaved = purgeOlderButton.getSelection();

		ageValueCombo.setEnabled(purgeOlderButton.getSelection());
		ageUnitCombo.setEnabled(purgeOlderButton.getSelection());

		sizeLimitButton.setSelection(AppSettings.getInstance().isPurgeBySizeEnabled());
		sizeLimitSaved = sizeLimitButton.getSelection();

		sizeValueSpinner.setEnabled(sizeLimitButton.getSelection());
		sizeUnitCombo.setEnabled(sizeLimitButton.getSelection());

		// The unit is set before updateAgeLimits so the item list matches it, then the stored
		// amount is selected: 3 months gives items 1 to 12 and index 2.
		final AgeLimit ageLimit = AgeLimit.parse(AppSettings.getInstance().getPurgeAgeLimit());
		if (ageLimit!=null) {

			ageUnitCombo.setText(ageLimit.getUnit().getValue());

			updateAgeLimits();

			ageValueCombo.select(ageLimit.getAmount()-1);
		} else {
			ageValueCombo.select(0);
			ageUnitCombo.select(0);
			updateAgeLimits();
		}

		// The unit and maximum are set before the stored amount so the spinner, which clamps to
		// its range, isn't limited by an earlier, smaller maximum: 200 MB would otherwise be
		// capped at 50.
		final SizeLimit sizeLimit = SizeLimit.parse(AppSettings.getInstance().getPurgeSizeLimit());
		if (sizeLimit!=null) {
			sizeUnitCombo.setText(sizeLimit.getUnit().getValue());
			updateSizeLimits();
			sizeValueSpinner.setSelection((int) sizeLimit.getAmount());
		} else {
			sizeUnitCombo.select(0);
			sizeValueSpinner.setSelection(0);
			updateSizeLimits();
        }
	}

	@Override
	public void reload() {
		loadSettings();
	}
}
