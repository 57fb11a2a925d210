/*
 * Runs on the SWT UI thread and shows the survey notification with a fresh random id each time. A
 * submitted score goes to handleScore, and closing the notification calls onSurveyClosed on the
 * manager that scheduled the task.
 */
package t3.utils.survey;

import java.util.UUID;

import t3.utils.gui.dialogs.notifications.Notification;
import t3.utils.gui.dialogs.notifications.NotificationCenter;
import t3.utils.gui.dialogs.notifications.NotificationType;

class SurveyDisplayTask implements Runnable {

    final SurveyShowTask task;

    SurveyDisplayTask(SurveyShowTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        NotificationCenter.INSTANCE.show(
            new Notification(
                    NotificationType.SURVEY,
                    "NPS Survey",
                    "On a scale from 0 to 10 - with 10 being the best score - how likely are you to recommend ExampleApp to a friend or colleague?",
                    "Send feedback",
                    null,
                    true,
                    score -> task.manager.handleScore(score)),
            UUID.randomUUID(),
            task.manager::onSurveyClosed);
    }

}
