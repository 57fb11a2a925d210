package t3.schema.report;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The style context of a Word report document: the run template of each inline style (read from
 * report-templates.properties), which its text builders use.
 */
public class TemplateContext {

    /** The run template of each inline style. */
    final Map<TemplateType, InlineRunTemplate> templates = new EnumMap<>(TemplateType.class);

    /** Loads the run templates. */
    public TemplateContext() {
        Properties source = new Properties();
        try (InputStream in = TemplateContext.class.getResourceAsStream("report-templates.properties")) {
            source.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        source.forEach((key, xml) -> {
            TemplateType type = TemplateType.parse(key.toString());
            templates.put(type, new InlineRunTemplate(type, xml.toString()));
        });
    }

    /**
     * Starts a text section in the styles of this context.
     *
     * @return A new builder.
     */
    public TextBuilder createTextBuilder() {
        return new InlineRunBuilder(this, new ArrayList<>());
    }

    /**
     * The Word runs of a text section built by {@link #createTextBuilder()}.
     *
     * @param content The built section.
     * @return The XML of its runs, in order; none for other content.
     */
    public static List<String> runsOf(ReportContent content) {
        return content instanceof ListContent ? ((ListContent) content).values : Collections.emptyList();
    }
}
