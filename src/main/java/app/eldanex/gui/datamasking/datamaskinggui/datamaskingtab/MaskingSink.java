package app.eldanex.gui.datamasking.datamaskinggui.datamaskingtab;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.pmw.tinylog.Logger;

import app.task.DataMaskingUtils;
import app.utils.document.Document2;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogExporter;
import t3.eldanex.gui.datamasking.datamaskinggui.datamaskingtab.log.LogSession;
import t3.utils.codec.docexport.DocumentExportException;
import t3.utils.docexport.collection.ExportQueryResult;
import t3.utils.docexport.collection.WriteCounter;

/**
 * Masks each document with the masking rules and hands it on to the target writer. A restricted
 * licence lets only {@link DataMaskingUtils#serverVersionLimit} masked documents through; the rest
 * are counted as skipped. With a log file, the run is logged to a {@link LogSession} that is
 * written to the file when the sink is closed.
 */
public class MaskingSink implements ExportQueryResult {

    private final ExportQueryResult target;
    private final List<MaskingRule> rules = new ArrayList<>();
    private final File logFile;
    private final Random random = new Random();
    private final LogSession log = new LogSession();
    private long maskedCount;
    private long skippedCount;
    /** The character hidden characters are written as. */
    protected String maskChar = SubstitutionType.MASK_CHAR;
    /** The format masked values are written in. */
    protected MaskFormat format = MaskFormat.SAME_TYPE;

    public MaskingSink(ExportQueryResult target, List rules, File logFile) {
        this.target = target;
        if (rules != null) {
            for (Object rule : rules) {
                if (rule instanceof MaskingRule) {
                    this.rules.add((MaskingRule) rule);
                }
            }
        }
        this.logFile = logFile;
    }

    public ExportQueryResult getTarget() {
        return target;
    }

    public List<MaskingRule> getRules() {
        return rules;
    }

    public long getMaskedCount() {
        return maskedCount;
    }

    @Override
    public void open() {
        log.infoText(rules.size() + " masking rule(s)");
        for (MaskingRule rule : rules) {
            log.log(LogMessage.of(rule.getType() == null ? "not masked" : rule.getType().getDescription(),
                    rule.getFieldPath()));
        }
        target.open();
    }

    @Override
    public void write(Document2 document, WriteCounter progress) {
        if (!rules.isEmpty() && DataMaskingUtils.isVersionLimited() && maskedCount >= DataMaskingUtils.serverVersionLimit) {
            if (skippedCount++ == 0) {
                log.warningText("The licence limit of " + DataMaskingUtils.serverVersionLimit
                        + " masked documents is reached; further documents are skipped");
            }
            if (progress != null) {
                progress.addSkipped(1);
            }
            return;
        }
        MaskingRule.applyAll(rules, document, random, maskChar, format);
        maskedCount++;
        target.write(document, progress);
    }

    @Override
    public void flush(WriteCounter progress) throws DocumentExportException {
        target.flush(progress);
    }

    @Override
    public void close() {
        try {
            target.close();
        } finally {
            log.infoText(maskedCount + " document(s) masked" + (skippedCount > 0 ? ", " + skippedCount + " skipped" : ""));
            if (logFile != null) {
                try (BufferedWriter writer = Files.newBufferedWriter(logFile.toPath(), StandardCharsets.UTF_8)) {
                    LogExporter.export(log, writer, false);
                } catch (IOException e) {
                    Logger.error(e, "Cannot write the masking log {}", logFile);
                }
            }
        }
    }
}
