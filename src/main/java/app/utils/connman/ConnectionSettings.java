package app.utils.connman;

import java.util.function.Function;

/**
 * Snapshot of a connection's settings; the no-argument and null constructors leave the defaults,
 * an empty password and null strings.
 */
public class ConnectionSettings
{
	private AuthMechanism	authType		= AuthMechanism.DEFAULT;
	private String 			domain;
	private String 			username;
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
	
	/**
	 * A null connection gives the same defaults as the no-argument constructor.
	 */
	public ConnectionSettings(final Connection3 wifi)
	{
		if(wifi == null)
		{
			return;
		}
		
		authType        = wifi.getAuthType();
		domain          = wifi.getDomain();
		// the placeholder user name is shown as an empty user name
		username        = wifi.getUsername().equals("<3t__user>") ? "" : wifi.getUsername();
		// The password is cloned, so clearing this copy leaves the connection's array untouched; a
		// null value becomes an empty array.
		password		= wifi.getPassword().map((Function<char[], char[]>) pwd -> pwd != null ? pwd.clone() : new char[0]);
		workgroup       = wifi.getWorkgroup();
		keyId           = wifi.getKeyId();
		realm           = wifi.getRealm();
		autoConnect = wifi.isAutoConnect();
		profileName = wifi.getProfileName();
		dnsServers  = wifi.getDnsServers();
		hidden 		= wifi.isHidden();
		saved = wifi.isSaved();
	}

	public AuthMechanism getAuthType()
	{
		return authType;
	}
	public String getDomain()
	{
		return domain;
	}
	public String getUsername()
	{
		return username;
	}
	/**
	 * Returns the internal array itself, so a caller that clears it clears this object's password.
	 */
	public char[] getPassword()
	{
		return password;
	}
	public String getWorkgroup()
	{
		return workgroup;
	}
	public String getKeyId()
	{
		return keyId;
	}
	public String getRealm()
	{
		return realm;
	}
	public boolean isAutoConnect()
	{
		return autoConnect;
	}
	public String getProfileName()
	{
		return profileName;
	}
	/**
	 * May be null, for instance when built without a connection.
	 */
	public String[] getDnsServers()
	{
		return dnsServers;
	}
	public boolean isSaved()
	{
		return saved;
	}
	public boolean isHidden()
	{
		return hidden;
	}
}
