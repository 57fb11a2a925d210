/*
 * Fires on the show timer's thread and hands display of the survey to the SWT UI thread through
 * asyncExec.
 */
package t3.utils.survey;

import java.util.TimerTask;

import org.eclipse.swt.widgets.Display;

class SurveyShowTask extends TimerTask {

    final NpsSurveyManager manager;

    SurveyShowTask(NpsSurveyManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        Display.getDefault().asyncExec(new SurveyDisplayTask(this));
    }

}
