package t3.eldanex.gui.activation2;

/**
 * The steps of product activation; pages of one step share the step's page name.
 */
public enum PageId {
    Eula("eula"),
    ProductActivation("productActivation"),
    /**
     * Its text is "login"; ImportLicensePage reports this id too.
     */
    LoginPage("login"),
    Finish("finish");

    private final String text;

    PageId(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
