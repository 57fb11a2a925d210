package t3.schema.report;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Base of the Word XML templates of a schema report: the template's XML source with
 * {{{NAME}}} placeholders, and the values set for them (keyed by the lower-case name).
 */
abstract class WordTemplate {
    private final TemplateType type;
    private final String source;
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{\\{\\{([A-Z_]+)\\}\\}\\}");
    private final Map<String, String> values = new HashMap<>();

    protected WordTemplate(TemplateType type, String source) {
        this.type = type;
        this.source = source;
    }

    /** Sets the value spliced in for the placeholder of the key (e.g. "text" for {{{TEXT}}}). */
    protected void putValue(String key, String value) {
        values.put(key, value);
    }

    protected String getValue(String key, String defaultValue) {
        return values.getOrDefault(key, defaultValue);
    }

    /** Text made safe for a Word XML text run. */
    protected String escapeText(String text) {
        return StringEscapeUtils.escapeXml10(text == null ? "" : text);
    }

    /** A relationship id made safe for an XML attribute. */
    protected String escapeId(String id) {
        return StringEscapeUtils.escapeXml10(id == null ? "" : id);
    }

    /**
     * The escaped text with each {{{VALUE}}} in it replaced by the value template's text; without
     * a value template the text is only escaped.
     */
    protected String applyTemplate(String text, ValueTemplate template) {
        String escaped = escapeText(text);
        return template == null ? escaped : escaped.replace("{{{VALUE}}}", template.getText());
    }

    protected TemplateType getType() {
        return type;
    }

    protected String getSource() {
        return source;
    }

    /** The template's XML with each {{{NAME}}} placeholder replaced by its value ("" when unset). */
    public String toXml() {
        StringBuffer result = new StringBuffer();
        Matcher matcher = PLACEHOLDER.matcher(source);
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(
                    values.getOrDefault(matcher.group(1).toLowerCase(), "")));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** Forgets every value set so far. */
    protected WordTemplate reset() {
        values.clear();
        return this;
    }
}
