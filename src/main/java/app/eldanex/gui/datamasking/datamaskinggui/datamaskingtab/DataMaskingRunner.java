package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.File;
import java.util.List;

import t3.utils.docexport.collection.ExportQueryResult;

/**
 * Puts data masking in front of an export's writer: the documents written to the runner's sink
 * are masked with the rules and then passed on to the writer.
 */
public class DataMaskingRunner {

    private final MaskingSink sink;

    private DataMaskingRunner(MaskingSink sink) {
        this.sink = sink;
    }

    /**
     * @param rules    the {@link MaskingRule}s; empty passes documents through unchanged
     * @param response not used; callers pass null
     */
    public static DataMaskingRunner create(ExportQueryResult target, List rules, Object response) {
        // The response argument is dropped, and the sink always gets null in its place.
        return new DataMaskingRunner(new MaskingSink(target, rules, null));
    }

    /**
     * Same as create, under another name.
     */
    public static DataMaskingRunner createRunner(ExportQueryResult target, List rules, Object response) {
        return create(target, rules, response);
    }

    /**
     * Same as create; the instance method run() below does not run anything either.
     */
    public static DataMaskingRunner run(ExportQueryResult target, List rules, Object response) {
        return create(target, rules, response);
    }

    public static Builder builder(ExportQueryResult target, List rules, Object options) {
        return new Builder(target, rules, options);
    }

    /**
     * Returns this runner unchanged, because creation already put the sink in front of the writer.
     */
    public DataMaskingRunner run() {
        return this;
    }

    public DataMaskingRunner getOutput() {
        return this;
    }

    public DataMaskingRunner getPipeline() {
        return this;
    }

    /**
     * getSink, getResult and getQueryResult all return the same sink.
     */
    public MaskingSink getSink() {
        return sink;
    }

    public MaskingSink getResult() {
        return sink;
    }

    public MaskingSink getQueryResult() {
        return sink;
    }

    /**
     * Makes the masking writer of a job's unit, with its log file.
     */
    public static class Builder {

        private final ExportQueryResult target;
        private final List rules;
        private final Object options;
        private File logFile;

        Builder(ExportQueryResult target, List rules, Object options) {
            this.target = target;
            this.rules = rules;
            this.options = options;
        }

        public Builder logFile(File logFile) {
            this.logFile = logFile;
            return this;
        }

        public MaskingSettings build() {
            // If logFile was never called, the settings get a null log file.
            return new MaskingSettings(target, rules, options, logFile);
        }
    }
}
