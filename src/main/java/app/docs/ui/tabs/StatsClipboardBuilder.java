package app.docs.ui.tabs;

/**
 * Writes the statistics rows of a node as plain text, one "label: value" line each, for the
 * clipboard.
 */
class StatsClipboardBuilder extends SchemaStatsBuilder {
    final SchemaDetailPanel panel;
    final StringBuilder text = new StringBuilder();

    StatsClipboardBuilder(SchemaDetailPanel panel) {
        this.panel = panel;
    }

    @Override
    protected void addRow(String label, String value, String description) {
        if (label != null) {
            text.append(label).append(": ");
        }
        text.append(value == null ? "" : value).append(System.lineSeparator());
    }
}
