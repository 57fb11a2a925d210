/*
 * Modal dialog that exports a project's documentation: the user picks a collection, an output
 * format and a file, and Generate starts an asynchronous export through the AnalysisController.
 * While the export's CompletableFuture is held in generation, the OK button is hidden and a
 * progress panel shows status messages. During that time Cancel cancels the future instead of
 * closing the dialog. When the export ends, the completion handler restores the controls; on
 * success it stamps the file times, reports the result and closes, and on a failure other than
 * cancellation it shows an error and leaves the dialog open.
 */
package t3.schema.docgen;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.pmw.tinylog.Logger;

import app.eldanex.gui.BucketSelector;
import app.eldanex.gui.ScopeKind;
import app.scheme.analysis.Analysis;
import t3.schema.report.ProgressTextReceiver;
import app.schema.docgen.AnalysisController;
import app.schema.docgen.ExportFormat;
import app.utils.FileFilters;
import app.utils.PathUtils;
import t3.utils.swt.GridDataBuilder;
import t3.utils.swt.LayoutFactory;
import t3.utils.swt.FileSaveDialog;
import t3.utils.swt.UiThread;
import t3.utils.swt.WidgetFactory;
import app.utils.gui.GridLayouts;
import t3.utils.gui.dialogs.BaseDialog;
import t3.utils.gui.dialogs.MessageDialogs;
import t3.utils.gui.icons.IconKey;
import t3.utils.gui.icons.IconManager;

/**
 * Dialog which generates the documentation of a project and writes it to a Word or CSV file.
 */
public class DocumentationDialog extends BaseDialog {
   /**
    * Supplies the export operations and the completion message.
    */
   protected final AnalysisController generator;

@Override
   protected void initializeState() {
      // Keeps an existing picker choice and falls back to the project's source only when nothing
      // is selected; the path is reset either way.
      if (!this.collectionPicker.hasSelection()) {
         this.collectionPicker.select(this.project.getSourceInfo());
      }

      this.collectionPicker.setPath(this.project.getSourcePath());
   }

   protected final Analysis project;
   private BucketSelector collectionPicker;
   private Combo formatCombo;
   private Text outputPathText;
   private Composite progressPanel;
   private Composite contentArea;
   /**
    * Non-null only while an export runs; cancelPressed and open use it to decide whether there is
    * work to cancel.
    */
   private CompletableFuture generation = null;
   private Label statusLabel;

public DocumentationDialog(Shell parentShell, AnalysisController generator, Analysis project) {
      super(parentShell);
      this.generator = generator;
      this.project = project;
      // With blocking open, super.open returns only after the dialog closes, which lets open
      // cancel an unfinished export.
      this.setBlockOnOpen(true);
      this.setShellStyle(SWT.APPLICATION_MODAL | SWT.CLOSE | SWT.TITLE | SWT.RESIZE);
      this.setDialogTitle("Generate Documentation");
   }

   @Override
   protected Control createDialogArea(Composite parent) {
      this.contentArea = (Composite)super.createDialogArea(parent);
      this.contentArea.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).hint(450, 150).create());
      this.collectionPicker = BucketSelector.create(this.contentArea, this.project.getSourceInfo(), this.project.getFileName(), this.project.getSourcePath(), ScopeKind.COLLECTION, Optional.empty());
      // A project without source info starts with no collection selected.
      if (this.project.getSourceInfo() == null) {
         this.collectionPicker.clearSelection();
      }

      UiThread.addSeparator(this.contentArea);
      Composite innerPanel = new Composite(this.contentArea, SWT.NONE);
      innerPanel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).span(1, 1).grab(true, false).create());
      innerPanel.setLayout(GridLayouts.columns(2));
      Label formatLabel = new Label(innerPanel, SWT.NONE);
      formatLabel.setText("Output Format:");
      this.formatCombo = WidgetFactory.COMBO.create(innerPanel);
      this.formatCombo.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(true, false).create());
      // Items are added in ExportFormat.values() order, so selectedFormat can map the combo index
      // straight back to the enum constant.
      Arrays.asList(ExportFormat.values()).forEach(format -> this.formatCombo.add(format.displayName()));
      this.formatCombo.select(0);
      Label pathLabel = new Label(innerPanel, SWT.NONE);
      pathLabel.setText("Output File:");
      pathLabel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.CENTER).grab(false, false).create());
      Composite pathPanel = new Composite(innerPanel, SWT.NONE);
      pathPanel.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
      pathPanel.setLayout(LayoutFactory.swtDefaults().numColumns(2).equalWidth(false).spacing(0, 0).margins(0, 0, 0, 0).create());
      this.outputPathText = WidgetFactory.TEXT.create(pathPanel);
      // Disabled, so the path changes only through the browse button, okPressed and
      // applyFileExtension.
      this.outputPathText.setEnabled(false);
      this.outputPathText.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.FILL, SWT.FILL).grab(true, false).create());
      // Any text change sets the "modified" flag, and okPressed asks for overwrite confirmation
      // only while it is set.
      this.outputPathText.addModifyListener(e -> this.outputPathText.setData("modified", "yes"));
      ToolBar toolBar = WidgetFactory.TOOL_BAR.create(pathPanel);
      toolBar.setLayoutData(GridDataBuilder.swtDefaults().align(SWT.LEFT, SWT.CENTER).span(1, 1).grab(false, false).create());
      ToolItem browseButton = new ToolItem(toolBar, SWT.PUSH);
      browseButton.setImage(IconManager.getIcon(IconKey.FilePicker));
      browseButton.addSelectionListener(new BrowseOutputListener(this));
      this.progressPanel = new Composite(this.contentArea, SWT.NONE);
      this.progressPanel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      this.progressPanel.setLayout(LayoutFactory.swtDefaults().numColumns(1).equalWidth(false).create());
      // Hidden until okPressed starts an export; the completion handler hides it again.
      this.progressPanel.setVisible(false);
      this.statusLabel = new Label(this.progressPanel, SWT.NONE);
      this.statusLabel.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      this.statusLabel.setText("Generating documentation file...");
      ProgressBar progressBar = new ProgressBar(this.progressPanel, SWT.HORIZONTAL | SWT.INDETERMINATE);
      progressBar.setLayoutData(GridDataBuilder.fillDefaults().grab(true, false).create());
      this.outputPathText.setFocus();
      return this.contentArea;
   }

   final void chooseOutputFile() {
      // Without a format selection, the filters fall back to the Docx extensions.
      ExportFormat selectedFormat = this.selectedFormat().orElse(ExportFormat.Docx);
      FileSaveDialog fileDialog = new FileSaveDialog(this.getShell(), "Select Output File").withFileName(this.outputPathText.getText());

      for(Map.Entry<String, String> e : selectedFormat.extensions().entrySet()) {
         // Each extensions entry maps an extension (key) to its filter description (value).
         fileDialog.addFilter(new FileFilters(e.getValue(), "*." + e.getKey()));
      }

      fileDialog.addFilter(FileFilters.ALL_FILES);
      String filename = fileDialog.show();
      // A null result means the file dialog was dismissed, and the current path stays as it was.
      if (null != filename) {
         this.outputPathText.setText(filename);
         this.outputPathText.setFocus();
         this.outputPathText.setSelection(filename.length());
         // Cleared after setText, whose modify listener has just set it, so a path taken from the
         // file dialog needs no second overwrite prompt unless it is changed later.
         this.outputPathText.setData("modified", null);
      }

   }

   private Optional<ExportFormat> selectedFormat() {
      int formatIndex = this.formatCombo.getSelectionIndex();
      // An index of -1 (nothing selected) or one out of range yields empty.
      return formatIndex >= 0 && formatIndex < ExportFormat.values().length ? Optional.of(ExportFormat.values()[formatIndex]) : Optional.empty();
   }

   @Override
   protected void createButtonsForButtonBar(Composite parent) {
      // The OK_ID button is the one that okPressed hides while an export runs and the completion
      // handler shows again.
      this.createButton(parent, IDialogConstants.OK_ID, "&Generate Documentation", true);
      this.createButton(parent, IDialogConstants.CANCEL_ID, "Cancel", false);
   }

   @Override
   protected void cancelPressed() {
      // While an export runs, Cancel only cancels the future and keeps the dialog open; the
      // completion handler then receives a CancellationException and just restores the controls.
      if (this.generation != null) {
         this.statusLabel.setText("Cancelling...");
         this.generation.cancel(true);
      } else {
         super.cancelPressed();
      }

   }

   @Override
   public int open() {
      int ret = super.open();
      // Covers a dialog closed some other way while an export is still running.
      if (this.generation != null) {
         this.generation.cancel(true);
      }

      return ret;
   }

   @Override
   protected void okPressed() {
      // An empty path opens the file dialog first; if it is still empty, the user dismissed the
      // dialog and nothing happens.
      if (this.outputPathText.getText().length() == 0) {
         this.chooseOutputFile();
         if (this.outputPathText.getText().length() == 0) {
            return;
         }
      }

      // Runs before the overwrite check, so a changed extension sets the modified flag and the
      // confirmation covers the final name.
      this.applyFileExtension();
      String fileName = PathUtils.normalize(this.outputPathText.getText());
      if (this.outputPathText.getData("modified") != null && !PathUtils.confirmOverwrite(this.getShell(), fileName)) {
         return;
      }

      // Relative names are resolved against the user's home directory.
      if (!Paths.get(fileName).isAbsolute()) {
         fileName = Paths.get(System.getProperty("user.home")).resolve(fileName).toString();
      }

      // Checks that the target file can be opened for writing.
      try {
         // Opened in append mode so the test does not truncate an existing file; a missing file is
         // created.
         FileOutputStream testWrite = new FileOutputStream(fileName, true);
         testWrite.close();
      } catch (IOException e) {
         MessageDialogs.showError(this.getShell(), "Generate Documentation", "The given file is not writable. Make sure that the directory does exist and no other process is using the file. (Full path: '" + fileName + "')");
         return;
      }

      Optional format = this.selectedFormat();
      if (format.isPresent()) {
         this.progressPanel.setVisible(true);
         this.getButton(IDialogConstants.OK_ID).setVisible(false);
         this.getShell().layout(true, true);
         this.generation = null;
         // Guards against status messages that arrive after the dialog has been disposed.
         ProgressTextReceiver callback = message -> {
            if (!this.statusLabel.isDisposed()) {
               this.statusLabel.setText(message);
            }

         };
         this.statusLabel.setText("Generating documentation file (this may take a while)...");

         // The Docx export receives the progress panel and the Csv export writes directly; any
         // other format leaves generation null, and no completion handler is attached.
         if (format.get() == ExportFormat.Docx) {
             generation = generator.exportWithProgress(progressPanel, project,
                     fileName, callback);
         }
         if (format.get() == ExportFormat.Csv) {
             generation = generator.exportToFile(project, fileName, callback);
         }

         if (null != generation) {
            generation.whenComplete(completionHandler());
         }
      }
   }

   private BiConsumer<File, Throwable> completionHandler() {
      return (value, error) -> {
         // Skips all work once the shell is disposed, such as after the dialog closed and open
         // cancelled the export.
         if (!this.getShell().isDisposed()) {
            if (!this.contentArea.isDisposed()) {
               this.progressPanel.setVisible(false);
               this.contentArea.layout(true, true);
               this.getButton(IDialogConstants.OK_ID).setVisible(true);
            }

            // Cleared before the outcome is handled, so Cancel closes the dialog again.
            this.generation = null;
            if (error == null) {
               // A successful export resets the file's times to now before the path is reported
               // and the dialog closes.
               setFileTimestamp(value);
               this.generator.showExportDone(this.getShell(), "Generate Documentation", value.getAbsolutePath());
               this.close();
            } else if (!(error instanceof CancellationException)) {
               // Cancellation is silent; other errors are shown with details, and the dialog stays
               // open for another try.
               MessageDialogs.showErrorWithDetails(this.getShell(), "Generate Documentation", "Unable to generate documentation.", error);
            }

         }
      };
   }

   private static void setFileTimestamp(File file) {
      BasicFileAttributeView attrs = Files.getFileAttributeView(file.toPath(), BasicFileAttributeView.class);
      FileTime now = FileTime.from(Instant.now());

      try {
         // Sets last-modified, last-access and creation time to the same instant; a failure is
         // only logged and does not affect the export result.
         attrs.setTimes(now, now, now);
      } catch (IOException e) {
         Logger.error(e, "Could not set file creation time.");
      }

   }

   /**
    * Normalises the output name to the selected format's first extension key, which depends on the
    * iteration order of extensions(). With a first key k, "out.x" becomes "out.k" when x is any
    * format's key, while "out.bak" becomes "out.bak.k".
    */
   private void applyFileExtension() {
      Optional formatOpt = this.selectedFormat();
      if (formatOpt.isPresent()) {
         String text = this.outputPathText.getText();
         Optional<Map.Entry<String, String>> first = ((ExportFormat) formatOpt.get()).extensions().entrySet().stream().findFirst();
         if (first.isPresent()) {
            String key = (String)((Map.Entry) first.get()).getKey();
            // Empty text is left empty, and text that already ends with the key is left as is.
            if (!text.isEmpty()) {
               if (text.endsWith(key)) {
                  return;
               }

               // Gathers every format's keys so that a name carrying another format's extension
               // gets it replaced rather than doubled.
               List<String> allExtensions = (List) Arrays.stream(ExportFormat.values()).flatMap((format) -> {
                  return format.extensions().keySet().stream();
               }).collect(Collectors.toList());
               Iterator iterator = allExtensions.iterator();

               // Replaces a known extension, otherwise appends the selected one.
               String extension;
               do {
                  if (!iterator.hasNext()) {
                     this.outputPathText.setText(text + "." + key);
                     return;
                  }

                  extension = (String)iterator.next();
               } while(!FilenameUtils.getExtension(text).equals(extension));

               // FilenameUtils.removeExtension drops only the last extension, matching
               // getExtension, which compared only the last one.
               String newFileName = FilenameUtils.removeExtension(text) + "." + key;
               this.outputPathText.setText(newFileName);
            }
         }
      }
   }
}
