package t3.utils.connman.settings;

/**
 * The AI provider (Azure OpenAI) settings panel: its links open the Azure pages, and its secret
 * fields are masked with {@link #echoChar} until shown.
 */
class AiSettingsPanel {
    char echoChar = '\u2022';
}
