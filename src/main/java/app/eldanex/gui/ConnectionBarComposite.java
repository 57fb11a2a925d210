/*
 * Breadcrumb bar that shows a connection's display name, server, database and type (collection,
 * view or bucket), followed by either an index row or a bookmark/file row. Subclasses construct it
 * and then call initContents, which creates the rows in on-screen order and calls the abstract
 * factories for the server, database, type and view composites. Visibility goes through
 * setControlExcluded, which hides a control and also drops it from the grid layout. The setters
 * for name, group, file, bookmark and modified state update fields and then re-apply exclusion and
 * layout. Disposing the bar resets its state and disposes the widgets it built.
 */
package app.eldanex.gui;

import com.google.common.base.Strings;

import java.io.File;
import java.util.Objects;
import java.util.Optional;

import org.apache.tika.utils.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;

import t3.eldanex.gui.aggregation.AggregationBookmark;
import t3.eldanex.gui.bookmarks.Bookmark;
import t3.eldanex.gui.intellishell.ScriptBookmark;
import app.eldanex.gui.sqltab.SqlBookmarkEntry;
import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.TextUtils;
import t3.utils.bookmark.ui.sharing.ShareConstants;
import app.utils.connman.Connection2;
import app.utils.connman.ConnectionIcons;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;
import t3.utils.collectionview.QueryBookmark;
import t3.utils.widgets.EditableText;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.UiThread;

/**
 * Subclasses must call initContents after construction; until then every widget field is null and
 * setControlExcluded skips them.
 */
public abstract class ConnectionBarComposite extends Composite {

   private Label userIconLabel;
   private Label nameLabel;
   private Label serverIconLabel;
   private Label databaseIconLabel;
   private Label typeIconLabel;

   /**
    * Bookmark-row widgets exist only when no selected name was given; in index mode they stay
    * null.
    */
   private Label bookmarkIconLabel;
   private Label lockIconLabel;

   private Composite serverComposite;
   private Composite databaseComposite;
   private Composite typeComposite;
   private Composite viewComposite;
   private Composite bookmarkComposite;

   private EditableText nameEditor;

   private Label bookmarkSeparator;

   private Label nameSeparator;

   protected Label serverSeparator;
   protected Label databaseSeparator;
   protected Label databaseSpacer;

   /** Connection properties **/
   private Connection2 connection;
   private String displayName;
   private String connectionName;
   private String connectionGroup;
   /**
    * A non-null value makes initContents build the index row instead of the bookmark row.
    */
   private String selectedName;
   /**
    * Holds the shortened file name or the loaded bookmark's name; null when neither is loaded.
    */
   private String fileName;
   private Bookmark bookmark;
   /**
    * Null means not yet resolved; updateConnectionIcon fills it from the connection, and
    * setConnectionFlag can preset or reset it.
    */
   private Boolean connectionFlag;
   /**
    * Explicit value; getSchemaName falls back to the server info when this is null or empty.
    */
   private String schemaName;

   /**
    * True while setModified has appended a trailing '*' to the name editor text.
    */
   private boolean modified;

   /**
    * True only after setFileName with a non-blank name; setBookmark and a blank setFileName clear
    * it.
    */
   private boolean fileBased = false;

   /**
    * Context menu on the name label; disposed and set to null when the display name becomes empty.
    */
   private Menu nameMenu;

   /** collection, view or grid fs mode **/
   private ScopeKind scopeKind;

   /**
    * No widgets are built here, so the updateTypeVisibility call finds them all null and only
    * triggers a layout.
    */
   protected ConnectionBarComposite(Composite parent, int style, Connection2 connection,
         String connectionName, String connectionGroup, Optional<String> selectedName) {
      super(parent, style);

      this.connection = connection;
      this.connectionName = connectionName;
      this.connectionGroup = connectionGroup;

      updateTypeVisibility();

      // An empty Optional leaves selectedName null, which later selects the bookmark row.
      selectedName.ifPresent(name -> this.selectedName = name);
   }

   /**
    * Call once, after construction. The layout places children in creation order, so the order of
    * these calls fixes their order on screen; selectedName decides between the index row and the
    * bookmark row.
    */
   protected void initContents(ScopeKind scopeKind) {
      this.scopeKind = scopeKind;

      buildNameRow();
      buildServerRow();
      buildDatabaseRow();
      buildTypeRow(scopeKind);

      if (selectedName != null) {
         buildIndexRow();
      } else {
         buildBookmarkRow();
      }

      // Ties teardown to disposal of the bar itself, so state and child widgets are released
      // together.
      addDisposeListener(e -> clear());
   }

   private void buildNameRow() {
      /* User icon */
      userIconLabel = new Label(this, SWT.NONE);
      userIconLabel.setImage(IconManager.getIcon(IconKey.UserColor));
      userIconLabel.setLayoutData(GridDataBuilder.create().build());
      /* Connection name */
      nameLabel = new Label(this, SWT.NONE);
      nameLabel.setLayoutData(GridDataBuilder.create().align(SWT.FILL, SWT.CENTER).span(0, 1).grab(false, false).build());
      nameMenu = UiThread.createContextMenu(nameLabel);
      /* Separator and spacer */
      nameSeparator = createBreadcrumbSeparator();
      createEmptyLabel();
      // Runs after the separator exists, so an empty name can exclude the icon, label and
      // separator together.
      updateDisplayName();
   }

   private void buildServerRow() {
      serverIconLabel = new Label(this, SWT.NONE);
      updateServerIcon();
      serverComposite = createServerComposite();
      serverSeparator = createBreadcrumbSeparator();
      createEmptyLabel();

      // Without a connection name, the separator after the server is excluded.
      if (Strings.isNullOrEmpty(connectionName)) {
         setControlExcluded(serverSeparator, true);
      }
   }

   private void buildDatabaseRow() {
      databaseIconLabel = new Label(this, SWT.NONE);
      databaseIconLabel.setImage(IconManager.getIcon(IconKey.Database));
      databaseComposite = createDatabaseComposite();

      // Without a connection name, the database icon is excluded as well.
      if (Strings.isNullOrEmpty(connectionName)) {
         setControlExcluded(databaseIconLabel, true);
      }

      /* Separator and spacer */
      databaseSeparator = createBreadcrumbSeparator();
      databaseSpacer = createEmptyLabel();
      // The type widgets do not exist yet, so this only sets the database separator and spacer;
      // buildTypeRow repeats the call once the type widgets exist.
      updateTypeVisibility();
   }

   /**
    * Disposes the server icon, the server composite with its children, and the separator. After
    * this call updateServerIcon returns early and isServerLabelDisposed reports true.
    */
   public void disposeServerLabel() {
      serverIconLabel.dispose();
      disposeChildren(serverComposite);
      serverSeparator.dispose();
   }

   public boolean isServerLabelDisposed() {
      // Checks the separator, which disposeServerLabel disposes last, so true means the whole
      // server group has been disposed.
      return serverSeparator.isDisposed();
   }

   /**
    * Makes both separators visible and puts them back in the layout; no layout call follows, so
    * the change appears on the next layout pass.
    */
   public void hideBreadcrumbs() {
      setControlExcluded(serverSeparator, false);
      setControlExcluded(databaseSeparator, false);
   }

   /**
    * Each separator gets its own GridData, so setControlExcluded can remove it from the layout.
    */
   private Label createBreadcrumbSeparator() {
      Label label = new Label(this, SWT.NONE);
      label.setImage(IconManager.getIcon(IconKey.BreadcrumbSeparator));
      label.setLayoutData(GridDataBuilder.create().build());
      return label;
   }

   /**
    * Spacer labels have no layout data, so setControlExcluded can only hide them and cannot
    * reclaim their space.
    */
   private Label createEmptyLabel() {
      return new Label(this, SWT.NONE);
   }

   public Boolean getConnectionFlag() {
      return this.connectionFlag;
   }

   public void setConnectionFlag(Boolean connectionFlag) {
      this.connectionFlag = connectionFlag;
   }

   /**
    * Collection modes take their icon from updateConnectionIcon, VIEW uses the view icon, and
    * every other mode, including null, uses the bucket icon.
    */
   private void buildTypeRow(ScopeKind mode) {
      typeIconLabel = new Label(this, SWT.NONE);

      if (ScopeKind.COLLECTION.equals(mode) || ScopeKind.COLLECTION_MODIFIABLE.equals(mode)) {
         updateConnectionIcon();
      } else if (ScopeKind.VIEW.equals(mode)) {
         typeIconLabel.setImage(IconManager.getIcon(IconKey.View));
      } else {
         typeIconLabel.setImage(IconManager.getIcon(IconKey.GridFsBucket));
      }

      typeComposite = createTypeComposite(mode);
      // Re-runs now that the type composite and icon exist, so an empty group hides them.
      updateTypeVisibility();
   }

   /**
    * Builds the index row: separator, spacer, index icon and the subclass's view composite. The
    * index icon is not kept in a field.
    */
   private void buildIndexRow() {
      /* Separator and spacer */
      this.createBreadcrumbSeparator();
      this.createEmptyLabel();

      Label indexIconLabel = new Label(this, SWT.NONE);
      indexIconLabel.setImage(IconManager.getIcon(IconKey.Index));

      viewComposite = this.createViewComposite();
   }

   /**
    * The nested three-column composite holds the bookmark icon, the name editor and the lock icon
    * in that order. All of them start excluded until setFileName or setBookmark shows them.
    */
   private void buildBookmarkRow() {
      /* Separator and spacer */
      bookmarkSeparator = createBreadcrumbSeparator();
      createEmptyLabel();
      Composite subComposite = new Composite(this, SWT.NONE);
      subComposite.setLayout(LayoutFactory.gridLayout().columns(3).build());
      subComposite.setLayoutData(GridDataBuilder.create().build());
      bookmarkIconLabel = new Label(subComposite, SWT.NONE);
      bookmarkIconLabel.setImage(IconManager.getIcon(IconKey.LoadBookmark));
      bookmarkComposite = createBookmarkComposite(subComposite);

      lockIconLabel = new Label(subComposite, SWT.NONE);
      lockIconLabel.setImage(IconManager.getIcon(IconKey.LockLocked));

      setControlExcluded(bookmarkSeparator, true);
      setControlExcluded(bookmarkIconLabel, true);
      setControlExcluded(lockIconLabel, true);
   }

   protected abstract Composite createServerComposite();

   protected abstract Composite createDatabaseComposite();

   protected abstract Composite createTypeComposite(ScopeKind scopeKind);

   protected abstract Composite createViewComposite();

   public abstract void refreshContent();

   /**
    * An override must still assign nameEditor, because setFileName, setBookmark and setModified
    * write to it.
    */
   protected Composite createBookmarkComposite(Composite parent) {

      Composite composite = new Composite(parent, SWT.NONE);
      nameEditor = new EditableText(composite, SWT.NONE);
      nameEditor.setLayoutData(GridDataBuilder.fill().align(SWT.FILL, SWT.CENTER).build());
      composite.setLayout(LayoutFactory.fillLayout().build());

      UiThread.createContextMenu(nameEditor);
      return composite;
   }

   public abstract void onConnectionChanged(Connection2 connection);

   /**
    * Prefers the live connection's config name, then the last non-empty name shown, then an empty
    * string.
    */
   protected String resolveDisplayName() {
      if (connection != null && connection.getConfig() != null) {
         return connection.getConfig().getName();
      }
      return Objects.requireNonNullElse(displayName, "");
   }

   protected void updateDisplayName() {
      setDisplayName(resolveDisplayName());
   }

   /**
    * An empty name hides the whole name group and drops its context menu; displayName keeps its
    * previous value in that case.
    */
   protected void setDisplayName(String name) {
      if (Strings.isNullOrEmpty(name)) {
         nameLabel.setText("");
         setControlExcluded(userIconLabel, true);
         setControlExcluded(nameLabel, true);
         setControlExcluded(nameSeparator, true);
         if (nameMenu != null) {
            nameMenu.dispose();
         }
         nameMenu = null;
      } else {
         displayName = name;
         nameLabel.setText(name);
         setControlExcluded(userIconLabel, false);
         setControlExcluded(nameLabel, false);
         setControlExcluded(nameSeparator, false);
         nameMenu = UiThread.createContextMenu(nameLabel);
      }
   }

   /**
    * Hides the control and, when its layout data is GridData, also sets exclude so the layout
    * gives it no space. Null controls are ignored, so callers can run this before the widgets are
    * built. The change takes effect only after a layout call.
    */
   protected void setControlExcluded(Control control, boolean isExcluded) {
      if (control == null) {
         return;
      }
      control.setVisible(!isExcluded);
      if (!(control.getLayoutData() instanceof GridData)) {
         return;
      }
      ((GridData) control.getLayoutData()).exclude = isExcluded;
   }

   /**
    * Clear GUI, remove all child widgets.
    */
   private void clear() {
      // State is reset before any widget is disposed; setConnectionGroupValue also re-runs
      // updateTypeVisibility while the type widgets still exist.
      scopeKind = null;
      setConnection(null);
      this.setConnectionNameValue(null);
      this.setConnectionGroupValue(null);
      this.setSelectedName(null);

      userIconLabel.dispose();
      nameLabel.dispose();
      serverIconLabel.dispose();
      databaseIconLabel.dispose();
      typeIconLabel.dispose();
      if (nameMenu != null) {
         nameMenu.dispose();
      }

      // disposeChildren skips null or already disposed composites. This covers the view or
      // bookmark composite that one mode never builds, and a server composite already removed by
      // disposeServerLabel.
      disposeChildren(serverComposite);
      disposeChildren(databaseComposite);
      disposeChildren(typeComposite);
      disposeChildren(viewComposite);
      disposeChildren(bookmarkComposite);
   }

   /**
    * Dispose all children of specified <code>Composite</code>.
    *
    * @param composite Composite
    */
   private void disposeChildren(Composite composite) {

      if (composite == null || composite.isDisposed()) {
         return; // never created or already disposed
      }
      Control[] controls = composite.getChildren();

      for (Control control : controls) {
         control.dispose();
      }
      composite.dispose();
   }

   /**
    * Update icon of server label.
    */
   public void updateServerIcon() {

      if (serverIconLabel.isDisposed()) {
         return;
      }

      // With a connection, getServerIcon receives true only when the READ_ONLY_LOCK feature is
      // enabled and the server reports read-only. Without a connection, the generic server icon is
      // used.
      if (null != connection) {

         serverIconLabel.setImage(ConnectionIcons.getServerIcon(AppInfo.hasFeature(AppFeature.READ_ONLY_LOCK) && connection.getServerInfo().isReadOnly()));

      } else {
         serverIconLabel.setImage(IconManager.getIcon(IconKey.Server));
      }
   }

   /**
    * Update icon of type label.
    */
   public void updateConnectionIcon() {
      // A preset or previously resolved flag is reused; nothing is resolved while the connection
      // is null.
      if (connectionFlag == null && connection != null) {
         connectionFlag = connection.resolveConnectionFlag(connectionName, connectionGroup);
      }
      this.applyConnectionIcon(connectionFlag);
   }

   /**
    * Set the collection icon on the type label.
    */
   private void applyConnectionIcon(Boolean connectionFlag) {
      typeIconLabel.setImage(IconManager.getIcon(IconKey.Collection));
   }

   protected static int ICON_SIZE = 18;

   public Connection2 getConnection() {
      return connection;
   }

   public String getConnectionName() {
      return connectionName;
   }

   public String getConnectionGroup() {
      return connectionGroup;
   }

   public String getSelectedName() {
      return selectedName;
   }

   public String getFileName() {
      return fileName;
   }

   public boolean isFileBased() {
      return fileBased;
   }

   public Bookmark getBookmark() {
      return bookmark;
   }

   /**
    * Example: with schemaName null and a connection present, this returns the server info's schema
    * name. With schemaName "" and no connection, it returns "".
    */
   protected String getSchemaName() {
      if (Strings.isNullOrEmpty(schemaName) && connection != null) {
         return connection.getServerInfo().getSchemaName();
      }
      return schemaName;
   }

   protected Composite getServerComposite() {
      return serverComposite;
   }

   protected Composite getDatabaseComposite() {
      return databaseComposite;
   }

   protected Composite getTypeComposite() {
      return typeComposite;
   }

   protected Composite getViewComposite() {
      return viewComposite;
   }

   protected Label getServerLabel() {
      return serverIconLabel;
   }

   protected Label getDatabaseLabel() {
      return databaseIconLabel;
   }

   protected Label getTypeLabel() {
      return typeIconLabel;
   }

   protected ScopeKind getMode() {
      return scopeKind;
   }

   protected void setConnection(Connection2 connection) {
      this.connection = connection;
   }

   public void setConnectionNameValue(String connectionName) {
      this.connectionName = connectionName;
   }

   /**
    * Changing the group re-runs updateTypeVisibility, because an empty group hides the type
    * section.
    */
   protected void setConnectionGroupValue(String connectionRegion) {
      this.connectionGroup = connectionRegion;
      updateTypeVisibility();
   }

   protected void setSelectedName(String selectedName) {
      this.selectedName = selectedName;
   }

   protected void setSchemaName(String schemaName) {
      this.schemaName = schemaName;
   }

   protected void updateTypeVisibility() {
      // Example: a group of null or "" excludes the type composite, type icon, database separator
      // and spacer; a group of "g1" shows them.
      boolean hide = Strings.isNullOrEmpty(connectionGroup);
      /* Type */
      setControlExcluded(typeComposite, hide);
      setControlExcluded(typeIconLabel, hide);
      /* Separator */
      setControlExcluded(databaseSeparator, hide);
      setControlExcluded(databaseSpacer, hide);
      // layout(true, true) recomputes the whole subtree so the new exclude flags take effect.
      layout(true, true);

   }

   public void setFileName(String fileName) {
      // Reset first, so the editor text set below has no trailing '*' to track.
      modified = false;
      // Blank input returns to the no-file state: bookmark widgets hidden, editor emptied,
      // fileName null. The bookmark field is left unchanged.
      if (StringUtils.isBlank(fileName)) {
         fileBased = false;
         setControlExcluded(bookmarkSeparator, true);
         setControlExcluded(bookmarkIconLabel, true);
         setControlExcluded(lockIconLabel, true);
         nameEditor.setText("");
         this.fileName = null;
         layout(true, true);

         refreshContent();
         return;
      }
      fileBased = true;
      // A file and a bookmark are exclusive, so loading a file clears any bookmark.
      bookmark = null;
      setControlExcluded(bookmarkSeparator, false);
      setControlExcluded(bookmarkIconLabel, false);
      setControlExcluded(lockIconLabel, false);
      // Example: "/tmp/q.sql" shows "q.sql" in the editor, while fileName keeps the
      // TextUtils.shorten result of that base name.
      this.fileName = new File(fileName).getName();
      this.nameEditor.setText(this.fileName);
      this.fileName = TextUtils.shorten(this.fileName);

      bookmarkIconLabel.setImage(IconManager.getIcon(IconKey.File));
      // Files carry no lock state, so the lock image is cleared while the label stays in the
      // layout.
      lockIconLabel.setImage(null);

      refreshContent();
      updateTypeVisibility();

   }

   public void setBookmark(Bookmark bookmark) {
      modified = false;
      // A bookmark is never file based, and modified is reset because the editor text is about to
      // be replaced.
      fileBased = false;
      this.bookmark = bookmark;
      if (bookmark == null) {
         setControlExcluded(bookmarkSeparator, true);
         setControlExcluded(bookmarkIconLabel, true);
         setControlExcluded(lockIconLabel, true);
         nameEditor.setText("");
         this.fileName = null;
         layout(true, true);

         refreshContent();
         return;
      }
      setControlExcluded(bookmarkSeparator, false);
      setControlExcluded(bookmarkIconLabel, false);
      setControlExcluded(lockIconLabel, false);

      // fileName also holds the bookmark's name, so getFileName returns it.
      this.fileName = bookmark.getName();
      this.nameEditor.setText(bookmark.getName());

      // Query, SQL, aggregation and script resource types each get their own icon; any other type
      // keeps the generic load-bookmark icon.
      IconKey icon = IconKey.LoadBookmark;
      if (QueryBookmark.queryType().equals(bookmark.getResourceType())) {
         icon = IconKey.Query;
      } else if (SqlBookmarkEntry.queryType().equals(bookmark.getResourceType())) {
         icon = IconKey.SQL;
      } else if (AggregationBookmark.queryType().equals(bookmark.getResourceType())) {
         icon = IconKey.Aggregation;
      } else if (ScriptBookmark.getScriptType().equals(bookmark.getResourceType())) {
         icon = IconKey.IntelliShell;
      }
      this.bookmarkIconLabel.setImage(IconManager.getIcon(icon));
      // The lock icon is shown for unshared bookmarks and cleared for shared ones.
      lockIconLabel.setImage(ShareConstants
            .isShared(bookmark.describe()) ? null : IconManager.getIcon(IconKey.LockLocked));

      refreshContent();
      updateTypeVisibility();
   }

   /**
    * Acts only on a real change and a non-blank editor: true appends '*' and false drops the last
    * character. Example: "q.sql" becomes "q.sql*" and then "q.sql" again. The blank check also
    * keeps substring from running on an empty string.
    */
   public void setModified(boolean modified) {
      String name = nameEditor.getText();
      if (this.modified != modified && !StringUtils.isBlank(name)) {
         this.modified = modified;
         if (modified) {
            nameEditor.setText(nameEditor.getText() + "*");
         } else {
            nameEditor.setText(name.substring(0, name.length() - 1));
         }
         layout(true, true);
      }
   }

}
