package t3.eldanex.gui.aihelp;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.widgets.Composite;

import t3.utils.ad.settings.AiSettings;
import t3.utils.policy.PolicySettings;

/**
 * The question area of an {@link AiHelpComposite}: Ask and Configure are enabled while the
 * helper can be used and has a source collection; otherwise a warning says why not.
 */
class AiHelpQuestionPanel extends QuestionPanel {

    private final AiHelpComposite owner;

    AiHelpQuestionPanel(AiHelpComposite owner, Composite parent, Runnable onAsk, Runnable onChanged, Runnable onConfigure) {
        super(parent, onAsk, onChanged, onConfigure);
        this.owner = owner;
        updateControls();
    }

    @Override
    void updateControls() {
        if (isDisposed()) {
            return;
        }
        String warning = null;
        if (PolicySettings.isAiHelperDisabled()) {
            warning = "AI Helper has been disabled in your organization.";
        } else if (!AiSettings.getInstance().isAiHelperEnabled()) {
            warning = "AI Helper is disabled; enable it in the AI Helper settings.";
        } else if (!PromptUtil.hasApiKey()) {
            warning = "Add your " + AiSettings.getInstance().getAiHelperModel().getProviderName()
                    + " API key in the AI Helper settings.";
        } else if (owner == null || StringUtils.isEmpty(owner.getSourceName())) {
            warning = "Connect to a database to ask about its collections.";
        }
        setAskEnabled(warning == null && questionText.isEnabled());
        setConfigureEnabled(warning == null);
        showWarning(warning);
    }
}
