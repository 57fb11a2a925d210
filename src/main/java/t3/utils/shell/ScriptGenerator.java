package t3.utils.shell;

import app.utils.FormatMode;
import t3.utils.codec.text.output.IndentingWriter;
import t3.utils.codec.write.format.IndentWriter;
import t3.utils.codec.write.value.ValueWriter;
import t3.utils.codegen.CodeGenerator;
import t3.utils.json.bson.WriterRegistry;
import t3.utils.mongoquery.AggregateQuery;
import t3.utils.mongoquery.FindQuery;

/**
 * A code generator that writes a script through its own {@link IndentingWriter}: subclasses write
 * lines, values and indents, and hand back {@link #getResult()}.
 */
public abstract class ScriptGenerator extends CodeGenerator {

    // No initializers: these are first set while the base class is constructed (createSerializer).
    private IndentingWriter scriptWriter;
    private WriterRegistry valueWriter;
    private StringBuilder script;

    /** The writers for values, indenting through the given script writer. */
    protected abstract WriterRegistry createSerializer(IndentingWriter writer);

    protected abstract String generate(FindQuery query);

    protected abstract String generate(AggregateQuery query);

    /** Values go through this generator's own script writer, not the base one. */
    @Override
    protected final ValueWriter createSerializer(IndentWriter writer) {
        return serializer();
    }

    @Override
    protected final String generateQueryCode(FindQuery query) {
        return generate(query);
    }

    @Override
    protected final String generateQueryCode(AggregateQuery query) {
        return generate(query);
    }

    private IndentingWriter writer() {
        if (scriptWriter == null) {
            scriptWriter = new IndentingWriter();
        }
        return scriptWriter;
    }

    private WriterRegistry serializer() {
        if (valueWriter == null) {
            valueWriter = createSerializer(writer());
        }
        return valueWriter;
    }

    private StringBuilder script() {
        if (script == null) {
            script = new StringBuilder();
        }
        return script;
    }

    @Override
    protected void write(String code) {
        writer().append(script(), code);
    }

    @Override
    protected void writeLine(String code) {
        write(code);
        breakLine();
    }

    /** Starts a new line at the current indent. */
    protected void breakLine() {
        writer().newLine(script());
    }

    @Override
    protected void indent() {
        writer().indent();
    }

    @Override
    protected void outdent() {
        writer().outdent();
    }

    @Override
    protected void writeValue(Object value) {
        serializer().write(value, script(), FormatMode.NONE);
    }

    @Override
    protected void writeValue(Object value, FormatMode mode) {
        serializer().write(value, script(), mode);
    }

    /** The script written so far; the output and indents start afresh for the next one. */
    protected String getResult() {
        String result = script().toString();
        script().setLength(0);
        writer().resetIndent();
        return result;
    }
}
