/*
 * Timer task that resubmits one survey score through the manager; a further failure may schedule
 * another such task.
 */
package t3.utils.survey;

import java.util.TimerTask;

class NpsSubmitRetryTask extends TimerTask {

    final int score;
    final NpsSurveyManager manager;

    NpsSubmitRetryTask(NpsSurveyManager manager, int score) {
        this.manager = manager;
        this.score = score;
    }

    @Override
    public void run() {
        manager.submitScore(score);
    }

}
