/*
 * Adapts a NamedBytes buffer to ByteStorage, so a PropertyStore can load from and save to memory
 * instead of a file; reads and writes pass straight through.
 */
package t3.utils.store;

import java.io.IOException;

import t3.data.bytes.NamedBytes;

public class BufferedByteStorage implements ByteStorage {

    private final NamedBytes bytes;

    public BufferedByteStorage(String name) {
        this.bytes = new NamedBytes(name);
    }

    @Override
    public void write(byte[] bytes) throws IOException {
        this.bytes.write(bytes);
    }

    @Override
    public byte[] read() throws IOException {
        return this.bytes.read();
    }

}
