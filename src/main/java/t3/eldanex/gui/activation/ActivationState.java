/*
 * Snapshots, once at construction, whether the EULA step can be skipped and whether any license is
 * installed, and the wizard picks its pages from these two flags.
 */
package t3.eldanex.gui.activation;

import app.utils.AppInfo;
import app.utils.FeatureFlags;
import t3.utils.gui.eula.EulaHash;
import t3.utils.gui.eula.EulaManager;
import t3.utils.store.AppSettings;

class ActivationState
{
    public final boolean automated = shouldSkipEula();
    public final boolean licensed = !AppInfo.getLicense().isNone();

    public ActivationState()
    {
    }

    private static boolean shouldSkipEula()
    {
        // The automation flag wins outright; otherwise the current EULA must be known and already
        // accepted.
        if(FeatureFlags.AUTOMATION_ACCESSIBILITY.isEnabled())
            return true;

        EulaHash eulaHash = EulaManager.getInstance().getEulaHash();
        return eulaHash.isPresent() &&
               AppSettings.getInstance().isEulaAccepted(eulaHash);
    }
}
