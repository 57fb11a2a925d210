package t3.utils.content;

import java.util.List;

import app.utils.document.Document2;

/**
 * Gives the documents that a view holds, for those that read them out of it.
 */
public interface ContentProvider {

    /** The documents held, in the order shown. */
    List<Document2> getDocuments();
}
