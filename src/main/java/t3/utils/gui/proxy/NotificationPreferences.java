/*
 * Builds a preference panel with three sections: a chooser for how long notifications stay up, a
 * button that closes the notifications shown now, and a button that reintroduces messages hidden
 * with "Don't show this message again". The chosen duration is held in a field as a pending value.
 * It is loaded from AppSettings on construction and on reset, changed by the combo's listener, and
 * written back only by apply. The two buttons act at once, without waiting for apply.
 */
package t3.utils.gui.proxy;

import java.util.Arrays;

import app.utils.gui.DurationCombo;
import t3.utils.gui.dialogs.preferences.PreferencePanel;
import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.store.AppSettings;

public class NotificationPreferences extends PreferencePanel {

    /**
     * Pending duration in milliseconds. It can differ from the stored setting until apply saves it
     * or reset reloads it.
     */
    private long durationMillis;
    private DurationCombo durationCombo;

    public NotificationPreferences(Composite parent) {
        super(parent);
        // Starts the pending value from the stored setting.
        durationMillis = AppSettings.getInstance().getDurationMillis();
    }

    @Override
    protected void createControl(Composite parent) {
        container = new Composite(parent, SWT.NONE);
        container.setLayout(LayoutFactory.create().margins(25, 0).spacing(-1, 10).build());
        container.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        createDurationSection(container);
        createHistorySection(container);
        createReintroduceSection(container);
    }

    private void createDurationSection(Composite parent) {
        var panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutFactory.create().spacing(5, 10).margins(5, 5).padding(0, 0, 0, 10).columns(2).build());
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        ui(() -> {
            var text = "Notifications duration:";
            var label = new Label(panel, SWT.NONE);
            label.setText(text);
            return new Pair<>(text, label);
        });

        // Offers 3000, 5000 and 10000 ms, with the pending value as the initial selection. Each
        // option is labelled by formatDuration, for example 10000 becomes "10 secs".
        durationCombo = new DurationCombo<Long>(
            panel,
            Arrays.asList(3000L, 5000L, 10000L),
            durationMillis,
            this::formatDuration
        );
        // Only the field changes here; the setting is saved later by apply. The cast is needed
        // because the combo field is declared without a type argument.
        durationCombo.addChangeListener(duration -> durationMillis = (Long) duration);
    }

    /**
     * The notifications shown now, which the user can close at once.
     */
    private void createHistorySection(Composite parent) {
        var panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutFactory.create().margins(5, 5).columns(2).build());
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        ui(() -> {
            var text = "Notifications shown now:";
            var label = new Label(panel, SWT.NONE);
            label.setText(text);
            return new Pair<>(text, label);
        });
        var closeButton = new Button(panel, SWT.PUSH);
        closeButton.setText("Close all notifications");
        // Goes straight to the shared notification center and closes all notifications, whatever
        // duration is pending.
        closeButton.addListener(SWT.Selection, e -> t3.utils.gui.dialogs.notifications.NotificationCenter.INSTANCE.closeAll());
    }

    private void createReintroduceSection(Composite parent) {
        var panel = new Composite(parent, SWT.NONE);
        panel.setLayout(LayoutFactory.create().spacing(-1, 5).padding(0, 0, 5, 0).build());
        panel.setLayoutData(GridDataBuilder.create().grab(true, false).build());

        var panel2 = new Composite(panel, SWT.NONE);
        panel2.setLayout(LayoutFactory.create().margins(5, 5).build());
        panel2.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        ui(() -> {
            var label = new Label(panel2, SWT.NONE);
            label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
            var title = "Reintroduce hidden notifications";
            label.setText(title);
            return new Pair<>(title, label);
        });

        var panel3 = new Composite(panel, SWT.NONE);
        panel3.setLayout(LayoutFactory.create().margins(5, 5).spacing(-1, 10).build());
        panel3.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        ui(() -> {
            var text = "Reintroduce the dialogs and warnings that you labeled as “Don't show this message again”.";
            var label = new Label(panel3, SWT.WRAP);
            label.setText(text);
            label.setLayoutData(GridDataBuilder.create().grab(true, false).build());
            return new Pair<>(text, label);
        });

        var resetButton = new Button(panel3, SWT.PUSH);
        resetButton.setText("Reintroduce dialogs and warnings");
        // The listener receives this panel, so it can work with the preferences it belongs to.
        resetButton.addSelectionListener(new ResetDialogsListener(this));
    }

    private String formatDuration(long millis) {
        // Integer division truncates, so 5000 gives "5 secs" and a value such as 1500 would show
        // "1 secs".
        return millis / 1000 + " secs";
    }

    @Override
    protected void apply() {
        var settings = AppSettings.getInstance();
        // Saves only the duration, because it is the only pending value this panel keeps.
        settings.setDurationMillis(durationMillis);
    }

    @Override
    protected void reset() {
        // Discards any unsaved choice and reloads the stored value. Passing it to the combo keeps
        // the shown selection in step with the field.
        durationMillis = AppSettings.getInstance().getDurationMillis();
        durationCombo.setSelection(durationMillis);
    }

    @Override
    public void refreshView() {
        // Refreshing is the same as reset, so the view always shows the stored duration.
        reset();
    }

}
