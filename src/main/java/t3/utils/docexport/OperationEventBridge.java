/*
 * Turns parsed tool-output callbacks into calls on a MongoImportOperation and its loggers.
 * Per-collection events go to the child logger keyed "db.collection" through forChild, which logs
 * and skips when no child matches. Global messages and errors go to the parent, and each completed
 * collection adds one finished step.
 */
package t3.utils.docexport;

import java.util.function.Consumer;

import org.apache.commons.lang3.StringUtils;

import t3.tool.ToolOutputHandler;
import app.utils.TextUtils;
import app.utils.docsview.LogLevel;
import app.utils.docsview.OperationLogger;

class OperationEventBridge implements ToolOutputHandler {

    final MongoImportOperation owner;

    OperationEventBridge(MongoImportOperation owner) {

        this.owner = owner;
    }

    @Override
    public void onCollectionMessage(String dbName, String collName, String s, LogLevel level) {

        owner.forChild(AbstractProcessOperation.joinNamespace(dbName, collName), (Consumer<OperationLogger>) op -> {

            op.logWith(s, level);
        });
    }

    @Override
    public void onGlobalMessage(String s, LogLevel level) {
        owner.parentOperation.logWith(s, level);
    }

    @Override
    public void onProgress(String dbName, String collName, long progress, long total) {

        // With showProgress the child gets a progress update; otherwise it only gets a quiet
        // "Imported N" line with N formatted.
        if (owner.showProgress) {

            owner.forChild(AbstractProcessOperation.joinNamespace(dbName, collName),
                    (Consumer<OperationLogger>) op -> {
                        op.updateProgress(progress, total);
                    });
        } else {

            owner.forChild(AbstractProcessOperation.joinNamespace(dbName, collName), (Consumer<OperationLogger>) op -> {
                op.logQuiet("Imported " + TextUtils.formatNumber(Long.valueOf(progress)));
            });

        }
    }

    @Override
    public void onError(String s) {

        owner.reportError("Error", s);
    }

    @Override
    public void onCollectionCompleted(String dbName, String collection, String text, String imported,
            String failed) {

        // Blank counts read as zero; non-numeric text makes parseLong throw NumberFormatException.
        var ni = Long.parseLong(StringUtils.isBlank(imported) ? "0" : imported);
        var nf = Long.parseLong(StringUtils.isBlank(failed) ? "0" : failed);

        var imported$ = String.format("%,d", ni);
        var failed$ = String.format("%,d", nf);

        // Swaps the raw numbers in the tool's text for grouped ones, e.g. 1234 becomes "1,234" in
        // an English locale; replace changes every occurrence of those digits.
        var lit = text.replace(String.valueOf(ni), imported$);
        var ltf = lit.replace(String.valueOf(nf), failed$);

        owner.completedSteps.incrementAndGet();

        owner.forChild(AbstractProcessOperation.joinNamespace(dbName, collection), (Consumer<OperationLogger>) op -> {

            op.logWith(ltf, LogLevel.NORMAL);
            op.flush();

            op.setExitCode(owner.getProcess().getExitCode());
        });
    }

    @Override
    public void onMessage(String s, LogLevel level) {
        owner.reportMessage(s, level);
    }
}
