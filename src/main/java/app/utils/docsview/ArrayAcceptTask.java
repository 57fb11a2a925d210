package app.utils.docsview;

import java.util.function.BiConsumer;

import t3.utils.explain.RenderContext;
import t3.utils.mongo.tasks.ResultHandler;

class ArrayAcceptTask extends ResultHandler {
    final DocsViewControllerMongo    owner;
    final BiConsumer<RenderContext, Object>          consumer;
    final RenderContext          [] items;

    ArrayAcceptTask(DocsViewControllerMongo owner,  BiConsumer<RenderContext, Object> consumer, RenderContext[] items) {
        this.owner = owner;
        this.consumer = consumer;
        this.items = items;
    }

    @Override
    public void run() {
        // Only the first item is passed on, together with any task error, which may be null.
        consumer.accept(items[0], this.getError());
    }
 }
