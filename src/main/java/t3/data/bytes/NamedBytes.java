package t3.data.bytes;

import java.io.IOException;

/**
 * A named in-memory byte buffer: a write replaces the bytes, a read returns a copy of them (none
 * before the first write).
 */
public class NamedBytes {

    private final String name;
    private byte[] bytes = new byte[0];

    public NamedBytes(String name) {
        this.name = name;
    }

    public synchronized void write(byte[] bytes) throws IOException {
        // Cloned, so changing the caller's array afterwards leaves the stored bytes as written.
        this.bytes = bytes.clone();
    }

    public synchronized byte[] read() throws IOException {
        // Returns a new copy on each call.
        return bytes.clone();
    }

    @Override
    public String toString() {
        return name;
    }
}
