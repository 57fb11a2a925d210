/*
 * A panel that shows an export unit's source under a bold heading, with a SourceChooser for
 * replacing it. The source can be replaced through a wizard dialog or through a list of tree items
 * handed to the chooser's list callback. Both paths end in applySource, which may reject or
 * rebuild the node, stores it on the export unit, refreshes the chooser and sends a
 * SourceChangeEvent to the consumer. The chooser exists only when the source has a non-empty
 * label.
 */
package t3.utils.export.dialog;

import com.google.common.base.Strings;
import com.mongodb.client.gridfs.GridFSBucket;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

import app.eldanex.gui.AppWindow;
import app.eldanex.gui.ChangeSourceAction;
import app.eldanex.gui.SourceChooser;
import t3.eldanex.gui.schema.ScanMode;
import t3.eldanex.gui.schema.options.ScanOptionsWizard;
import app.utils.ClipboardUtils;
import app.utils.connman.AuthMechanism;
import app.utils.connman.ConnectionConfig;
import app.utils.connman.Connection2;
import app.utils.indextree.SelectableItem;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.export.ui.model.ChangeSourceWizard;
import t3.utils.export.config.model.enums.ExportFormat;
import t3.utils.export.ui.model.types.QueryType;
import t3.utils.export.format.ExportUnit;
import t3.utils.export.node.AggregateQuerySource;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.node.ConnectionSource;
import t3.utils.export.node.DatabaseSource;
import t3.utils.export.node.ExportNode;
import t3.utils.export.node.FindQuerySource;
import t3.utils.export.node.ServerSource;
import t3.utils.export.node.SourceNodes;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.wizard.SourceDialog;

public class ExportSourcePanel extends Composite {

	/**
	 * Shared with the caller and changed in place: both the source and the filter settings are
	 * written here.
	 */
	private ExportUnit exportUnit;

	/**
	 * Receives one SourceChangeEvent after each source change that is applied; rejected changes
	 * send nothing.
	 */
	private Consumer sourceConsumer;

	private final Runnable onApply;

	private final Runnable onCancel;

	private SourceChooser sourceChooser;

	public ExportSourcePanel(Composite parent, ExportUnit exportUnit, Consumer<SourceChangeEvent> sourceConsumer) {
		// Passes null for both the apply and cancel callbacks to the chooser.
		this(parent, exportUnit, sourceConsumer, null, null);
	}

	public ExportSourcePanel(Composite parent, ExportUnit exportUnit, Consumer<SourceChangeEvent> sourceConsumer, Runnable onApply, Runnable onCancel) {
		super(parent, SWT.NONE);

		this.exportUnit = exportUnit;
		this.sourceConsumer = sourceConsumer;
		this.onApply = onApply;
		this.onCancel = onCancel;

		// Runs last because it reads every field assigned above.
		buildLayout();
	}

	private void buildLayout() {
		// Captured once; the wizard callback below picks its query type and connection from this
		// build-time source, while the label supplier rereads the unit's current source.
		ExportNode source = exportUnit.getSource();
		ExportFormat format = exportUnit.getFormat();

		setLayout(LayoutFactory.create().spacing(0, 0).margins(0, 8).build());
		setLayoutData(GridDataBuilder.create().grab(true, false).build());

		Label label = new Label(this, SWT.NONE);
		label.setText("Export source");
		label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		// With an empty or null source label no chooser is built, and refresh() then skips the
		// chooser.
		if (!Strings.isNullOrEmpty(source.getLabel())) {
			sourceChooser = new SourceChooser(this, ChangeSourceAction.CHANGE_SOURCE, () -> {
				ExportNode current = exportUnit.getSource();
				// Appends the stale warning when the current source is terminal; otherwise it
				// appends an empty string.
				StyledString string = current.getStyledLabel();
				string.append(current.isTerminal() ?
						"\n- This export source is stale and cannot be exported. Please select a new export source." :
						"");

				return string;
			}, () -> {
				UUID connectionId = null;
				String databaseName = "";
				QueryType type;
				if (source instanceof FindQuerySource) {
					type = QueryType.FIND_QUERY;
				} else if (source instanceof AggregateQuerySource) {
					type = QueryType.AGGREGATE_QUERY;
				} else {
					type = QueryType.CONNECTION_TREE_ITEM;
				}

				// Only connection sources give an id and a database; other sources pass a null id
				// and "" to findConnection.
				if (source instanceof ConnectionSource) {
					ConnectionSource connectionSource = (ConnectionSource) source;
					connectionId = connectionSource.getConnectionId();
					databaseName = connectionSource.getDatabaseName();
				}

				Connection2 connection = AppWindow.getInstance().getMongoDbApp().findConnection(connectionId, false);
				ChangeSourceWizard task = new ChangeSourceWizard(type, format, connection, databaseName, exportUnit.getFilterSettings());
				ExportSourceWizardDialog dlg = new ExportSourceWizardDialog(this, getShell(), task);

				// On OK, the wizard's filter settings are kept unless the scan mode is
				// DO_NOT_SCAN; a null scan mode also gives scan=false.
				if (dlg.open() == Window.OK) {
					ScanMode scanMode = task.getFilterSettings().getScanMode();
					if (scanMode != ScanMode.DO_NOT_SCAN) {
						exportUnit.setFilterSettings(task.getFilterSettings());
					}

					applySource(task.getConnection(), task.getNode(), scanMode != null && scanMode != ScanMode.DO_NOT_SCAN);
				}
			}, onApply, onCancel, () -> ClipboardUtils.copyText(exportUnit.getSource().getLabel()), (Consumer<List>) list -> {
				// Exactly one item is required; any other count shows the single-source message.
				if (list.size() == 1) {
					ScanMode scanMode = null;
					SelectableItem item = (SelectableItem) list.get(0);
					// A null node means the item kind can't be an export source and is handled in
					// the else branch.
					ExportNode node = SourceNodes.fromSelectable(item);
					if (node != null) {
						// Each format case appends its reason, but the message is shown only if
						// nodeToUse is still null after the switch.
						String message = "The selected source is not compatible with the format of this export unit (" + format.getDescriptionTitle() + ").\n";

						ExportNode nodeToUse = null;
						switch (format) {
						case JSON:
							nodeToUse = node;
							break;
						case MONGODUMP:
							// mongodump cannot be used with OIDC authenticated connections
							if (((ConnectionConfig) AppWindow.getInstance().getMongoDbApp().getConnections().findById(node.getConnectionId())).getAuthMechanism().equals(AuthMechanism.OIDC)) {
								message = message + "This format does not support OIDC authenticated connections.";
								break;
							}

							if (isCollectionCompatible(node)) {
								nodeToUse = node;
							}

							message = message + "This format only supports Server, Database and Collection sources";
							break;
						case CSV:
						case EXCEL:
						case SQL:
							if (node instanceof CollectionSource || node instanceof GridFSBucket) {
								nodeToUse = node;
							}

							// Only an accepted node opens the scan options dialog; cancelling it
							// returns with the unit unchanged and no event sent.
							if (nodeToUse != null) {
								ScanOptionsWizard config = new ScanOptionsWizard("Change source", true, nodeToUse.supportsDrop(), nodeToUse.canExport(), exportUnit.getFilterSettings());
								SourceDialog dialog = new SourceDialog(getShell(), config);
								if (dialog.open() != Window.OK) {
									return;
								}

								// Kept so applySource gets scan=true, unless the mode is
								// DO_NOT_SCAN.
								scanMode = config.getFilterSettings().getScanMode();
								if (scanMode != ScanMode.DO_NOT_SCAN) {
									exportUnit.setFilterSettings(config.getFilterSettings());
								}
							}

							message = message + "This format only supports Collection and GridFSBucket sources";
							break;
						// No scan dialog runs here, so scanMode stays null and the change is
						// applied with scan=false.
						case COLLECTION:
							if (node instanceof CollectionSource || node instanceof GridFSBucket) {
								nodeToUse = node;
							}

							message = message + "This format only supports Collection and GridFSBucket sources";
							break;
						}

						if (nodeToUse != null) {
							applySource(item.getConnection(), nodeToUse, scanMode != null && scanMode != ScanMode.DO_NOT_SCAN);
						} else {
							MessageDialogs.show(getShell(), "Invalid export source", message);
						}
					} else {
						// Item kinds not listed below leave the message null, so nothing is shown.
						String message = null;
						if (SourceNodes.isIndex(item)) {
							message = "Indexes can not be selected as an export source.";
						} else if (SourceNodes.isPlaceholder(item)) {
							message = "Placeholders can not be selected as an export source.";
						} else if (SourceNodes.isFunction(item)) {
							message = "Functions can not be selected as an export source.\nTo export functions, choose the System > system.js node.";
						} else if (SourceNodes.isUser(item)) {
							message = "Users can not be selected as an export source.";
						} else if (SourceNodes.isRole(item)) {
							message = "Roles can not be selected as an export source.";
						}

						if (message != null) {
							MessageDialogs.show(getShell(), "Invalid export source", message);
						}
					}
				} else {
					MessageDialogs.show(getShell(), "Invalid export source", "An export unit may only have one export source.");
				}

			}, !exportUnit.getSource().supportsDrop() && !exportUnit.getSource().canExport(), false);
		}

		// Pushes the source into the chooser and lays out the new widgets.
		refresh();
	}

	/**
	 * Accepts servers, databases and collections, the node kinds the mongodump case accepts.
	 */
	private static boolean isCollectionCompatible(ExportNode source) {
		return source instanceof ServerSource || source instanceof DatabaseSource || source instanceof CollectionSource;
	}

	private void applySource(Connection2 connection, ExportNode source, boolean scan) {
		// updateTarget stays true unless a query source is rebuilt below. expandable is read from
		// the old source before it is replaced.
		boolean updateTarget = true;
		boolean expandable = exportUnit.getSource().isExpandable();
		// A collection target that matches the new collection source is refused before any state
		// changes, so no event is sent.
		if (source instanceof CollectionSource && exportUnit.getTarget().isCollection()) {
			CollectionSource collectionSource = (CollectionSource) source;
			CollectionSelection selection = exportUnit.getTarget().getCollection();
			if (collectionSource.matches(selection.getConnectionId(), selection.getDatabaseName(), selection.getSelectionName())) {
				MessageDialogs.show(this.getShell(), "Invalid export source", "The source of a collection export cannot be the same as the target.");
				return;
			}
		} else if (source instanceof AggregateQuerySource && exportUnit.getSource() instanceof AggregateQuerySource) {
			// keep the current pipeline, only the collection changes
			AggregateQuerySource aggregate = (AggregateQuerySource) exportUnit.getSource();
			// The new source supplies connection, database and collection; the old pipeline and
			// options are carried over unchanged.
			source = new AggregateQuerySource(source.getConnectionId(), source.getDatabaseName(), source.getCollectionName(), aggregate.getPipeline(), aggregate.getOptions());
			updateTarget = false;
		} else if (source instanceof FindQuerySource && exportUnit.getSource() instanceof FindQuerySource) {
			// keep the current query, only the collection changes
			FindQuerySource findSource = (FindQuerySource) exportUnit.getSource();
			source = new FindQuerySource(source.getConnectionId(), source.getDatabaseName(), source.getCollectionName(),
					findSource.getFilter(), findSource.getProjection(), findSource.getSort(), findSource.getSkip(), findSource.getLimit(), findSource.getHint(), findSource.getCollation());
			updateTarget = false;
		}

		// The unit is updated before refresh and the event, so both the chooser and the consumer
		// see the new source.
		exportUnit.setSource(source);

		refresh();
		// The event carries the expandable flag of the replaced source, not the new one.
		sourceConsumer.accept(new SourceChangeEvent(connection, expandable, scan, updateTarget));
	}

	/**
	 * Callable from outside; the chooser may be absent, in which case only the layout runs.
	 */
	public void refresh() {
		if (sourceChooser != null) {
			sourceChooser.setSource(exportUnit.getSource());
		}
		layout(true, true);
	}
}
