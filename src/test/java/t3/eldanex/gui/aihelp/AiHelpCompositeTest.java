package t3.eldanex.gui.aihelp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import t3.utils.ad.settings.AiSettings;

class AiHelpCompositeTest {

    @Test
    void disposedCompositeNoLongerListensToTheAiSettings() {
        Shell shell = new Shell(Display.getDefault());
        try {
            shell.setLayout(new GridLayout());
            int before = AiSettings.getInstance().getPropertyChangeSupport().getPropertyChangeListeners().length;
            AiHelpComposite composite = new AiHelpComposite(shell, text -> { }, () -> { }, null);

            composite.dispose();

            assertEquals(before, AiSettings.getInstance().getPropertyChangeSupport().getPropertyChangeListeners().length);
        } finally {
            shell.dispose();
        }
    }
}
