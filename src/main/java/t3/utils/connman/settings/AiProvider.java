/*
 * Fixed list of AI providers, each pairing a model string with a provider name that callers read
 * through the two getters; the constants carry no other state.
 */
package t3.utils.connman.settings;

public enum AiProvider {
    OPENAI("gpt-4o", "OpenAI"),
    AZUREAI("Azure AI", "AzureAI");

    private final String model;
    private final String providerName;

    AiProvider(String model, String providerName) {
        this.model = model;
        this.providerName = providerName;
    }

    public String getModel() {
        return this.model;
    }

    public String getProviderName() {
        return this.providerName;
    }
}
