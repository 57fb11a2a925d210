/*
 * Deleted document held as its id bytes and data bytes, with the capture action and a timestamp.
 * It always reports itself as a Delete and, unlike BinaryChange, returns its data from getData.
 * Its length is the data's byte count, fixed in the constructor.
 */
package app.sync.model.sql;

import java.time.LocalDateTime;

import app.capture.CaptureId;
import app.sync.model.ChangeType;
import app.sync.model.SyncChange;

public class DeleteChange implements SyncChange {
    private final byte[] documentId;
    private final CaptureId action;
    private final LocalDateTime timestamp;
    private final byte[] data;
    private final long dataLength;

    public DeleteChange(CaptureId action, byte[] documentId, LocalDateTime timestamp, byte[] data) {
        this.documentId = documentId;
        this.action = action;
        this.timestamp = timestamp;
        this.data = data;
        // data must not be null; later writes into the array do not change the stored length.
        this.dataLength = data.length;
    }

    public byte[] getDocumentId() {
        return documentId;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    public CaptureId getAction() {
        return action;
    }

    @Override
    public long getDataLength() {
        return this.dataLength;
    }

    @Override
    public byte[] getData() {
        return data;
    }

    @Override
    public ChangeType getChangeType() {
        return ChangeType.Delete;
    }


}
