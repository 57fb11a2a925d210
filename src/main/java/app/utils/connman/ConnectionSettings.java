/*
 * Holds a snapshot of authentication and display options copied from a Connection3. Callers read
 * it back through getters whose names follow the connection's accessors rather than the field
 * names.
 */
package app.utils.connman;

import java.util.function.Function;

public class ConnectionSettings
{
	private AuthMechanism	authType		= AuthMechanism.DEFAULT;
	private String 			domain;
	private String 			username;
	/**
	 * Starts as an empty array, so settings built with the no-argument constructor or from a null
	 * connection report an empty password, not null.
	 */
	private char[] 			password 		= new char[0];
	private String 			workgroup;
	private String 			keyId;
	private String 			realm;
	private boolean 		autoConnect;
	private String 			profileName;
	private String[] 		dnsServers;
	private boolean 		hidden;
	private boolean 		saved;
	
	public ConnectionSettings()
	{
    }
	
	public ConnectionSettings(final Connection3 wifi)
	{
		// A null connection leaves every field at its default: the DEFAULT mechanism, an empty
		// password, null strings and false flags.
		if(wifi == null)
		{
			return;
		}
		
		authType        = wifi.getAuthType();
		domain          = wifi.getAuthSource();
		// the placeholder user name is shown as an empty user name
		username        = wifi.getUsername().equals("<3t__user>") ? "" : wifi.getUsername();
		// The password is cloned, so clearing the connection's array afterwards does not wipe this
		// copy; a null value reaching the mapping becomes an empty array.
		password		= wifi.getPassword().map((Function<char[], char[]>) pwd -> pwd != null ? pwd.clone() : new char[0]);
		workgroup       = wifi.getKdc();
		keyId           = wifi.getGssapiServiceName();
		realm           = wifi.getRealm();
		autoConnect = wifi.getCanonicalizeHostName();
		profileName = wifi.getAwsSessionToken();
		dnsServers  = wifi.getVisibleDatabases();
		hidden 		= wifi.isShowAuthDatabase();
		saved = wifi.isShowAllDatabases();
	}

	public AuthMechanism getAuthMechanism()
	{
		return authType;
	}
	public String getAuthDatabase()
	{
		return domain;
	}
	public String getUserName()
	{
		return username;
	}
	public char[] getPasswordChars()
	{
		// Returns the stored array itself, so a caller that clears it also clears this object's
		// password.
		return password;
	}
	public String getKdc()
	{
		return workgroup;
	}
	public String getServiceName()
	{
		return keyId;
	}
	public String getRealm()
	{
		return realm;
	}
	public boolean isCanonicalizeHostname()
	{
		return autoConnect;
	}
	public String getSessionToken()
	{
		return profileName;
	}
	public String[] getVisibleDatabases()
	{
		// Returns the same array taken from the connection, which the constructor does not copy.
		return dnsServers;
	}
	public boolean isShowAllDatabases()
	{
		return saved;
	}
	public boolean isShowAuthDatabase()
	{
		return hidden;
	}
}
