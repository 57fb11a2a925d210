/*
 * A JFace dialog that lets the user pick a source or target collection from a connection tree and
 * hands the result back through getCollection. createContents disables the OK button, and
 * createDialogArea builds a header describing the current source, a tree picker chosen by role,
 * and a status bar. Every tree selection runs onSelectionChanged. That handler stores the first
 * selected collection item that differs from the source and enables OK; otherwise OK is disabled,
 * and items equal to the source show an error. The title is applied in create, so setTitle must
 * come before the dialog is created or opened.
 */
package t3.utils.export.dialog2;

import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import app.eldanex.gui.ConnectionTreePanel;
import app.eldanex.gui.AppWindow;
import app.utils.OperatingSystem;
import t3.utils.export.StatusBar;
import t3.utils.export.selection.CollectionSelection;
import t3.utils.export.selection.ObjectSelection;
import t3.utils.export.selection.ViewSelection;
import t3.utils.export.node.CollectionSource;
import t3.utils.export.node.ExportNode;
import app.utils.gui.CollectionTree;
import app.utils.gui.FontFactory;
import app.utils.gui.ThemeFont;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.StyledLabel;
import t3.utils.swt.UiThread;
import app.utils.indextree.CollectionItem;
import app.utils.indextree.CollectionTreeNode;
import app.utils.indextree.SelectableItem;

public class CollectionChooserDialog extends TrayDialog {
   /**
    * Decides the header wording, which picker is built, the initial width and which error text a
    * clash with the source produces.
    */
   private final CollectionRole role;
   /**
    * Passed only to the SOURCE picker; the TARGET picker ignores it.
    */
   private int rowCount = 6;
   private String title = "Export target";
   /**
    * May be null, in which case the description stays empty and no description label is shown.
    */
   protected ExportNode source;
   /**
    * Must be non-null before the dialog area is built, because createCollectionPicker reads its
    * connection id; each valid selection replaces it.
    */
   protected ObjectSelection collection;
   private ConnectionTreePanel picker;
   /**
    * Created after the picker, so a selection callback fired while the picker is being set up
    * finds it null; hence the null checks in onSelectionChanged.
    */
   private StatusBar statusBar;

   public CollectionChooserDialog(Shell shell, ExportNode source, ObjectSelection collection, CollectionRole role) {
      super(shell);
      this.source = source;
      this.collection = collection;
      this.role = role;
   }

   public CollectionChooserDialog(Shell shell, ExportNode source, ObjectSelection collection, CollectionRole role, int rowCount) {
      this(shell, source, collection, role);
      this.rowCount = rowCount;
   }

   public void create() {
      super.create();
      // The shell exists only after super.create, so the title can only be set here.
      this.getShell().setText(this.title);
   }

   protected Control createContents(Composite parent) {
      Control contents = super.createContents(parent);
      // Button 0 is OK; it stays disabled until onSelectionChanged finds an acceptable collection.
      this.getButton(0).setEnabled(false);
      return contents;
   }

   protected Control createDialogArea(Composite parent) {
      Composite body = this.createDialogBody(parent);
      body.setLayout(LayoutFactory.fillDefaults().margins(0, 0).spacing(0, 0).create());
      StyledString description = new StyledString("");
      // Both roles produce the same text apart from the prefix, and a source without a collection
      // name gets a placeholder instead of its styled label.
      if (this.source != null) {
         switch(this.role) {
         case TARGET:
            description = (new StyledString("Selected source: ")).append(this.source.getCollectionName() == null ? new StyledString("no source selected") : this.source.getStyledLabel());
            break;
         case SOURCE:
            description = (new StyledString("Current source: ")).append(this.source.getCollectionName() == null ? new StyledString("no source selected") : this.source.getStyledLabel());
         }
      }

      // For example, the TARGET role gives the heading "Choose target collection".
      this.createHeader(body, "Choose " + this.role.getDescription() + " collection", description);
      Composite content = new Composite(body, SWT.NONE);
      content.setLayout(LayoutFactory.swtDefaults().numColumns(1).spacing(0, 0).margins(5, 5).create());
      content.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).create());
      this.createCollectionPicker(content);
      this.statusBar = new StatusBar(content, SWT.NONE);
      UiThread.applyTheme(body);
      return body;
   }

   /**
    * Separate hook so a subclass can supply a different body; by default it is TrayDialog's
    * standard dialog area.
    */
   protected Composite createDialogBody(Composite parent) {
      return (Composite)super.createDialogArea(parent);
   }

   protected Point getInitialSize() {
      int width;
      // The target dialog is 100 units wider than the source one, e.g. 800 against 700 on Windows;
      // both widths and the height are then scaled by UiThread.
      if (OperatingSystem.isWindows()) {
         width = this.role == CollectionRole.TARGET ? 800 : 700;
      } else {
         width = this.role == CollectionRole.TARGET ? 1000 : 900;
      }

      int height = 550;
      return new Point(UiThread.scaleWidth(width), UiThread.scaleHeight(height));
   }

   protected Point getInitialLocation(Point size) {
      Rectangle parentBounds = this.getParentShell().getBounds();
      // Centres the dialog on its parent, e.g. parent x 100 and width 1200 with a dialog width of
      // 800 gives (1200 - 800) / 2 + 100 = 300.
      int x = (parentBounds.width - size.x) / 2 + parentBounds.x;
      int y = (parentBounds.height - size.y) / 2 + parentBounds.y;
      return new Point(x, y);
   }

   protected void createHeader(Composite parent, String heading, StyledString description) {
      Composite header = new Composite(parent, SWT.NONE);
      header.setLayout(LayoutFactory.fillDefaults().numColumns(1).margins(0, 0).spacing(0, 0).create());
      header.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
      Composite titleArea = new Composite(header, SWT.NONE);
      titleArea.setLayout(LayoutFactory.fillDefaults().numColumns(1).extendedMargins(14, 14, 16, 15).spacing(0, 3).create());
      titleArea.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
      Label titleLabel = new Label(titleArea, SWT.LEFT);
      titleLabel.setFont(FontFactory.getFont(ThemeFont.DIALOG_TITLE_MAIN_FONT, Display.getDefault()));
      titleLabel.setText(heading);
      titleLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
      // A blank description, as with a null source, leaves out the second label entirely.
      if (!StringUtils.isBlank(description.getString())) {
         StyledLabel descriptionLabel = new StyledLabel(titleArea, SWT.NONE);
         descriptionLabel.setFont(FontFactory.getFont(ThemeFont.DIALOG_TITLE_DESCRIPTION_FONT, Display.getDefault()));
         descriptionLabel.setStyledText(description);
         descriptionLabel.setLayoutData(GridDataBuilder.swtDefaults().grab(true, false).create());
      }

      UiThread.applyTheme(header);
   }

   protected void createCollectionPicker(Composite parent) {
      Composite panel = new Composite(parent, SWT.NONE);
      panel.setLayout(LayoutFactory.fillDefaults().extendedMargins(0, 0, 0, 0).create());
      panel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).create());
      // Each role gets its own picker type, but both receive the connection looked up from the
      // current collection and report changes to onSelectionChanged.
      switch(this.role) {
      case TARGET:
         this.picker = new CollectionTree(panel, false, this::onSelectionChanged, AppWindow.getInstance().getConnectionManager().findConnection(this.collection.getConnectionId(), false));
         break;
      case SOURCE:
         this.picker = new ConnectionTreePanel(panel, false, this.rowCount, this::onSelectionChanged, AppWindow.getInstance().getConnectionManager().findConnection(this.collection.getConnectionId(), false));
      }

      // Called after the switch, so it runs for whichever picker was built.
      this.picker.initialize();
   }

   private void onSelectionChanged(IStructuredSelection selection) {
      // Any earlier error is cleared first, so a message only reflects the current selection.
      if (this.statusBar != null && this.statusBar.hasMessage()) {
         this.statusBar.clearMessage();
      }

      Iterator iterator = selection.toList().iterator();

      while(iterator.hasNext()) {
         Object element = iterator.next();
         // Elements that are not both SelectableItem and CollectionItem are skipped without any
         // effect.
         if (element instanceof SelectableItem && element instanceof CollectionItem) {
            CollectionItem item = (CollectionItem)element;
            if (this.isSameAsSource(item)) {
               if (this.statusBar != null && this.role == CollectionRole.SOURCE) {
                  this.statusBar.showError("Selected collection is the current source collection");
               }

               if (this.statusBar != null && this.role == CollectionRole.TARGET) {
                  this.statusBar.showError("The target collection cannot be the same as the source collection");
               }
            } else {
               // CollectionTreeNode items become a CollectionSelection, and any other collection item
               // becomes a ViewSelection.
               if (item instanceof CollectionTreeNode) {
                  this.collection = new CollectionSelection(item.getConnection().getId(), item.getDatabase().getDatabaseName(), item.getName());
               } else {
                  this.collection = new ViewSelection(item.getConnection().getId(), item.getDatabase().getDatabaseName(), item.getName());
               }

               // getButton returns null before the button bar exists, which can happen if the
               // picker fires during its own setup.
               if (this.getButton(0) != null) {
                  this.getButton(0).setEnabled(true);
               }
               // Stops at the first acceptable item, so later items in a multiple selection are
               // ignored.
               return;
            }
         }
      }

      // Reached for an empty selection, for one with no collection items, and when every
      // collection item equals the source.
      if (this.getButton(0) != null) {
         this.getButton(0).setEnabled(false);
      }

   }

   public ObjectSelection getCollection() {
      return this.collection;
   }

   private boolean isSameAsSource(CollectionItem item) {
      // False whenever the source is null or not a CollectionSource; otherwise connection id,
      // database name and collection name must all match.
      return this.source instanceof CollectionSource && ((CollectionSource)this.source).matches(item.getConnection().getId(), item.getDatabase().getDatabaseName(), item.getName());
   }

   /**
    * Returns the dialog for chaining; has an effect only if called before create.
    */
   public CollectionChooserDialog setTitle(String title) {
      this.title = title;
      return this;
   }
}
