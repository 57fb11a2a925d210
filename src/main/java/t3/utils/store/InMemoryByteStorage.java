package t3.utils.store;

/**
 * Keeps the bytes in memory only; reading before any write gives no bytes.
 */
public class InMemoryByteStorage implements ByteStorage {

    private byte[] bytes = new byte[0];

    @Override
    public synchronized void write(byte[] bytes) {
        // Copying on write and on read keeps callers from changing the kept bytes.
        this.bytes = bytes.clone();
    }

    @Override
    public synchronized byte[] read() {
        return bytes.clone();
    }
}
