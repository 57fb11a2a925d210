/*
 * Base for tabs that show fetched information as a tree of documents. It builds a header, a status
 * label and a DocumentViewStack, fills the context menu with refresh and copy actions, and leaves
 * editing, paging, navigation and search commands as no-ops. Subclasses start a read in refresh
 * and deliver the outcome through showResult, which resets the view before handing the result to
 * CollectionViewPanel. The nested IndexReader reads index properties on a background thread and
 * posts the result back to the UI thread. Subclass constructors rely on buildLayout having created
 * statusLabel during this constructor.
 */
package t3.eldanex.gui.server;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.bson.Document;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

import app.eldanex.gui.AppWindow;
import app.utils.AppFeature;
import app.utils.QueryResult;
import t3.utils.collectionview.CollectionViewPanel;
import app.utils.connman.Connection2;
import app.utils.docsview.DocumentViewStack;
import app.utils.docsview.DocumentSelection;
import app.utils.docsview.DocumentsViewState;
import app.utils.docsview.FieldUpdateMode;
import app.utils.docsview.QueryType;
import app.utils.document.Document2;
import app.utils.document.DocumentField;
import app.utils.document.FieldType;
import app.utils.gui.ContextMenuItem;
import t3.utils.codec.DocumentConverter;
import t3.utils.mongoquery.FindQuery;
import t3.utils.shortcut.ActionId;
import t3.utils.shortcut.ShortcutSupport;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

public abstract class AbstractDocumentsTab extends CollectionViewPanel {
  protected final AppWindow appWindow;
  /**
   * Created by buildLayout inside the constructor, so subclass constructors can set its text as
   * soon as super returns.
   */
  protected Label statusLabel;
  /** Reads an index's properties for the tabs that show them. */
  protected final IndexReader indexReader = new IndexReader();

  /**
   * database and collection are stored before buildLayout runs, so they are already set when
   * createHeader is called. appWindow must be non-null, because getMongoDbApp is called on it for
   * the superclass.
   */
  AbstractDocumentsTab(Composite parent,
                       final AppWindow appWindow,
                       Connection2 connection,
                       final String database, final String collection,
                       Optional<String> viewSource) {
    super(parent, SWT.NONE, appWindow.getMongoDbApp(), connection, AppFeature.DATABASE_STATISTICS);
    this.database = database;
    this.collection = collection;
    this.appWindow = appWindow;
    buildLayout(viewSource);
  }

  /**
   * Used by the statistics and status tabs. Database and collection start as null, a restoring
   * subclass assigns them after this returns, and the header gets no view source.
   */
  protected AbstractDocumentsTab(Composite parent, AppWindow appWindow, Connection2 connection) {
    this(parent, appWindow, connection, null, null, Optional.empty());
  }

  /**
   * Creates the header first, then a composite holding the status label, the documents view and
   * the bottom bar. SWT places children in creation order, so reordering these calls changes the
   * on-screen order.
   */
  private void buildLayout(Optional<String> viewSource) {
    setLayout(LayoutFactory.fillDefaults()
                           .extendedMargins(0, 0, 0, 8)
                           .create());

    createHeader(this, viewSource);

    UiThread.install(this);

    Composite composite = new Composite(this, SWT.NONE);
    composite.setLayoutData(GridDataBuilder.fillDefaults()
                                           .align(SWT.FILL, SWT.FILL)
                                           .grab(true, true)
                                           .create());
    composite.setLayout(LayoutFactory.fillDefaults()
                                     .extendedMargins(8, 8, 5, 0)
                                     .create());

    statusLabel = new Label(composite, SWT.NONE);

    documentsView = new DocumentViewStack(composite, QueryType.DEFAULT, this, viewContext);
    // The flags passed to configure are not named here. Their meaning lies in DocumentViewStack.
    documentsView.configure(false, true, true);
    documentsView.setOptions(viewOptions);
    documentsView.setLayoutData(GridDataBuilder.fillDefaults()
                                    .align(SWT.FILL, SWT.FILL)
                                    .span(1, 1)
                                    .grab(true, true)
                                    .indent(0, 5)
                                    .create());
    // setupDocumentsView runs only after the view exists and has its options and layout data.
    setupDocumentsView();
    createBottomBar(composite, true, true, false, true);
  }

  @Override
  public void activate() {
    super.activate();
    appWindow.applyFilteredListView(getShell());
  }

  /**
   * Builds the menu in three groups. Refresh View always appears and is enabled only when the
   * selection can refresh. Next come copy items for either one field or several fields, then a
   * copy item for either one document or several. Each pair of branches is exclusive, so a kind
   * with nothing selected adds no items and no separator, and two items that share an accelerator
   * never appear together.
   */
  @Override
  protected void fillContextMenu(Menu menu, DocumentSelection selection) {
    ContextMenuItem item = new ContextMenuItem(menu, SWT.PUSH);
    item.setText("Refresh View");
    ShortcutSupport.setMenuAccelerator(item, ActionId.MAIN_MENU_VIEW_REFRESH_VIEW);
    item.setImage(defaultItemImage);
    item.setEnabled(selection.canRefresh());
    item.addSelectionListener(new RefreshViewListener(this));

    new MenuItem(menu, SWT.SEPARATOR);

    if (selection.hasSingleFieldSelection()) {
      item = new ContextMenuItem(menu, SWT.PUSH);
      item.setText("Copy Value As Text");
      ShortcutSupport.setMenuAccelerator(item, ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
      item.setImage(textItemImage);
      item.addSelectionListener(new ValueAsTextListener(this));

      item = new ContextMenuItem(menu, SWT.PUSH);
      item.setText("Copy Value");
      ShortcutSupport.setMenuAccelerator(item, ActionId.MAIN_MENU_EDIT_COPY_VALUE);
      item.setImage(defaultItemImage);
      item.addSelectionListener(new CopyValueListener(this));

      item = new ContextMenuItem(menu, SWT.PUSH);
      item.setText("Copy Field");
      ShortcutSupport.setMenuAccelerator(item, ActionId.MAIN_MENU_EDIT_COPY_FIELD);
      item.setImage(defaultItemImage);
      item.addSelectionListener(new CopyFieldListener(this));

      item = new ContextMenuItem(menu, SWT.PUSH);
      item.setText("Copy Field Path");
      ShortcutSupport.setMenuAccelerator(item, ActionId.MAIN_MENU_EDIT_COPY_PATH);
      item.setImage(defaultItemImage);
      item.addSelectionListener(new FieldPathListener(this));

      new ContextMenuItem(menu, SWT.SEPARATOR);
    }
    else if (selection.hasMultipleFieldSelection()) {
      item = new ContextMenuItem(menu, SWT.PUSH);
      item.setText("Copy Selected Items");
      ShortcutSupport.setMenuAccelerator(item, ActionId.MAIN_MENU_EDIT_COPY_VALUE_AS_TEXT);
      item.setImage(textItemImage);
      item.addSelectionListener(new FieldListener(this));

      new ContextMenuItem(menu, SWT.SEPARATOR);
    }

    if (selection.hasSingleDocumentSelection()) {
      item = new ContextMenuItem(menu, SWT.PUSH);
      item.setText("Copy Document");
      ShortcutSupport.setMenuAccelerator(item, ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT);
      item.setImage(documentItemImage);
      item.addSelectionListener(new RefreshListener(this));
    }
    else if (selection.hasMultipleDocumentSelection()) {
      item = new ContextMenuItem(menu, SWT.PUSH);
      item.setText("Copy Selected Documents");
      ShortcutSupport.setMenuAccelerator(item, ActionId.MAIN_MENU_EDIT_COPY_DOCUMENT);
      item.setImage(documentItemImage);
      item.addSelectionListener(new CopyDocumentsListener(this));
    }
  }

  /**
   * Switches to the default view, clears it and drops the view state on both the tab and the
   * incoming result, so the base class shows each result from a fresh state instead of restoring
   * an earlier one. The casts pick the DocumentsViewState overloads for the null argument.
   */
  @Override
  public void showResult(QueryResult result, boolean executeNow) {
    setView(getDefaultView());
    clearView();
    setViewState((DocumentsViewState) null);
    result.setViewState((DocumentsViewState) null);
    super.showResult(result, executeNow);
  }

  /**
   * The overrides from here through countDocuments are empty, so editing, filtering, inserting,
   * paging, scrolling, search and sort commands sent to these tabs have no effect.
   */
  @Override
  public void setEditingEnabled(boolean enabled) {
  }

  @Override
  public void setPagingEnabled(boolean enabled) {
  }

  @Override
  public void updateField(DocumentField field, List selectedFields, int flags, String from, FieldType fieldType, Object value, FieldUpdateMode mode) {
  }

  @Override
  public void filterByField(DocumentField field, String textFilter) {
  }

  @Override
  public void insertDocument() {
  }

  @Override
  public void handleResult() {
  }

  @Override
  public void selectAll() {
  }

  @Override
  public void drillDown() {
  }

  @Override
  public void firstPage() {
  }

  @Override
  public void previousPage() {
  }

  @Override
  public void nextPage() {
  }

  @Override
  public void lastPage() {
  }

  @Override
  public void scrollToTop() {
  }

  @Override
  public void search() {
  }

  @Override
  public void sort() {
  }

  @Override
  public void scrollToBottom() {
  }

  @Override
  public void pageUp() {
  }

  @Override
  public void pageDown() {
  }

  @Override
  public void countDocuments() {
  }

  /**
   * The find commands report false, meaning no match, without searching anything.
   */
  @Override
  public boolean findField(boolean backwards) {
      return false;
  }

  @Override
  public boolean findValue(boolean backwards) {
     return false;
 }

  @Override
  public boolean findText(boolean backwards) {
      return false;
  }

  /**
   * Reads one index's description (its entry of listIndexes) off the UI thread, and shows it in the
   * tab as a result of one document, or the failure as an error.
   */
  protected final class IndexReader {

    /**
     * The display is captured on the calling thread, so the completion handler, which runs on a
     * pool thread, can check it and post to it. The background task lists the collection's indexes
     * and adds each one whose name equals indexName, titled "(1) " plus the name. A null or
     * unknown name yields a result with no documents. The completion handler posts to the UI
     * thread only while the display is undisposed, and the posted task shows the result only while
     * the tab is undisposed.
     */
    void readIndexProperties(Connection2 connection, String database, String collection, String indexName,
        AbstractDocumentsTab tab) {
      Display display = getDisplay();
      // supplyAsync without an executor runs the query on the common ForkJoinPool, off the UI
      // thread.
      CompletableFuture.supplyAsync(() -> {
        QueryResult result = new QueryResult(FindQuery.create(connection, database, collection));
        for (Document index : connection.getDatabase(database).getCollection(collection).listIndexes()) {
          // The null check comes first so equals is never called on a null name; a null name
          // matches nothing.
          if (indexName != null && indexName.equals(index.getString("name"))) {
            Document2 data = DocumentConverter.toStrictObject(index);
            data.setTitle("(1) " + indexName);
            result.addDocument(data);
          }
        }
        return result;
      }).whenComplete((result, error) -> {
        if (display.isDisposed()) {
          return;
        }
        display.asyncExec(() -> {
          if (tab.isDisposed()) {
            return;
          }
          // An exception thrown in the supplier arrives wrapped in a CompletionException. Its
          // cause is unwrapped so handleError receives, for example, the driver's own exception
          // instead of the wrapper.
          if (error != null) {
            tab.handleError("Index Properties",
                error instanceof CompletionException && error.getCause() != null ? error.getCause() : error);
          } else {
            // Goes through the tab's own showResult override, so a subclass such as
            // IndexPropertiesTab can add its own steps, such as expanding the tree.
            tab.showResult(result, false);
          }
        });
      });
    }
  }
}
