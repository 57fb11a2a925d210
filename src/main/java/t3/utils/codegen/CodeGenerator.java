package t3.utils.codegen;

import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.swt.widgets.Shell;

import app.utils.AppFeature;
import app.utils.AppInfo;
import app.utils.FormatMode;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.codec.write.value.ValueWriter;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.CollectionQuery;
import t3.utils.mongoquery.FindQuery;

/*************************************************************************************
 * This is the base class for generating code from queries
 */
public abstract class CodeGenerator {

    public abstract String getName();

    public abstract AppFeature getAppFeature();

    protected abstract ValueWriter createSerializer(IndentWriter writer);

    /**
     * A null query gives an empty string. An unsupported query type gives a message text instead
     * of an exception.
     */
    public final String generateQueryCode(final CollectionQuery query) {
        if(query == null) {
            return "";
        }
        if(query instanceof FindQuery) {
            return generateQueryCode((FindQuery) query);
        }
        if(query instanceof AggregateQuery) {
            return generateQueryCode((AggregateQuery) query);
        }
        return "Queries of type '" + query.getClass().getSimpleName() + "' are " +
                "not yet supported in Query Code, but will be introduced in an upcoming release.";
    }

    /** Same as {@link #generateQueryCode(CollectionQuery)}. */
    public final String generate(final CollectionQuery query) {
        return generateQueryCode(query);
    }

    protected abstract String generateQueryCode(final FindQuery query);
    protected abstract String generateQueryCode(final AggregateQuery query);

    public void register() {
        GeneratorRegistry.register(this);
    }

    private StringBuilder output = new StringBuilder();
    private CodeWriter writer = new CodeWriter();
    /**
     * Fields initialise in order, so writer exists before createSerializer runs. That call happens
     * during base construction, before subclass fields are set, so overrides must not rely on
     * them.
     */
    private ValueWriter serializer = createSerializer(writer);

    public boolean isFeatureAvailable() {
        return AppInfo.hasFeature(getAppFeature());
    }

    /** Same as {@link #isFeatureAvailable()}: the edition includes this language. */
    public boolean isSupported() {
        return isFeatureAvailable();
    }

    /** Same as {@link #isFeatureEnabled(Shell)}: the feature check, which may tell the user. */
    public boolean isReady(Shell shell) {
        return isFeatureEnabled(shell);
    }

    public boolean isFeatureEnabled(Shell shell) {
        return AppInfo.checkFeature(shell, getAppFeature());
    }

    protected void write(String code) {
        writer.write(output, code);
    }

    /**
     * The '\n' goes through CodeWriter.write, so deferred text and indentation are applied as with
     * endLine.
     */
    protected void writeLine(String code) {
        writer.write(output, code);
        writer.write(output, "\n");
    }

    /** Same as {@link #write}. */
    protected void appendText(String code) {
        write(code);
    }

    /** Same as {@link #writeLine}. */
    protected void appendLine(String code) {
        writeLine(code);
    }

    /** Same as {@link #endLine}. */
    protected void newLine() {
        endLine();
    }

    /** Writes a text as a string literal of the target language. */
    protected void appendQuoted(String text) {
        writeValue(text);
    }

    /** Same as {@link #writeHeader}: the "created with" comment line. */
    protected void appendSection(String comment) {
        writeHeader(comment);
    }

    /** Same as {@link #writeHeader}. */
    protected void writeComment(String comment) {
        writeHeader(comment);
    }

    /** Same as {@link #joinEach}: one line per recorded import. */
    protected String formatRequires(Function function) {
        return joinEach(function);
    }

    /** Same as {@link #joinEach}. */
    protected String joinMapped(Function function) {
        return joinEach(function);
    }

    /** The body written so far; same as {@link #drainOutput}. */
    protected String bodyLines() {
        return drainOutput();
    }

    /** Same as {@link #bodyLines}. */
    protected String buildBody() {
        return drainOutput();
    }

    /** Ends the script: finishes the last line, with any text deferred to its end. */
    protected String footerLines() {
        endLine();
        return drainOutput();
    }

    /** Same as {@link #footerLines}. */
    protected String buildFooter() {
        return footerLines();
    }

    /** Same as {@link #addImport}: PHP "use" and Ruby "require" lines. */
    protected void addRequire(String importName) {
        addImport(importName);
    }

    protected void addImport(String importName) {
        writer.addImport(importName);
    }

    protected void addInterface(String interfaceName) {
        writer.addInterface(interfaceName);
    }

    protected void indent() {
        writer.indent();
    }

    protected void outdent() {
        writer.outdent();
    }

    protected void endLine() {
        writer.newLine(output);
    }

    protected int getLineNumber() {
        return writer.getLineNumber();
    }

    protected String getLineSeparator() {
        return writer.getLineSeparator();
    }

    /**
     * Applies function to each sorted import, not to interfaces, and ends each result with the
     * line separator.
     */
    protected String joinEach(Function function) {
        return (String) writer.streamImports().reduce("", (result, item) -> result + (String) function.apply(item) + writer.getLineSeparator());
    }

    protected Stream streamInterfaces() {
        return writer.streamInterfaces();
    }

    /**
     * Only clears the buffer. Line number, indent stack, imports and interfaces stay as they are.
     */
    protected String drainOutput() {
        final String result = output.toString();
        output.setLength(0);
        return result;
    }

    protected void writeValue(final Object value) {
        serializer.write(value, output, FormatMode.NONE);
    }

    protected void writeValue(final Object value, final FormatMode mode) {
        serializer.write(value, output, mode);
    }

    /**
     * comment is the caller's comment prefix; the header ends with a new line.
     */
    protected void writeHeader(String comment) {
        write(comment + " Created with " + AppInfo.getAppName() + ", the IDE for MongoDB - https://ide.example/");
        endLine();
    }
}
