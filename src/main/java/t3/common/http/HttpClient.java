package t3.common.http;

import com.google.api.client.http.HttpRequestFactory;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import t3.common.http.impl.DefaultHttpClient;
import t3.common.http.auth.UnsupportedHttpClient;
import t3.common.proxy.ClientSettings;
import t3.utils.policy.PolicySettings;
import t3.utils.store.AppSettings;

/**
 * Entry point for outgoing HTTP; callers get ApiRequest builders and run them with execute().
 */
public interface HttpClient
{
	static HttpClient createDefault()
	{
		return HttpClient.create(ClientSettings.from(AppSettings.getInstance()));
	}


	/**
	 * @param settings http proxy settings for such client
	 * @return created client with http proxy settings
	 */
	static HttpClient create(ClientSettings settings)
	{
		// When policy disables external requests, an UnsupportedHttpClient is returned instead of
		// a working one.
		if (PolicySettings.isExternalRequestsDisabled())
			return new UnsupportedHttpClient();

		return DefaultHttpClient.fromClientSettings(settings);
	}


	/**
	 * @param factory factory that will be used for further creation of http requests
	 * @return client with passed factory
	 */
	static HttpClient createFromFactory(HttpRequestFactory factory)
	{
		// The factory is used as is; proxy settings from AppSettings only feed the authenticator
		// check, not the connection.
		return DefaultHttpClient.fromFactory(factory);
	}


	ApiRequest get(URI url) throws IOException;


	ApiRequest post(URI url) throws IOException;


	ApiRequest postForm(URI url, Map parameters) throws IOException;


	/**
	 * Serializes with toString(), so the body is compact JSON.
	 */
	default ApiRequest postJson(URI url, JsonElement body) throws IOException
	{
		return postJson(url, body.toString());
	}


	ApiRequest postJson(URI url, String body) throws IOException;


	ApiRequest delete(URI url) throws IOException;


	default ApiRequest putJson(URI url, JsonElement body) throws IOException
	{
		return putJson(url, body.toString());
	}


	ApiRequest putJson(URI url, String body) throws IOException;


	/**
	 * Serializes the body and passes it to patchJson(URI, String)
	 */
	default ApiRequest patchJson(URI url, JsonElement body) throws IOException
	{
		return patchJson(url, body.toString());
	}


	/**
	 * This method will use "X-HTTP-Method-Override" header to override POST action by google-http-client
	 */
	ApiRequest patchJson(URI url, String body) throws IOException;
}
