/*
 * When run, hands the first element of the held ExplainPlan array and the error recorded by the
 * result handler to the consumer.
 */
package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.explain.ExplainPlan;
import t3.utils.mongo.tasks.ResultHandler;

class ArrayAcceptTask extends ResultHandler {
    final DocsViewControllerMongo    owner;
    final BiConsumer<ExplainPlan, Object>          consumer;
    final ExplainPlan          [] items;

    ArrayAcceptTask(DocsViewControllerMongo owner,  BiConsumer<ExplainPlan, Object> consumer, ExplainPlan[] items) {
        this.owner = owner;
        this.consumer = consumer;
        this.items = items;
    }

    @Override
    public void run() {
        // Only items[0] is passed on; an empty array makes this throw
        // ArrayIndexOutOfBoundsException.
        consumer.accept(items[0], this.getError());
    }
 }
