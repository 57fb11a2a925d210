/*
 * Reshapes inline preview rows before passing them on. Each row's _id holds the object the preview
 * emit stored. That object becomes the shown document after uuid is dropped, and after _id and
 * source_document are also dropped unless keepIds is set. Each document is then labelled and
 * forwarded as one list.
 */
package t3.utils.mapreduce;

import java.util.ArrayList;
import java.util.List;

import org.bson.Document;

import t3.utils.codec.DocumentConverter;
import app.utils.document.Document2;
import app.utils.document.ObjectField;

class PreviewCallback extends ResultCallback {

  final boolean keepIds;

  final MapReduceOperation operation;

  PreviewCallback(MapReduceOperation operation, ErrorCallback errorCallback, boolean keepIds) {
    super(errorCallback);
    this.operation = operation;
    this.keepIds = keepIds;
  }

  @Override
  public void processResults(List l) {
    List previews = new ArrayList<>();
    for (Object item : l) {
      Document2 d2 = (Document2) item;
      Document doc = DocumentConverter.toDocument((ObjectField) d2.getIdField());
      // uuid served only to keep emitted keys distinct, so it is never shown.
      doc.remove("uuid");
      if (!keepIds) {
        doc.remove("_id");
        doc.remove("source_document");
      }
      Document2 bson = DocumentConverter.toStrictObject(doc);
      bson.setLabel("preview " + doc.get("_id"));
      previews.add(bson);
    }
    getCallback().processResults(previews);
  }
}
