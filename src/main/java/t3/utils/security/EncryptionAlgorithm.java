package t3.utils.security;

/**
 * The cipher that protects stored secrets: AES in CBC mode (older settings) or in GCM mode.
 */
public enum EncryptionAlgorithm {
    /**
     * Kept so that settings written with CBC can still be read.
     */
    AES_CBC,
    AES_GCM
}
