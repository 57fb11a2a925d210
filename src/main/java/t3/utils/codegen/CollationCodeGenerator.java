package t3.utils.codegen;

import com.mongodb.client.model.Collation;

import java.util.function.Function;
import java.util.stream.Collectors;

/*************************************************************************************
 * Base class for generators that write blocks, imports, interface lists and
 * collation builders of the driver API.
 */
public abstract class CollationCodeGenerator extends CodeGenerator {
    public static final String PROGRAM_NAME = "Program";

    /*********************************************************
     * Writes a code block start including the opening brace
     * and starts a new line.
     *
     * @param statement the block statement
     */
    protected void writeBlockStart(final String statement) {
        write(statement);
        write(" {");
        // Indent comes before endLine, so the new line already has the deeper indentation.
        indent();
        endLine();
    }

    /*********************************************************
     * Writes out whitespace and a closing brace to terminate
     * a code block.
     */
    protected void writeBlockEnd() {
        // Outdent comes first, so the closing brace lands at the outer level; no newline follows
        // the brace.
        outdent();
        endLine();
        write("}");
    }

    /*********************************************************
     * Generates the import sections for the language
     *
     * @return the import code
     */
    protected String generateImports() {
        // Returns one "import x;" line per sorted import, each ending with the line separator, or
        // "" when there are none.
        return joinEach((Function<String, String>) i -> String.format("import %s;", i));
    }

    /*********************************************************
     * Generates the interface list for the PROGRAM_NAME class
     *
     * @return the sorted interface names, separated by commas
     */
    protected String interfaceList() {
        return (String) streamInterfaces().collect(Collectors.joining(", "));
    }

    /**
     * Chains a builder call only for options that are set; a locale "en" alone gives
     * Collation.builder(), .locale("en") and .build(); on separate lines. Each enum option also
     * adds its own import.
     */
    protected boolean writeCollation(Collation collation) {
        boolean hasCollation = false;
        int currentLineNumber = getLineNumber();

        // This import is added even when no option is set.
        addImport("com.mongodb.client.model.Collation");
        write("Collation collation = Collation.builder()");
        indent();

        if (collation.getLocale() != null) {
            endLine();
            write(String.format(".locale(\"%s\")", collation.getLocale()));
        }
        if (collation.getStrength() != null) {
            addImport("com.mongodb.client.model.CollationStrength");
            endLine();
            write(String.format(".collationStrength(CollationStrength.%s)", collation.getStrength().name()));
        }
        if (collation.getCaseLevel() != null) {
            endLine();
            write(String.format(".caseLevel(%b)", collation.getCaseLevel()));
        }
        if (collation.getCaseFirst() != null) {
            addImport("com.mongodb.client.model.CollationCaseFirst");
            endLine();
            write(String.format(".collationCaseFirst(CollationCaseFirst.%s)", collation.getCaseFirst().name()));
        }
        if (collation.getNumericOrdering() != null) {
            endLine();
            write(String.format(".numericOrdering(%b)", collation.getNumericOrdering()));
        }
        if (collation.getAlternate() != null) {
            addImport("com.mongodb.client.model.CollationAlternate");
            endLine();
            write(String.format(".collationAlternate(CollationAlternate.%s)", collation.getAlternate().name()));
        }
        if (collation.getMaxVariable() != null) {
            addImport("com.mongodb.client.model.CollationMaxVariable");
            endLine();
            write(String.format(".collationMaxVariable(CollationMaxVariable.%s)", collation.getMaxVariable().name()));
        }
        if (collation.getBackwards() != null) {
            endLine();
            write(String.format(".backwards(%b)", collation.getBackwards()));
        }
        if (collation.getNormalization() != null) {
            endLine();
            write(String.format(".normalization(%b)", collation.getNormalization()));
        }
        endLine();
        // The '\n' here goes through newLine while the deeper indent is still active; the outdent
        // takes effect only from the next endLine.
        write(".build();\n");
        outdent();
        if (getLineNumber() > currentLineNumber) {
            endLine();
            hasCollation = true;
        }
        return hasCollation;
    }

}
