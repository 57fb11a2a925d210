package t3.utils.ai;

/**
 * Input of an encryption: the plain bytes with the key and initialisation vector to use.
 */
public class EncryptRequest {

    /**
     * Kept as given, not copied, so later changes by the caller show through.
     */
    private byte[] data;
    private byte[] iv;
    private byte[] key;

    /**
     * Each with-method returns this so the request can be built in one chain.
     */
    public EncryptRequest withData(byte[] data) {
        this.data = data;
        return this;
    }

    public EncryptRequest withIv(byte[] iv) {
        this.iv = iv;
        return this;
    }

    public EncryptRequest withKey(byte[] key) {
        this.key = key;
        return this;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getIv() {
        return iv;
    }

    public byte[] getKey() {
        return key;
    }
}
