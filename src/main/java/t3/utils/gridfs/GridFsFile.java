/*
 * Wraps a GridFS driver file record for display, copying its id, name, length and upload date and
 * converting its metadata into a document. When the metadata cannot be converted, the file is
 * still built but is flagged with an error and a message. The view then shows that message instead
 * of the metadata through the raw-value accessors.
 */
package t3.utils.gridfs;

import com.google.common.base.Strings;
import com.mongodb.client.gridfs.model.GridFSFile;

import java.util.Date;

import t3.utils.codec.DocumentConverter;
import app.utils.document.Document2;

public class GridFsFile {

    private Object id;
    private String name;
    private long length;
    private Date uploadDate;
    private Document2 metadata;
    /**
     * Set only when metadata conversion fails; isRaw and hasError both report it.
     */
    private boolean hasError = false;
    private String errorMessage = "";

    /**
     * Private, so instances come only from fromGridFsFile.
     */
    private GridFsFile(Object id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Any exception from the metadata conversion is caught rather than thrown, so one bad record
     * does not stop a listing. In that case metadata stays null and the exception message is kept.
     */
    public static GridFsFile fromGridFsFile(GridFSFile gridFsFile) {
        GridFsFile file = new GridFsFile(gridFsFile.getId(), gridFsFile.getFilename());
        file.setLength(gridFsFile.getLength());
        file.setUploadDate(gridFsFile.getUploadDate());
        try {
            file.setMetadata(DocumentConverter.toStrictObject(gridFsFile.getMetadata()));
        } catch (Exception e) {
            file.setError(true);
            file.setErrorMessage("Invalid meta data value/type: " + e.getMessage());
        }
        return file;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public Date getUploadDate() {
        return uploadDate;
    }

    private void setUploadDate(Date uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getName() {
        // A null filename is reported as an empty string, so callers such as FilePage.removeByName
        // can call equals without a null check.
        return Strings.nullToEmpty(this.name);
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getId() {
        return id;
    }

    public Document2 getMetadata() {
        return metadata;
    }

    public void setMetadata(Document2 metadata) {
        this.metadata = metadata;
    }

    public boolean hasError() {
        return hasError;
    }

    public void setError(boolean hasError) {
        this.hasError = hasError;
    }

    private void setErrorMessage(String tmpErrorMessage) {
        this.errorMessage = tmpErrorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * True when the metadata could not be read; the metadata cell then shows the reason as plain
     * text instead of a document.
     */
    public boolean isRaw() {
        return hasError;
    }

    /**
     * Returns the same text as getErrorMessage; only meaningful when isRaw is true.
     */
    public String getRawValue() {
        return errorMessage;
    }

    /** The metadata shown as a document, or null when the file has none. */
    public Document2 getDocumentValue() {
        return metadata;
    }
}
