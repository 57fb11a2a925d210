/*
 * Lists SSLContext protocol names, each paired with a text description, and finds a constant by
 * its exact protocol name.
 */
package t3.utils.connman.net;

/**
 * SSLContext protocol names with their descriptions.
 */
public enum TlsProtocol
{
    SSL("SSL", "Supports some version of SSL; may support other versions."),
    SSLv3("SSLv3", "Supports SSL version 3."),
    TLS("TLS", "Default version. Supports some versions of TLS."),
    TLSv1("TLSv1", "Supports RFC 2246: TLS version 1.0."),
    TLSv1_1("TLSv1.1", "Supports RFC 4346: TLS version 1.1."),
    TLSv1_2("TLSv1.2", "Supports RFC 5246: TLS version 1.2."),
    TLSv1_3("TLSv1.3", "Supports RFC 8446: TLS version 1.3.");

    private final String protocol;
    private final String description;

    TlsProtocol(String protocol, String description)
    {
        this.protocol = protocol;
        this.description = description;
    }

    /**
     * Linear, case-sensitive match on the protocol string, not on the constant name: 'TLSv1.2'
     * returns TLSv1_2, while 'TLSv1_2', 'tlsv1.2' or null each return null.
     */
    public static TlsProtocol fromProtocol(String protocol)
    {
        for (TlsProtocol p : TlsProtocol.values())
        {
            if (p.getProtocol().equals(protocol))
            {
                return p;
            }
        }

        return null;
    }

    public String getProtocol()
    {
        return protocol;
    }

    public String getDescription()
    {
        return description;
    }
}
