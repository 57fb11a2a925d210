package t3.eldanex.gui.aggregation;

import java.util.Collections;
import java.util.List;

import org.apache.commons.math3.util.Pair;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContentAssistProcessor;
import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.jface.text.contentassist.IContextInformationValidator;

import app.utils.HelpEntry;
import t3.eldanex.mongodb.completion.AggregationCompletion;
import t3.eldanex.mongodb.shell.completion.CompletionContext;
import t3.eldanex.mongodb.shell.completion.ShellMetadata;
import t3.utils.mongo.context.api.CompletionSource;

/**
 * Content assist (Ctrl+Space) of a stage's body in the aggregation editor: the enabled stages
 * before it and the edited stage up to the caret make an aggregate script on the editor's
 * collection, which {@link AggregationCompletion} completes with the field names of the documents
 * that those stages put out, field references and operators.
 */
class StageCompletionProcessor implements IContentAssistProcessor {

    private final StageEditor editor;
    private final AggregationCompletion completion;

    StageCompletionProcessor(StageEditor editor) {
        this.editor = editor;
        AggregationEditorPanel panel = editor.editorPanel;
        CompletionSource source = new CompletionSource() {
            @Override
            public String getDatabaseName() {
                return panel.getDatabase();
            }

            @Override
            public List<HelpEntry> getEntries() {
                return Collections.emptyList();
            }
        };
        ShellMetadata metadata = new ShellMetadata(panel::getConnection);
        // Field names come from the pipeline's output up to the edited stage, not from the stored
        // documents. A null answer becomes an empty list.
        CompletionContext context = new CompletionContext(metadata, source) {
            // the fields of the documents that the enabled stages before the edited one put out
            @Override
            public List<String> getFieldNames(String database, String collection) {
                List<String> fields = metadata.listFields(database, collection,
                        panel.buildPipeline(stagesBefore().getFirst()));
                return fields != null ? fields : Collections.emptyList();
            }
        };
        this.completion = new AggregationCompletion(context, panel::getDatabase, panel::getCollection, this::stagesBefore);
    }

    /** The number of stages before the edited one, and the pipeline's stages. */
    private Pair<Integer, List<PipelineStage>> stagesBefore() {
        List<PipelineStage> stages = editor.editorPanel.getStages();
        // A stage that is not in the list, or no stage at all, counts as coming after every stage.
        // The completion then sees the whole pipeline.
        int index = editor.stage == null ? -1 : stages.indexOf(editor.stage);
        return new Pair<>(index < 0 ? stages.size() : index, stages);
    }

    @Override
    public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
        // The completion reads a stage document, so the body is prefixed with its operator. For
        // example, "$match" gives "{$match : ", 10 characters.
        String header = "{" + editor.getOperator() + " : ";
        // Only the text up to the caret goes to the completion; anything after the caret is
        // ignored.
        String before = viewer.getDocument().get().substring(0, offset);
        // the proposals' offsets count from the header's start: the body starts after it
        return completion.computeCompletionProposals(header + before, -header.length(), 0);
    }

    @Override
    public IContextInformation[] computeContextInformation(ITextViewer viewer, int offset) {
        return null;
    }

    @Override
    public char[] getCompletionProposalAutoActivationCharacters() {
        return null;
    }

    @Override
    public char[] getContextInformationAutoActivationCharacters() {
        return null;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    @Override
    public IContextInformationValidator getContextInformationValidator() {
        return null;
    }
}
