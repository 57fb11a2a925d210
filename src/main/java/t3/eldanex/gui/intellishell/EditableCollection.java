package t3.eldanex.gui.intellishell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.bson.Document;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

import t3.eldanex.mongodb.shell.completion.ShellMetadata;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.mongoquery.FindQuery;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.state.ActionCallback;
import t3.utils.state.TabContext;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;

/**
 * The visual query builder beside the shell editor: a find query put together from a collection,
 * a filter, a projection, a sort, a skip and a limit, written out as a shell statement.
 */
class EditableCollection extends Composite implements ActionCallback {

    /**
     * A plain script identifier. Collections matching it are written as db.orders; others use
     * getCollection, e.g. "my-coll" becomes db.getCollection("my-coll").
     */
    private static final Pattern IDENTIFIER = Pattern.compile("[A-Za-z_$][\\w$]*");

    private final Runnable onChanged;
    private final Consumer<String> onApply;
    private final Consumer<String> onEnter;

    private final Label databaseLabel;
    private final Combo collectionCombo;
    private final Text filterText;
    private final Text projectionText;
    private final Text sortText;
    private final Text skipText;
    private final Text limitText;
    private final Label errorLabel;

    /** Collection names in the order shown, by the text shown. */
    private final Map<String, String> collections = new LinkedHashMap<>();
    /**
     * Off while the fields are filled by code, so that onChanged does not fire once per field.
     */
    private boolean notificationsEnabled = true;
    private boolean collectionCallUsed;
    /**
     * The number of spaces before each chained call when toScript wraps the statement.
     */
    private int tabWidth = 4;

    private EditableCollection(Composite parent, Supplier<ShellMetadata> metadata, Runnable onChanged,
            Consumer<String> onApply, Consumer<String> onEnter, Runnable onClose) {
        super(parent, SWT.NONE);
        this.onChanged = onChanged;
        this.onApply = onApply;
        this.onEnter = onEnter;
        setLayout(LayoutFactory.create().numColumns(2).margins(5, 5).build());

        Label title = new Label(this, SWT.NONE);
        title.setText("Visual Query Builder");
        title.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        Button close = new Button(this, SWT.PUSH);
        close.setText("Close");
        close.addListener(SWT.Selection, e -> onClose.run());

        databaseLabel = new Label(this, SWT.NONE);
        databaseLabel.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());

        new Label(this, SWT.NONE).setText("Collection:");
        collectionCombo = new Combo(this, SWT.READ_ONLY);
        collectionCombo.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        collectionCombo.addListener(SWT.Selection, e -> changed());

        filterText = addField("Query:", "{}");
        projectionText = addField("Projection:", "");
        sortText = addField("Sort:", "");
        skipText = addField("Skip:", "");
        limitText = addField("Limit:", "");

        errorLabel = new Label(this, SWT.WRAP);
        errorLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
        errorLabel.setLayoutData(GridDataBuilder.create().grab(true, false).span(2, 1).build());

        Button apply = new Button(this, SWT.PUSH);
        apply.setText("Apply to editor");
        apply.setLayoutData(GridDataBuilder.create().span(2, 1).build());
        // 80 is the width above which the statement is wrapped, one call per line.
        apply.addListener(SWT.Selection, e -> onApply.accept(toScript(80)));
    }

    private Text addField(String label, String initial) {
        new Label(this, SWT.NONE).setText(label);
        Text text = new Text(this, SWT.BORDER | SWT.SINGLE);
        text.setText(initial);
        text.setLayoutData(GridDataBuilder.create().grab(true, false).build());
        text.addModifyListener(e -> changed());
        // DefaultSelection is the Enter key in a single-line text.
        text.addListener(SWT.DefaultSelection, e -> onEnter.accept(toScript(80)));
        return text;
    }

    /**
     * Builds the query builder in the parent.
     *
     * @param metadata  lists the collections of the database (the panel fetches them and hands
     *                  them over with {@link #setCollections})
     * @param onChanged called after each change of the query, while notifications are on
     * @param onApply   takes the query's script when the user applies it
     * @param onEnter   takes the query's script when the user presses Enter in a field
     * @param onClose   closes the builder
     */
    static EditableCollection create(Composite parent, Supplier<ShellMetadata> metadata, Runnable onChanged,
            Consumer<String> onApply, Consumer<String> onEnter, Runnable onClose) {
        // These keys must match the ones the restore constructor reads from the context.
        TabContext context = new TabContext("parent", parent, "metadata", metadata, "onChanged", onChanged,
                "onApply", onApply, "onEnter", onEnter, "onClose", onClose);
        // A builder kept in the session being restored comes back with its query.
        EditableCollection restored = ActionCallback.find(EditableCollection.class, context);
        return restored != null ? restored : new EditableCollection(parent, metadata, onChanged, onApply, onEnter, onClose);
    }

    /**
     * Restore path: builds the builder in the context's parent and gives its fields the saved
     * query.
     */
    @SuppressWarnings("unchecked")
    EditableCollection(IntelliShellQueryBuilder state, TabContext context) {
        // The casts hold as long as create puts these types under these keys.
        this((Composite) context.get("parent"), (Supplier<ShellMetadata>) context.get("metadata"),
                (Runnable) context.get("onChanged"), (Consumer<String>) context.get("onApply"),
                (Consumer<String>) context.get("onEnter"), (Runnable) context.get("onClose"));
        // Each setText below would otherwise run onChanged. Notifications are turned back on at
        // the end.
        notificationsEnabled = false;
        filterText.setText((String) state.getOrDefault("filter", "{}"));
        projectionText.setText((String) state.getOrDefault("projection", ""));
        sortText.setText((String) state.getOrDefault("sort", ""));
        skipText.setText((String) state.getOrDefault("skip", ""));
        limitText.setText((String) state.getOrDefault("limit", ""));
        // The collection is chosen last. One that is missing from the list is added by
        // selectCollection.
        String collection = (String) state.get("collection");
        if (collection != null) {
            selectCollection(collection);
        }
        notificationsEnabled = true;
    }

    /**
     * The query of the builder, kept with the session.
     */
    @Override
    public IntelliShellQueryBuilder getState() {
        IntelliShellQueryBuilder state = new IntelliShellQueryBuilder();
        state.put("filter", filterText.getText());
        state.put("projection", projectionText.getText());
        state.put("sort", sortText.getText());
        state.put("skip", skipText.getText());
        state.put("limit", limitText.getText());
        // Null when no collection is selected, or while the combo shows a message.
        state.put("collection", getCollectionName());
        return state;
    }

    /**
     * The toolbar button that opens and closes the builder of the panel.
     */
    static ToolItem createToolItem(ToolBar toolBar, AbstractIntelliShellPanel panel) {
        ToolItem item = new ToolItem(toolBar, SWT.CHECK);
        item.setText("Visual Query Builder");
        item.setImage(IconManager.getIcon(IconKey.Wand));
        ShortcutSupport.setToolTip(item, "Toggle Visual Query Builder", ActionId.MAIN_MENU_COLLECTION_TOGGLE_VQB);
        item.addListener(SWT.Selection, e -> panel.toggleVisualQueryBuilder());
        return item;
    }

    private void changed() {
        if (notificationsEnabled && !isDisposed()) {
            errorLabel.setText("");
            onChanged.run();
        }
    }

    void setNotificationsEnabled(boolean enabled) {
        this.notificationsEnabled = enabled;
    }

    /** Whether the edited statement names its collection with db.getCollection(...). */
    void setCollectionCallUsed(boolean used) {
        this.collectionCallUsed = used;
    }

    void setTabWidth(int tabWidth) {
        // Values of 0 or below become 1.
        this.tabWidth = Math.max(1, tabWidth);
    }

    void setDatabase(String database) {
        databaseLabel.setText("Database: " + (database == null ? "" : database));
        // The label's text width changed, so the layout is redone.
        layout(true, true);
    }

    /**
     * The collections to choose from: the text to show for each, with its collection name.
     */
    void setCollections(Map<String, String> byLabel) {
        // setItems drops the combo's selection, so the chosen collection is remembered by name and
        // selected again afterwards.
        String selected = getCollectionName();
        collections.clear();
        // Sorted by collection name. The combo items and the map keys are kept in the same order,
        // and selectCollection relies on this.
        byLabel.entrySet().stream().sorted(Map.Entry.comparingByValue())
                .forEach(e -> collections.put(e.getValue(), e.getValue()));
        collectionCombo.setItems(collections.keySet().toArray(new String[0]));
        // setCollectionsMessage may have disabled the combo.
        collectionCombo.setEnabled(true);
        if (selected != null) {
            selectCollection(selected);
        }
    }

    /** Shows the message (such as "Fetching collections ...") in place of the collections. */
    void setCollectionsMessage(String message) {
        // With the combo disabled, getCollectionName returns null, so the message is never taken
        // for a collection.
        collections.clear();
        collectionCombo.setItems(new String[] {message});
        collectionCombo.select(0);
        collectionCombo.setEnabled(false);
    }

    void selectCollection(String collection) {
        // The position in the map equals the combo index because both lists are filled in the same
        // order.
        int index = new ArrayList<>(collections.values()).indexOf(collection);
        if (index < 0 && collection != null && !collection.isEmpty()) {
            // A collection that the list does not hold (yet) is shown all the same.
            collections.put(collection, collection);
            // The collection is appended to the end of both lists, keeping them aligned.
            collectionCombo.add(collection);
            index = collectionCombo.getItemCount() - 1;
            collectionCombo.setEnabled(true);
        }
        if (index >= 0) {
            collectionCombo.select(index);
        }
    }

    void selectDefaultCollection() {
        if (!collections.isEmpty()) {
            // A programmatic select fires no Selection event, so changed() is called directly.
            collectionCombo.select(0);
            changed();
        }
    }

    /** Shows the query's parts in the fields. */
    void setQuery(FindQuery query) {
        filterText.setText(toJson(query.getFilter(), "{}"));
        projectionText.setText(toJson(query.getProjection(), ""));
        sortText.setText(toJson(query.getSort(), ""));
        // A skip or limit of 0 or below leaves the field empty, so the call is left out of the
        // script.
        skipText.setText(query.getSkip() > 0 ? Integer.toString(query.getSkip()) : "");
        limitText.setText(query.getLimit() > 0 ? Integer.toString(query.getLimit()) : "");
    }

    private static String toJson(Document document, String empty) {
        // A null or empty document shows the given text instead, e.g. "{}" for the filter.
        return document == null || document.isEmpty() ? empty : document.toJson();
    }

    void setErrors(List<String> errors) {
        errorLabel.setText(String.join("\n", errors));
        layout(true, true);
    }

    /** Empties the fields, keeping the collections. */
    void clear() {
        // The caller's setting is restored afterwards. Clearing itself never runs onChanged.
        boolean notify = notificationsEnabled;
        notificationsEnabled = false;
        filterText.setText("{}");
        projectionText.setText("");
        sortText.setText("");
        skipText.setText("");
        limitText.setText("");
        errorLabel.setText("");
        notificationsEnabled = notify;
    }

    /** Empties the fields and forgets the collections and the database. */
    void reset() {
        clear();
        collections.clear();
        collectionCombo.removeAll();
        databaseLabel.setText("");
        collectionCallUsed = false;
    }

    private String getCollectionName() {
        int index = collectionCombo.getSelectionIndex();
        // A disabled combo shows a message, not a collection.
        if (index < 0 || !collectionCombo.getEnabled()) {
            return null;
        }
        return collections.get(collectionCombo.getItem(index));
    }

    /**
     * The query as a shell statement; the chained calls go on lines of their own when the
     * statement would be wider than the width.
     */
    String toScript(int width) {
        String collection = getCollectionName();
        String target;
        if (collection == null) {
            target = "db.getCollection(\"\")";
        } else if (collectionCallUsed || !IDENTIFIER.matcher(collection).matches()) {
            // Backslashes are escaped before quotes, so the backslashes added for quotes are not
            // doubled. For example, a"b becomes db.getCollection("a\"b").
            target = "db.getCollection(\"" + collection.replace("\\", "\\\\").replace("\"", "\\\"") + "\")";
        } else {
            target = "db." + collection;
        }
        // find always gets a filter, since a projection can only come second.
        String filter = filterText.getText().trim().isEmpty() ? "{}" : filterText.getText().trim();
        String projection = projectionText.getText().trim();
        List<String> calls = new ArrayList<>();
        calls.add("find(" + filter + (projection.isEmpty() ? "" : ", " + projection) + ")");
        if (!sortText.getText().trim().isEmpty()) {
            calls.add("sort(" + sortText.getText().trim() + ")");
        }
        if (!skipText.getText().trim().isEmpty()) {
            calls.add("skip(" + skipText.getText().trim() + ")");
        }
        if (!limitText.getText().trim().isEmpty()) {
            calls.add("limit(" + limitText.getText().trim() + ")");
        }
        // The calls always come in the order find, sort, skip, limit.
        String oneLine = target + "." + String.join(".", calls);
        if (oneLine.length() <= width) {
            return oneLine;
        }
        String indent = " ".repeat(tabWidth);
        // With tabWidth 4, the result is e.g. "db.orders\n    .find({})\n    .limit(5)".
        return target + "\n" + indent + "." + String.join("\n" + indent + ".", calls);
    }
}
