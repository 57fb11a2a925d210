/*
 * Formats generated code as text: callers pass a StringBuilder to write and newLine, while this
 * writer tracks indentation, column, line count, deferred end-of-line text and the imports and
 * interfaces the code needs. Indentation is a stack of absolute widths, so each indent or
 * alignToColumn must be matched by one outdent. Imports and interfaces are deduplicated and
 * streamed in sorted order.
 */
package t3.utils.codegen;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

import t3.utils.codec.write.format.IndentWriter;
import t3.utils.store.AppSettings;

public class CodeWriter extends IndentWriter {
    @Override public String getLineSeparator() {
        return System.lineSeparator();
    }

    @Override public String indentString() {
        return StringUtils.repeat(" ", currentIndent());
    }

    private Stack indentStack = new Stack();

    @Override public void indent() {
        // Pushes an absolute width: with an indent size of 4, two calls give 8 spaces after each
        // line break.
        indentStack.push(currentIndent() + AppSettings.getInstance().getIndentSize());
    }

    @Override public void outdent() {
        indentStack.pop();
    }

    @Override public void alignToColumn() {
        // Lines after the next break start at the current column, so continuation lines align
        // under it.
        indentStack.push(column);
    }

    private int currentIndent() {
        return indentStack.empty() ? 0 : (Integer) indentStack.peek();
    }

    private int lineNumber = 1;
    private int column = 0;

    /**
     * Each '\n' becomes newLine, giving the platform separator, deferred text and indentation; for
     * "a\nb" it appends "a", breaks, then "b" and adds 1 to column.
     */
    @Override public void write(StringBuilder sb, String text) {
        int i;
        int start = 0;
        for (i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') {
                sb.append(text.substring(start, i));
                newLine(sb);
                start = i + 1;
            }
        }
        if (start < text.length()) {
            sb.append(text.substring(start));
            column += text.length() - start;
        }
    }

    public int getLineNumber() {
        return lineNumber;
    }

    private Queue pending = new LinkedList();

    public void appendDeferred(final String line) {
        pending.add(line);
    }

    public void newLine(final StringBuilder sb) {
        while (!pending.isEmpty()) {
            sb.append(pending.poll());
        }
        sb.append(getLineSeparator());
        sb.append(indentString());
        column = currentIndent();
        lineNumber++;
    }

    private Set imports = new HashSet();
    public void addImport(String importString) {
        imports.add(importString);
    }
    public Stream streamImports() {
        return imports.stream().sorted();
    }

    private Set interfaces = new HashSet();
    public void addInterface(String name) {
        interfaces.add(name);
    }
    public Stream streamInterfaces() {
        return interfaces.stream().sorted();
    }
}
