/*
 * Change keyed by a document name string instead of id bytes, holding the capture action, a
 * timestamp and data bytes. getChangeType returns Delete, the same as DeleteChange.
 * getDataAsString decodes the data as UTF-8 via SyncChange.fromBytes.
 */
package app.sync.model.sql;

import java.time.LocalDateTime;

import app.capture.CaptureId;
import app.sync.model.ChangeType;
import app.sync.model.SyncChange;

public class NamedChange implements SyncChange {
    private final String documentName;
    private final CaptureId action;
    private final LocalDateTime timestamp;
    private final byte[] data;
    private final long dataLength;

    public NamedChange(CaptureId action, String documentName, LocalDateTime timestamp, byte[] data){
        this.documentName = documentName;
        this.action = action;
        this.timestamp = timestamp;
        this.data = data;
        // Taken once from data.length, so data must not be null.
        this.dataLength = data.length;
    }

    public String getDocumentName(){
        return this.documentName;
    }
    public LocalDateTime getTimestamp() {
        return timestamp;
    }
    public CaptureId getAction() {
        return action;
    }

    @Override
    public ChangeType getChangeType() {
        return ChangeType.Delete;
    }

    @Override
    public long getDataLength() {
        return this.dataLength;
    }

    /**
     * A new string is decoded on each call; bytes that are not valid UTF-8 come out as replacement
     * characters rather than an error.
     */
    public String getDataAsString(){
        return SyncChange.fromBytes(this.data);
    }

    @Override
    public byte[] getData() {
        return data;
    }
}
