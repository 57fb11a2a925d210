/*
 * Binary change carrying key bytes, value bytes, payload bytes, the capture action and a
 * timestamp. It always reports itself as an Update. Its length is the payload's byte count, taken
 * once in the constructor. getData throws, so the payload is read through getPayload instead.
 */
package app.sync.model.mongo;

import java.time.LocalDateTime;

import app.capture.CaptureId;
import app.sync.model.ChangeType;
import app.sync.model.SyncChange;
import app.history.cursor.StoreException;

public class BinaryChange implements SyncChange {
    private final CaptureId action;
    private final byte[] keyData;
    private final byte[] valueData;
    private final LocalDateTime timestamp;
    private final long dataLength;
    private final byte[] data;

    public BinaryChange(byte[] keyData, byte[] valueData, CaptureId action, LocalDateTime timestamp, byte[] data){
        this.keyData = keyData;
        this.valueData = valueData;
        this.action = action;
        this.timestamp = timestamp;
        this.data = data;
        // Taken from data.length at construction, so data must not be null, and later writes into
        // the array do not change the stored length.
        this.dataLength = data.length;
    }

    public byte[] getPayload() {
        return data;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public byte[] getValueData() {
        return valueData;
    }

    public CaptureId getAction() {
        return action;
    }

    public LocalDateTime getTimestamp() {
        return timestamp;
    }

    @Override
    public long getDataLength() {
        return this.dataLength;
    }

    @Override
    public ChangeType getChangeType() {
        return ChangeType.Update;
    }

    @Override
    public byte[] getData() {
        // Every call throws StoreException; getPayload returns the same bytes that getDataLength
        // measures.
        throw new StoreException();
    }


}
