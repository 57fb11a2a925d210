package t3.utils.gui.proxy;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

import t3.utils.gui.dialogs.preferences.PreferencePanel;
import t3.utils.store.AppSettings;
import t3.utils.store.AppSettings.ThemeSetting;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * Preference page for the appearance: the theme and the font of the code editors (the system's
 * fixed-width font unless a custom one is chosen). Both take effect when the program next starts.
 */
public class AppearancePage extends PreferencePanel {

    FontData fontData;
    Label fontPreview;
    private Font previewFont;
    private Combo themeCombo;
    private ThemeSetting theme;
    private CheckboxEnabler customFont;

    public AppearancePage(Composite parent) {
        super(parent);
    }

    @Override
    protected void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutFactory.create().columns(2).margins(25, 0).spacing(10, 10).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        new Label(container, SWT.NONE).setText("Theme:");
        themeCombo = new Combo(container, SWT.READ_ONLY);
        for (ThemeSetting setting : ThemeSetting.values()) {
            themeCombo.add(setting.getAlphabeticString());
        }
        themeCombo.addSelectionListener(new ThemeComboListener(this));

        Button customCheck = new Button(container, SWT.CHECK);
        customCheck.setText("Custom font in the code editors:");
        Button chooseButton = new Button(container, SWT.PUSH);
        chooseButton.setText("Choose font...");
        chooseButton.addSelectionListener(new FontChooserListener(this, container));

        fontPreview = new Label(container, SWT.NONE);
        fontPreview.setLayoutData(GridDataBuilder.create().span(2, 1).grab(true, false).build());
        fontPreview.addDisposeListener(e -> {
            if (previewFont != null) {
                previewFont.dispose();
            }
        });
        customFont = new CheckboxEnabler(customCheck, chooseButton);
    }

    @Override
    protected void refresh() {
        AppSettings settings = AppSettings.getInstance();
        theme = settings.getTheme();
        themeCombo.select(theme.ordinal());
        String stored = settings.getEditorFont();
        fontData = stored == null ? JFaceResources.getTextFont().getFontData()[0] : new FontData(stored);
        customFont.enableButton.setSelection(stored != null);
        customFont.dependentControl.setEnabled(stored != null);
        applyFont(fontData, fontPreview);
    }

    /** The theme combo's choice becomes the pending theme. */
    void handleSelection() {
        theme = ThemeSetting.values()[themeCombo.getSelectionIndex()];
    }

    /** Shows the font's name and size in the font itself. */
    void applyFont(FontData data, Control preview) {
        Font old = previewFont;
        previewFont = new Font(preview.getDisplay(), data);
        preview.setFont(previewFont);
        ((Label) preview).setText(data.getName() + " " + data.getHeight() + " pt: { \"name\": \"value\" }");
        if (old != null) {
            old.dispose();
        }
        preview.getParent().layout(true, true);
    }

    @Override
    protected void apply() {
        AppSettings settings = AppSettings.getInstance();
        settings.setTheme(theme);
        settings.setEditorFont(customFont.enableButton.getSelection() ? fontData.toString() : null);
    }
}
