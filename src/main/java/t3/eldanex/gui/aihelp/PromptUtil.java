package t3.eldanex.gui.aihelp;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;

import t3.eldanex.gui.ai.helper.AiHelpOrigin;
import t3.eldanex.gui.aggregation.AggregationEditorPanel;
import t3.eldanex.gui.aihelp.model.FieldKey;
import t3.eldanex.gui.aihelp.model.FieldTypeInfo;
import t3.eldanex.gui.aihelp.model.PromptField;
import t3.eldanex.gui.intellishell.IntelliShellTab;
import t3.eldanex.gui.schema.ExportFilterSettings;
import t3.utils.ad.settings.AiSettings;
import t3.utils.ai.MasterKeyStore;
import t3.utils.ai.secret.PasswordTransformer;
import t3.utils.ar.tabs.TabContent;
import t3.utils.connman.settings.AiProvider;
import t3.utils.connman.settings.AzureSettings;
import t3.utils.connman.settings.EncryptedPassword;
import t3.utils.export.node.CollectionSource;
import t3.utils.policy.PolicySettings;
import t3.utils.store.PropertyStore;

/**
 * Helpers of the AI helper: the texts that depend on the view it serves (window title, prompt
 * header, telemetry origin), the shaping of answers, the state of the AI settings, and the size
 * and place of its detached window; the re-encryption of the AI keys when the key store changes.
 */
public final class PromptUtil {

    private static final String TITLE = "AI Helper";
    private static final String WIDTH_KEY = "width";
    private static final String HEIGHT_KEY = "height";
    /** A fenced code block of a Markdown answer: ```lang ... ``` */
    private static final Pattern CODE_FENCE = Pattern.compile("```[\\w-]*\\s*\\n?(.*?)```", Pattern.DOTALL);
    private static final Pattern JS_IDENTIFIER = Pattern.compile("[A-Za-z_$][\\w$]*");

    private PromptUtil() {
    }

    /**
     * @return The detached window's title, naming the view the helper serves
     */
    static String getWindowTitle(Object caller) {
        if (caller instanceof TabContent && !((TabContent) caller).isDisposed()) {
            String title = ((TabContent) caller).getTitle();
            if (StringUtils.isNotBlank(title)) {
                return TITLE + " - " + title;
            }
        }
        return TITLE;
    }

    /**
     * The telemetry name of the view the helper serves.
     */
    static String getOriginName(Object caller) {
        return originOf(caller).toString();
    }

    private static AiHelpOrigin originOf(Object caller) {
        if (caller instanceof AggregationEditorPanel) {
            return AiHelpOrigin.AGGREGATION;
        }
        if (caller instanceof IntelliShellTab) {
            return AiHelpOrigin.INTELLISHELL;
        }
        return AiHelpOrigin.QUERY;
    }

    /**
     * The instructions sent before the description of the data: what kind of code the view takes
     * and that the answer is the code alone.
     */
    static String getSystemPromptHeader(Object caller) {
        String task;
        switch (originOf(caller)) {
            case AGGREGATION:
                task = "Write a MongoDB aggregation pipeline for the user's request, as a JSON array of stages "
                        + "in MongoDB shell syntax.";
                break;
            case INTELLISHELL:
                task = "Write a MongoDB shell (mongosh) script for the user's request. Address collections with "
                        + "db.getSiblingDB(\"database\").getCollection(\"collection\").";
                break;
            default:
                task = "Write a MongoDB query for the user's request, as a filter document in MongoDB shell syntax.";
                break;
        }
        return "You are an assistant that writes MongoDB code. " + task
                + " Reply with the code only, without explanations and without Markdown. "
                + "Use only the collections and fields described below.\n\n";
    }

    /**
     * How collections are scanned for the fields that the prompt describes.
     */
    static ExportFilterSettings getFilterSettings() {
        return new ExportFilterSettings();
    }

    /**
     * After a rescan, keeps the user's choice: a field stays selected only if it was selected
     * before.
     */
    static void mergeSelectedFields(PromptField field, List<FieldTypeInfo> previouslySelected) {
        for (FieldTypeInfo info : field.getAvailableFields()) {
            info.setSelected(previouslySelected.stream().anyMatch(p -> Objects.equals(p.getName(), info.getName())));
        }
    }

    /**
     * True when the scanned fields under the key belong to the source collection.
     */
    static boolean matchesSource(FieldKey key, CollectionSource source) {
        return source.matches(key.getConnectionId(), key.getDatabase(), key.getCollection());
    }

    /**
     * Shapes an answer for the editor: the code of a Markdown answer is taken from its code
     * blocks, and a collection whose name is no script identifier is addressed with
     * db.getCollection("name").
     */
    static String formatAnswer(String answer, List<CollectionSource> collections, String sourceName, Object caller) {
        if (answer == null) {
            return "";
        }
        String text = answer;
        Matcher fence = CODE_FENCE.matcher(text);
        StringBuilder code = new StringBuilder();
        while (fence.find()) {
            code.append(code.length() > 0 ? "\n" : "").append(fence.group(1).trim());
        }
        if (code.length() > 0) {
            text = code.toString();
        }
        if (collections != null && originOf(caller) != AiHelpOrigin.AGGREGATION) {
            for (CollectionSource source : collections) {
                String name = source.getCollection();
                if (name != null && !JS_IDENTIFIER.matcher(name).matches()) {
                    text = text.replace("db." + name + ".", "db.getCollection(\"" + name + "\").");
                }
            }
        }
        return text.trim();
    }

    /**
     * True when the helper can be used: it is enabled, not disabled by policy, and the chosen
     * provider has its key.
     */
    static boolean isHelperOpen() {
        return AiSettings.getInstance().isAiHelperEnabled() && !PolicySettings.isAiHelperDisabled() && hasApiKey();
    }

    /**
     * True when the chosen provider's API key is set (for Azure AI, its endpoint too).
     */
    static boolean hasApiKey() {
        AiSettings settings = AiSettings.getInstance();
        if (settings.getAiHelperModel() == AiProvider.AZUREAI) {
            AzureSettings azure = settings.getAzureAiSettings();
            return azure != null && StringUtils.isNotBlank(azure.getEndpoint()) && azure.getSecret() != null
                    && azure.getSecret().hasValue();
        }
        EncryptedPassword openAi = settings.getOpenAiSettings();
        return openAi != null && openAi.getSecret() != null && openAi.getSecret().hasValue();
    }

    /**
     * Re-encrypts the stored AI keys (OpenAI, Azure AI) from the current key store's key to the
     * target's, as the other stored passwords are when the key store changes.
     */
    public static void convertPasswords(MasterKeyStore current, MasterKeyStore target) {
        AiSettings settings = AiSettings.getInstance();
        EncryptedPassword openAi = settings.getOpenAiSettings();
        if (openAi != null && openAi.getSecret() != null) {
            openAi.setSecret(PasswordTransformer.convert(openAi.getSecret(), current, target));
            settings.setOpenAiSettings(openAi);
        }
        AzureSettings azure = settings.getAzureAiSettings();
        if (azure != null && azure.getSecret() != null) {
            azure.setSecret(PasswordTransformer.convert(azure.getSecret(), current, target));
            settings.setAzureAiSettings(azure);
        }
    }

    /**
     * @return The saved width and height of the detached window, or the defaults
     */
    static int[] getWindowSize(PropertyStore store, int defaultWidth, int defaultHeight) {
        return new int[] {store.getInt(WIDTH_KEY, defaultWidth), store.getInt(HEIGHT_KEY, defaultHeight)};
    }

    /**
     * Keeps the detached window's size for the next time it opens.
     */
    static void saveWindowSize(PropertyStore store, Point size) {
        store.putInt(WIDTH_KEY, size.x);
        store.putInt(HEIGHT_KEY, size.y);
        store.save();
    }

    /**
     * @return The client area of the monitor that holds the point, or of the primary monitor
     */
    static Rectangle getMonitorBounds(Display display, Point point) {
        for (Monitor monitor : display.getMonitors()) {
            if (monitor.getBounds().contains(point)) {
                return monitor.getClientArea();
            }
        }
        return display.getPrimaryMonitor().getClientArea();
    }
}
