package t3.utils.proxy;

/**
 * The protocol of a proxy set by hand; NONE when no protocol is chosen.
 */
public enum ProxyType {
    NONE(""),
    HTTP("HTTP"),
    SOCKS("SOCKS");

    private final String text;

    ProxyType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * The type shown as the text; NONE for any other text.
     */
    public static ProxyType fromText(String text) {
        for (ProxyType type : values()) {
            // NONE is only the fallback; a null text matches nothing and gives NONE.
            if (type != NONE && type.text.equalsIgnoreCase(text)) {
                return type;
            }
        }
        return NONE;
    }
}
