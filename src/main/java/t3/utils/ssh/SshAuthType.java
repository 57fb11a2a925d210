package t3.utils.ssh;

/**
 * How an SSH login proves itself: with a password or a private key file.
 */
public enum SshAuthType {
    PASSWORD,
    PRIVATE_KEY
}
