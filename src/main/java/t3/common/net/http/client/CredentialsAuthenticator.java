package t3.common.net.http.client;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.util.function.Function;

import t3.utils.ai.secret.EncryptedSecret;

/**
 * This authenticator implements access to proxy server which is able to be authenticated by username/password
 */
public class CredentialsAuthenticator extends Authenticator
{
	private final String username;
	private final EncryptedSecret credentials;


	/**
	 * Create new instance of credentials authenticator
	 * @param username proxy user
	 * @param credentials password of proxy user
	 */
	public CredentialsAuthenticator(String username, EncryptedSecret credentials)
	{
		this.username       = username;
		this.credentials    = credentials;
	}


	/**
	 * The secret is handled only inside withSecret's callback, so the plain password is not stored
	 * in this object.
	 */
	@Override
	protected PasswordAuthentication getPasswordAuthentication()
	{
		return (PasswordAuthentication) credentials.withChars(
			(Function<char[], PasswordAuthentication>)pass ->
			{
				// A null password defers to the base Authenticator, which supplies no credentials
				// by default.
				if (pass == null)
					// No password available, fall back to the default behaviour
					return super.getPasswordAuthentication();

				return new PasswordAuthentication(this.username, pass);
			}
		);
	}
}
