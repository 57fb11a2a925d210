package t3.eldanex.gui.aihelp.service;

import com.azure.ai.openai.OpenAIClient;
import com.azure.ai.openai.OpenAIClientBuilder;
import com.azure.ai.openai.models.ChatCompletions;
import com.azure.ai.openai.models.ChatCompletionsOptions;
import com.azure.core.http.HttpHeaderName;
import com.azure.core.http.HttpHeaders;
import com.azure.core.http.ProxyOptions;
import com.azure.core.http.policy.AddHeadersPolicy;
import com.azure.core.util.HttpClientOptions;

import java.net.InetSocketAddress;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.pmw.tinylog.Logger;

import t3.utils.ad.settings.AiSettings;
import t3.utils.connman.settings.AiProvider;
import t3.utils.connman.settings.AzureSettings;
import t3.utils.proxy.ProxyConfiguration;
import t3.utils.store.AppSettings;

/**
 * Sends the AI helper's chat messages to the configured AI service. Azure AI is reached at the
 * endpoint and deployment of the Azure settings; the OpenAI choice is reached at the endpoint that
 * the {@value #ENDPOINT_PROPERTY} system property names, with the model of the choice and the
 * stored OpenAI key.
 */
public class AiService {

    /**
     * The system property naming the OpenAI-compatible endpoint the OpenAI choice is sent to.
     */
    public static final String ENDPOINT_PROPERTY = "ai.endpoint";

    private final AppSettings settings;
    private OpenAIClient client;
    private String model;
    private String problem;

    public AiService(AppSettings settings) {
        this.settings = settings;
    }

    /**
     * Builds the client from the current AI settings; without an endpoint the service stays
     * unconfigured and each request says so.
     */
    public void init() {
        client = null;
        AiSettings aiSettings = AiSettings.getInstance();
        AiProvider provider = aiSettings.getAiHelperModel();
        String endpoint;
        String key;
        if (provider == AiProvider.AZUREAI) {
            AzureSettings azure = aiSettings.getAzureAiSettings();
            endpoint = azure == null ? null : azure.getEndpoint();
            key = azure == null || azure.getSecret() == null ? "" : azure.getSecret().getString();
            model = azure == null ? null : azure.getDeployment();
        } else {
            endpoint = System.getProperty(ENDPOINT_PROPERTY);
            key = aiSettings.getOpenAiSettings() == null || aiSettings.getOpenAiSettings().getSecret() == null
                    ? "" : aiSettings.getOpenAiSettings().getSecret().getString();
            model = provider == null ? AiProvider.OPENAI.getModel() : provider.getModel();
        }
        if (StringUtils.isBlank(endpoint)) {
            problem = provider == AiProvider.AZUREAI ? "Set the Azure AI endpoint in the AI helper settings."
                    : "No AI service endpoint is set (system property " + ENDPOINT_PROPERTY + ").";
            return;
        }
        try {
            // The key goes in the api-key header that Azure AI reads; unlike a key credential this
            // also works with an endpoint reached over plain http.
            OpenAIClientBuilder builder = new OpenAIClientBuilder().endpoint(endpoint).addPolicy(new AddHeadersPolicy(
                    new HttpHeaders().set(HttpHeaderName.fromString("api-key"), StringUtils.defaultIfEmpty(key, "none"))));
            ProxyConfiguration proxy = settings.isProxyEnabled() ? settings.getProxy() : null;
            if (proxy != null && StringUtils.isNotBlank(proxy.getHost())) {
                ProxyOptions.Type type = String.valueOf(proxy.getType()).toUpperCase().contains("SOCKS")
                        ? ProxyOptions.Type.SOCKS5 : ProxyOptions.Type.HTTP;
                builder.clientOptions(new HttpClientOptions().setProxyOptions(
                        new ProxyOptions(type, new InetSocketAddress(proxy.getHost(), proxy.getPort()))));
            }
            client = builder.buildClient();
            problem = null;
        } catch (RuntimeException e) {
            Logger.error(e, "Cannot set up the AI service client");
            problem = e.getMessage();
        }
    }

    /**
     * @param messages the chat request messages, system prompt first
     */
    public ChatCompletions getChatCompletions(List messages) {
        if (client == null) {
            throw new IllegalStateException(problem == null ? "The AI service is not set up." : problem);
        }
        return client.getChatCompletions(model, new ChatCompletionsOptions(messages));
    }
}
