/*
 * Pairs a key byte array with a value byte array; the constructor and getters pass the same array
 * references, so a change to either array is seen through both.
 */
package app.sync.model;

public class BytePair {

    private final byte[] keyBytes;
    private final byte[] valueBytes;

    public BytePair(byte[] keyBytes, byte[] valueBytes) {
        this.keyBytes = keyBytes;
        this.valueBytes = valueBytes;
    }

    public byte[] getKeyBytes() {
        return keyBytes;
    }

    public byte[] getValueBytes() {
        return valueBytes;
    }


}
