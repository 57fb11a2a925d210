/*
 * One pending step of the converter's breadth-first walk: the node to attach under, the container
 * read or filled, and the key or list index.
 */
package t3.utils.codec;

import app.utils.document.DocumentField;
import app.utils.document.DocumentNode;

class FieldQueueEntry {

  DocumentNode parent = null;
  Object target = null;
  String key = null;
  /**
   * Null after the three-argument constructor; the converter then looks the field up by key.
   */
  DocumentField field = null;

  FieldQueueEntry(DocumentNode parent, Object target, String field, DocumentField converted) {
    this.parent = parent;
    this.target = target;
    this.key = field;
    this.field = converted;
  }

  FieldQueueEntry(DocumentNode parent, Object target, String field) {
    this.parent = parent;
    this.target = target;
    this.key = field;
  }
}
