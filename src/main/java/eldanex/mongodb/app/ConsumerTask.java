/*
 * Completion callback that passes the task's recorded error to the supplied consumer, which
 * decides what to do with it.
 */
package eldanex.mongodb.app;

import java.util.function.Consumer;

import t3.utils.y.async.BaseTask;

class ConsumerTask extends BaseTask {
    final Consumer consumer;
    final AppController owner;

    ConsumerTask(AppController owner, Consumer consumer) {
        this.owner = owner;
        this.consumer = consumer;
    }

    @Override
    public void run() {
        consumer.accept(getError());
    }
}
