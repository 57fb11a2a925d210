/*
 * Holds two documents. The constructor's left argument comes back from getFirst and its right from
 * getSecond, and there are no setters.
 */
package t3.eldanex.gui.schema;

import app.utils.document.Document2;

 public class DocumentPair {
	 private Document2 first;
	 private Document2 second;
	 
	 public DocumentPair(Document2 left, Document2 right) {
		 this.first = left;
		 this.second = right;
	 }
	 
	 public Document2 getFirst() {
		 return first;
	 }

	 public Document2 getSecond() {
		 return second;
	 }
}
