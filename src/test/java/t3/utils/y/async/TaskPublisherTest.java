package t3.utils.y.async;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Flow;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.mongodb.client.result.UpdateResult;

class TaskPublisherTest {

    @Test
    void subscriberGetsASubscriptionAndOnlyTheItemsItRequests() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        List<AbstractTask> tasks = List.of(new Step(seen, "a"), new Step(seen, "b"));
        Flow.Subscription[] subscription = new Flow.Subscription[1];

        new TaskPublisher(tasks).subscribe(new Flow.Subscriber<UpdateResult>() {
            public void onSubscribe(Flow.Subscription s) {
                subscription[0] = s;
                s.request(1);
            }
            public void onNext(UpdateResult item) {
                seen.add("next");
            }
            public void onError(Throwable error) {
                seen.add("error " + error);
            }
            public void onComplete() {
                seen.add("complete");
            }
        });
        TimeUnit.MILLISECONDS.sleep(500);
        assertEquals(List.of("run a", "next"), seen);

        subscription[0].request(1);
        long end = System.currentTimeMillis() + 5000;
        while (!seen.contains("complete") && System.currentTimeMillis() < end) {
            TimeUnit.MILLISECONDS.sleep(20);
        }
        assertEquals(List.of("run a", "next", "run b", "next", "complete"), seen);
    }

    private static class Step extends AbstractTask {
        private final List<String> seen;
        private final String name;

        Step(List<String> seen, String name) {
            this.seen = seen;
            this.name = name;
        }

        @Override
        public void execute() {
            seen.add("run " + name);
        }
    }
}
