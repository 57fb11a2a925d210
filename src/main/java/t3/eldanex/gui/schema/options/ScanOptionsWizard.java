package t3.eldanex.gui.schema.options;

import java.util.EnumMap;
import java.util.Map;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;

import t3.eldanex.gui.schema.ExportFilterSettings;
import t3.eldanex.gui.schema.ScanMode;

/**
 * Wizard that lets the user choose how a source collection is scanned (scan mode and sample
 * size). The chosen settings are read back with {@link #getFilterSettings()} after it finished.
 */
public class ScanOptionsWizard extends Wizard {
    private final boolean offerNoScan;
    private ExportFilterSettings filterSettings;

    /**
     * @param title window title
     * @param offerNoScan whether "don't scan" is offered (when the source itself is being changed)
     * @param supportsDrop whether the source can be dropped and replaced; the scan choice is the same
     * @param canExport whether the source can be exported; the scan choice is the same
     * @param filterSettings the current settings, preselected in the page
     */
    public ScanOptionsWizard(String title, boolean offerNoScan, boolean supportsDrop, boolean canExport,
            ExportFilterSettings filterSettings) {
        this.offerNoScan = offerNoScan;
        this.filterSettings = filterSettings == null ? new ExportFilterSettings() : filterSettings;
        setWindowTitle(title);
    }

    /** The settings chosen when the wizard finished, else the ones it was given. */
    public ExportFilterSettings getFilterSettings() {
        return filterSettings;
    }

    @Override
    public void addPages() {
        addPage(new ScanMethodPage());
    }

    @Override
    public boolean performFinish() {
        ScanMethodPage page = (ScanMethodPage) getPages()[0];
        filterSettings = new ExportFilterSettings(page.selectedMode(), page.sampleSize.getSelection());
        return true;
    }

    /** One radio button per scan mode, and the sample size for the sampling modes. */
    private class ScanMethodPage extends WizardPage {
        private final Map<ScanMode, Button> buttons = new EnumMap<>(ScanMode.class);
        private Spinner sampleSize;

        ScanMethodPage() {
            super("scanMethod", "Scan method", null);
            setDescription("Choose how many documents are read to find the fields of the source.");
        }

        @Override
        public void createControl(Composite parent) {
            Composite body = new Composite(parent, SWT.NONE);
            body.setLayout(new GridLayout(2, false));
            addMode(body, ScanMode.QUICK, "Quick scan (a sample of the documents)");
            addMode(body, ScanMode.FULL, "Full scan (all documents)");
            addMode(body, ScanMode.FIRST, "First documents");
            addMode(body, ScanMode.LAST, "Last documents");
            addMode(body, ScanMode.RANDOM, "Random documents");
            if (offerNoScan) {
                addMode(body, ScanMode.DO_NOT_SCAN, "Don't scan");
            }

            new Label(body, SWT.NONE).setText("Number of documents:");
            sampleSize = new Spinner(body, SWT.BORDER);
            sampleSize.setValues(Math.max(1, filterSettings.getSampleSize()), 1, Integer.MAX_VALUE, 0, 100, 1000);

            ScanMode current = buttons.containsKey(filterSettings.getScanMode()) ? filterSettings.getScanMode() : ScanMode.QUICK;
            buttons.get(current).setSelection(true);
            updateSampleSize();
            setControl(body);
        }

        private void addMode(Composite body, ScanMode mode, String text) {
            Button button = new Button(body, SWT.RADIO);
            button.setText(text);
            button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            button.addListener(SWT.Selection, e -> updateSampleSize());
            buttons.put(mode, button);
        }

        /** The size only matters for the modes that read a given number of documents. */
        private void updateSampleSize() {
            ScanMode mode = selectedMode();
            sampleSize.setEnabled(mode == ScanMode.FIRST || mode == ScanMode.LAST || mode == ScanMode.RANDOM);
        }

        ScanMode selectedMode() {
            for (Map.Entry<ScanMode, Button> entry : buttons.entrySet()) {
                if (entry.getValue().getSelection()) {
                    return entry.getKey();
                }
            }
            return filterSettings.getScanMode();
        }
    }
}
