/*
 * Receives the outcome of the background task that builds preview documents and shows it in the
 * owner's preview panel, column viewer and error map. On success it clears old field errors, seeds
 * the masking field specs from the documents if none exist, then on the UI thread prepares and
 * pretty-prints each document into the panel. On failure it ignores cancellation and interruption,
 * and either stores per-field errors or shows the message. It then stops the loading indicator and
 * refreshes the viewer.
 */
package t3.utils.export.sqlimport;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.stream.Collectors;

import org.pmw.tinylog.Logger;

import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.DataMaskUnit;
import app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.FieldSpecList;
import app.task.DataMaskingUtils;
import app.utils.CommonUtils;
import app.utils.SchemaAnalyzer;
import app.utils.document.Document2;
import t3.utils.document.FieldErrors;
import t3.utils.json.JsonCodec;
import t3.utils.json.tasks.core.DocumentTask;
import t3.utils.json.tasks.events.DocumentEvent;
import t3.utils.json.tasks.events.DocumentTaskListener;
import t3.utils.sqlexport.fieldtypes.MappingContext;
import t3.utils.swt.UiThread;

/**
 * Listener for dynamic preview of JSON documents from SQL data.
 */
class PreviewListener implements DocumentTaskListener {
  final DocumentTask task;
  final SqlImportPage owner;

  PreviewListener(SqlImportPage owner, DocumentTask task) {
    this.owner = owner;
    this.task = task;
  }

  @Override
  public void onSuccess(DocumentEvent event) {
    owner.previewErrors.clear();
    List<Document2> documents = task.getDocuments();

    DataMaskUnit dataMaskUnit = owner.options.getMaskingOptions().getMaskUnit();
    // Specs are inferred only when none exist yet and there is at least one document to analyze;
    // later previews keep the existing specs.
    if (dataMaskUnit.getFieldSpecs() == null && !documents.isEmpty()) {
      MappingContext mappingContext = SchemaAnalyzer.analyze("", documents, true, true, true);
      dataMaskUnit.setFieldSpecs(new FieldSpecList(mappingContext));
    }

    UiThread.asyncExec(
        owner,
        () -> {
          if (!UiThread.isDisposed(owner.panel)) {
            owner.panel.setLoading(false);
            documents.forEach(DataMaskingUtils::prepareDocument);
            owner.panel.setItems(
                documents.stream()
                    .map(doc -> new JsonCodec().pretty().print(doc).text)
                    .collect(Collectors.toList()));
          }
          // The refresh runs even when the panel is disposed, so target-name highlights follow the
          // cleared error map.
          owner.viewer.refresh();
        });
  }

  @Override
  public void onCancel(DocumentEvent event) {
    if (!UiThread.isDisposed(owner.panel)) {
      owner.panel.setLoading(false);
      owner.panel.clear();
    }
    owner.previewErrors.clear();
  }

  @Override
  public void onFailure(DocumentEvent event, Throwable e) {
    // Unwraps one level of future wrapping, so the cause checks and the displayed message refer to
    // the underlying error.
    if (e instanceof CompletionException || e instanceof ExecutionException) {
      e = e.getCause();
    }
    if (CommonUtils.findCause(e, CancellationException.class) != null
        || CommonUtils.findCause(e, InterruptedException.class) != null) {
      return;
    }

    // collect field errors keyed by target name
    final Throwable finalException;
    // Stored errors are shown by TargetNameLabelProvider in red with the message as tooltip; any
    // other failure is logged and shown as the panel's error message instead.
    if (CommonUtils.findCause(e, FieldErrors.class) != null) {
      FieldErrors failure = CommonUtils.findCause(e, FieldErrors.class);
      owner.previewErrors.putAll(failure.getFieldErrors());
      finalException = e;
    } else {
      finalException = e;
      Logger.debug(e, "create JSON preview");
      UiThread.asyncExec(
          owner,
          () -> {
            if (!UiThread.isDisposed(owner.panel)) {
              owner.panel.setErrorMessage(finalException.getMessage());
            }
          });
    }

    UiThread.asyncExec(
        owner,
        () -> {
          if (!UiThread.isDisposed(owner.panel)) {
            owner.panel.setLoading(false);
          }
          owner.viewer.refresh();
        });
  }
}
