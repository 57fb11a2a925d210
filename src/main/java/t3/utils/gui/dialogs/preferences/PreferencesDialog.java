package t3.utils.gui.dialogs.preferences;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.pmw.tinylog.Logger;

import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.dialogs.preferences.model.PreferencePageId;
import t3.utils.store.AppSettings;

/**
 * The application's preferences: a list of pages on the left and the chosen page on the right.
 * OK checks every page that was opened, stores their settings and saves them; Cancel drops what
 * was changed.
 */
public class PreferencesDialog extends Dialog {

    private final PreferencePageId initialPage;
    /**
     * Enum order filtered by hasPage; list row i is pageIds.get(i).
     */
    private final List<PreferencePageId> pageIds = new ArrayList<>();
    /**
     * EnumMap iterates in enum order, so pages are checked in list order. Only pages that were
     * opened are in here, and only they are checked and stored.
     */
    private final Map<PreferencePageId, PreferencePanel> pages = new EnumMap<>(PreferencePageId.class);
    private final Map<PreferencePageId, Control> controls = new EnumMap<>(PreferencePageId.class);

    private org.eclipse.swt.widgets.List pageList;
    private Composite pageArea;
    private StackLayout pageStack;

    protected PreferencesDialog(Shell parent, PreferencePageId initialPage) {
        super(parent);
        this.initialPage = initialPage;
        // Adds resizing to the default dialog style.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        for (PreferencePageId id : PreferencePageId.values()) {
            if (id.hasPage()) {
                pageIds.add(id);
            }
        }
    }

    /**
     * Opens the preferences at the given page and returns when the dialog closes.
     */
    public static int open(Shell parent, PreferencePageId page) {
        return new PreferencesDialog(parent, page).open();
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText("Preferences");
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite area = (Composite) super.createDialogArea(parent);
        area.setLayout(new GridLayout(2, false));

        pageList = new org.eclipse.swt.widgets.List(area, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
        GridData listData = new GridData(SWT.FILL, SWT.FILL, false, true);
        listData.widthHint = 160;
        pageList.setLayoutData(listData);
        pageIds.forEach(id -> pageList.add(id.getTitle()));
        pageList.addListener(SWT.Selection, event -> showPage(pageIds.get(pageList.getSelectionIndex())));

        pageArea = new Composite(area, SWT.NONE);
        GridData areaData = new GridData(SWT.FILL, SWT.FILL, true, true);
        areaData.widthHint = 640;
        areaData.heightHint = 480;
        pageArea.setLayoutData(areaData);
        pageStack = new StackLayout();
        pageArea.setLayout(pageStack);

        // Falls back to the first page when initialPage is null or has no page. pageIds must not
        // be empty, or get(0) throws.
        PreferencePageId first = pageIds.contains(initialPage) ? initialPage : pageIds.get(0);
        pageList.select(pageIds.indexOf(first));
        showPage(first);
        return area;
    }

    /**
     * Shows the page, building it the first time.
     */
    private void showPage(PreferencePageId id) {
        Control control = controls.get(id);
        if (control == null) {
            // Each page gets its own holder so StackLayout can swap them.
            Composite holder = new Composite(pageArea, SWT.NONE);
            holder.setLayout(new GridLayout(1, false));
            PreferencePanel page = id.createPage(holder);
            page.createPage();
            // Pages that don't read the stored settings while building get them read here.
            page.refresh();
            pages.put(id, page);
            controls.put(id, holder);
            control = holder;
        }
        pageStack.topControl = control;
        // Lays out all descendants, so a page built or swapped in just now is sized.
        pageArea.layout(true, true);
    }

    @Override
    protected void okPressed() {
        // Every page is checked before any is stored, so one failure leaves all settings
        // untouched.
        for (Map.Entry<PreferencePageId, PreferencePanel> entry : pages.entrySet()) {
            ValidationResult problem = entry.getValue().validate();
            if (problem != null) {
                // showPage does not move the list selection, so the row is selected here.
                pageList.select(pageIds.indexOf(entry.getKey()));
                showPage(entry.getKey());
                MessageDialogs.showError(getShell(), problem.title, problem.description);
                // Called after the error dialog closes, so focus lands on the field.
                problem.focus();
                return;
            }
        }
        // All pages store into the settings first, then one save writes them.
        pages.values().forEach(PreferencePanel::performOk);
        AppSettings.getInstance().save();
        Logger.info("Preferences saved");
        super.okPressed();
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
        createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
    }
}
