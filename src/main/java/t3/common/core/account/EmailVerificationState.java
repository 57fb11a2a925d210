package t3.common.core.account;

/**
 * Where the account's e-mail address stands in verification, as the licence portal names it.
 */
public enum EmailVerificationState {
    /**
     * Constant names must match the portal's ST values exactly, because Account uses valueOf.
     */
    NOT_VERIFIED,
    VERIFIED,
    NEEDS_REVERIFICATION
}
