/*
 * Runs every comparison in a data compare session and opens one results tab for each. For each
 * ComparisonConfig it looks up the source and target connections by id in the given lists, builds
 * a CompareResultsTab and wraps it in a closable tab with a generated title. The tab is added to
 * the editors only when asked to. resetView sends the owning AppWindow back to its list view. Any
 * exception stops the remaining comparisons and shows an error dialog.
 */
package app.eldanex.gui;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Objects;

import org.eclipse.jface.viewers.StyledString;
import org.pmw.tinylog.Logger;

import app.comparison.ComparisonConfig;
import app.compare.ui.CompareResultsTab;
import app.compare.ui.DataCompareSession;
import app.compare.ui.TaskContext;
import app.utils.connman.Connection2;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.telemetry.TelemetryLogger;
import t3.utils.ar.tabs.ContentTabItem;
import t3.utils.ar.tabs.EditorContainer;
import t3.utils.ar.tabs.TabFolder;

class ComparisonTaskContext extends TaskContext {
    final AppWindow dialog;

    ComparisonTaskContext(AppWindow dialog) {
        this.dialog = dialog;
    }

    @Override
    public void compareAll(List sources, List targets, DataCompareSession session, EditorContainer editors) {
        // Short form: always adds the tab, uses an empty label, so the title has no prefix, and
        // stamps the current instant.
        this.compareAll(sources, targets, session, editors, true, "", Instant.now());
    }

    @Override
    public void compareAll(List sources, List targets, DataCompareSession session, EditorContainer editors, boolean addTab, String label, Instant time) {
        // A null session does nothing: no telemetry, no tabs, no dialog.
        if (session != null) {
            try {
                // Telemetry is logged once per call, before any tab is built, so it is recorded
                // even if a later step throws.
                TelemetryLogger.INSTANCE.logRanComparisonInDataCompareAndSync(session);

                // A connection id that matches no candidate leaves source or target null, and that
                // null is still passed to the tab and to Connection2.describe.
                for (ComparisonConfig conf : session.getComparisons()) {
                    TabFolder tabFolder = editors.getTabFolder();

                    // the last matching connection wins
                    Connection2 source = null;
                    for (Connection2 candidate : (List<Connection2>) sources) {
                        if (Objects.equals(candidate.getId(), conf.getSourceConfig().getConnectionId())) {
                            source = candidate;
                        }
                    }

                    Connection2 target = null;
                    for (Connection2 candidate : (List<Connection2>) targets) {
                        if (Objects.equals(candidate.getId(), conf.getTargetConfig().getConnectionId())) {
                            target = candidate;
                        }
                    }

                    CompareResultsTab resultsTab = CompareResultsTab.create(tabFolder, conf, "New comparison", source, target, this);
                    ContentTabItem tabItem = editors.createTab(tabFolder, false);
                    tabItem.setShowClose(true);
                    // The instant is shown in the machine's default zone, formatted as ISO local
                    // date-time without an offset.
                    ZonedDateTime dateTime = ZonedDateTime.ofInstant(time, ZoneId.systemDefault());
                    // With label "Nightly" the title reads "Nightly@<local date-time> " followed
                    // by the source description, an arrow and the target description. With an
                    // empty label the whole prefix, timestamp included, is left out.
                    tabItem.setTitle((new StyledString(label.isEmpty() ? "" : label + "@" + dateTime.format(DateTimeFormatter.ISO_LOCAL_DATE_TIME) + " ")).append(Connection2.describe(source, conf.getSourceConfig().getDatabaseName(), conf.getSourceConfig().getCollectionName())).append("→").append(Connection2.describe(target, conf.getTargetConfig().getDatabaseName(), conf.getTargetConfig().getCollectionName())));
                    tabItem.setControl(resultsTab);
                    // When addTab is false the tab is still created and given its control, but
                    // adding it to the editors is left to the caller.
                    if (addTab) {
                        editors.addTab(tabItem);
                    }
                }

            } catch (Exception e) {
                Logger.error(e);
                MessageDialogs.showError(AppWindow.getShell(), "Couldn't run comparison", e);
            }
        }
    }

    @Override
    public void resetView() {
        this.dialog.applyListView(AppWindow.getShell());
    }
}
