package t3.common.license.verification;

/**
 * What a link in the verification dialog does with the clicked link's text.
 */
@FunctionalInterface
interface LinkAction {

    /**
     * Called with the clicked link's text when the user follows a link.
     */
    void invoke(String linkText);
}
