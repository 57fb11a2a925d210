package t3.utils.connman.jaas;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * JAAS configuration that returns the same single Krb5LoginModule entry for every name.
 */
public class KerberosLoginConfiguration extends Configuration {

    Map<String, String> options = new HashMap<>();

    private AppConfigurationEntry entry;
    public KerberosLoginConfiguration() {
        // We leverage the Ticket Cache and the principal name in the cache for the current user
        // useTicketCache = true
        // doNotPrompt = false
        // This leads to a password callback handler which should be set pro-grammatically.
        options.put("useTicketCache", "true");
        // Prompting stays enabled so the login module can ask KerberosCallbackHandler for a
        // password.
        options.put("doNotPrompt", "false");
        entry =
            new AppConfigurationEntry(
                "com.sun.security.auth.module.Krb5LoginModule",
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                options);
    }

    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        // The name argument is ignored; every application name gets this entry.
        AppConfigurationEntry [] entryArray = new AppConfigurationEntry[1];
        entryArray[0] = entry;
        return entryArray;
    }
}
