package app.utils.docsview;

import com.google.common.base.Preconditions;

import app.utils.document.DocumentField;
import t3.utils.store.AppSettings;

/**
 * Handles paged display of documents.<p>
 *
 * The page size grows incrementally until the whole document is shown.<p>
 *
 * Use {@link #getRemaining()} to check how much data is currently not displayed.
 *
 */
public class DocumentPager {

    private int pageSize;
    private final DocumentField document;
    private DocumentField nextDocument;

    public DocumentPager(DocumentField document) {
        Preconditions.checkNotNull(document);
        this.document = document;
        // A setting of -1 means show every field at once; any resulting size of zero or less falls
        // back to 100.
        if (AppSettings.getInstance().getDocumentPageSize() == -1) {
            pageSize = document.getFieldCount();
        } else {
            pageSize = AppSettings.getInstance().getDocumentPageSize();
        }
        if (pageSize <= 0) {
            pageSize = 100;
        }
    }

    /**
     * Grows by the configured step, but by at least one, so a -1 or 0 setting still makes
     * progress.
     */
    public void growPageSize() {
        pageSize = Math.max(pageSize + 1, pageSize	+ AppSettings.getInstance().getDocumentPageSize());
    }

 	public int getRemaining() {
 		return Math.max(0, document.getFieldCount() - getEffectivePageSize());
 	}

 	public DocumentField getDocument() {
 		return document;
 	}

 	public int getEffectivePageSize() {
 		// If less than 30% of a page would remain beyond the page,
 		// we stretch the current page to the whole document
 		if ((pageSize * 1.3) > document.getFieldCount()) {
 			return document.getFieldCount();
 		} else {
 			return pageSize;
 		}
 	}

    public DocumentField getNextDocument() {
        return nextDocument;
    }

    public void setNextDocument(DocumentField nextDocument) {
        this.nextDocument = nextDocument;
    }

}
