package app.utils;

/**
 * The compliance mode the application runs in; a strict mode keeps users from managing their own
 * keys and certificate files.
 */
public enum ComplianceMode {
    /**
     * Each constant fixes its permission when it is declared, so a new mode has to choose one.
     */
    STANDARD(true),
    STRICT(false);

    private final boolean keyManagementAllowed;

    ComplianceMode(boolean keyManagementAllowed) {
        this.keyManagementAllowed = keyManagementAllowed;
    }

    /** Whether users may use their own keys and certificate files. */
    public boolean isKeyManagementAllowed() {
        return keyManagementAllowed;
    }
}
