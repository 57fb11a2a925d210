package t3.eldanex.gui.intellishell;

import java.util.function.Supplier;

import t3.eldanex.mongodb.shell.completion.CompletionContext;
import t3.eldanex.mongodb.shell.completion.CompletionProcessor;

/**
 * IntelliShell completion processor whose auto activation is disabled while a query is
 * running or the editor is not editable.
 */
@SuppressWarnings("MissingOverride")
class EditableCompletionProcessor extends CompletionProcessor {

  final AbstractIntelliShellPanel owner;

  /**
   * Constructor.
   *
   * @param owner Owner editor panel.
   * @param settings Configuration.
   * @param hasLeadingDollar Flag passed to the base processor.
   * @param supportedLanguages Supplier passed to the base processor.
   */
  EditableCompletionProcessor(AbstractIntelliShellPanel owner,
                              CompletionContext settings,
                              boolean hasLeadingDollar,
                              Supplier supportedLanguages) {
    super(settings, hasLeadingDollar, supportedLanguages);
    this.owner = owner;
  }

  @Override
  public char[] getCompletionProposalAutoActivationCharacters() {
    // An empty array turns off auto activation while a query is running or the editor is
    // read-only; manual activation is not touched here.
    if (owner.getController().isQueryRunning() || !(owner.editor.getViewer().isEditable())) {
      return new char[0];
    }

    return super.getCompletionProposalAutoActivationCharacters();
  }

  @Override
  public char[] getContextInformationAutoActivationCharacters() {
    // Same rule for context information popups.
    if (owner.getController().isQueryRunning() || !(owner.editor.getViewer().isEditable())) {
      return new char[0];
    }

    return super.getContextInformationAutoActivationCharacters();
  }

}
