package app.docs.ui.tabs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Shows the statistics rows of a node in the Statistics tab of the detail panel: a label and a
 * value per row, the description as tooltip. The rows of the node shown before are removed.
 */
class StatsTabBuilder extends SchemaStatsBuilder {
    final SchemaDetailPanel panel;

    StatsTabBuilder(SchemaDetailPanel panel) {
        this.panel = panel;
        for (Control row : panel.statsContent.getChildren()) {
            row.dispose();
        }
    }

    @Override
    protected void addRow(String label, String value, String description) {
        Label name = new Label(panel.statsContent, SWT.NONE);
        name.setText(label == null ? "" : label);
        name.setBackground(panel.statsContent.getBackground());
        Label text = new Label(panel.statsContent, SWT.WRAP);
        text.setText(value == null ? "" : value);
        text.setBackground(panel.statsContent.getBackground());
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        if (description != null) {
            name.setToolTipText(description);
            text.setToolTipText(description);
        }
        panel.statsContent.layout(true, true);
        if (panel.statsContent.getParent() instanceof ScrolledComposite) {
            ((ScrolledComposite) panel.statsContent.getParent())
                    .setMinSize(panel.statsContent.computeSize(SWT.DEFAULT, SWT.DEFAULT));
        }
    }
}
