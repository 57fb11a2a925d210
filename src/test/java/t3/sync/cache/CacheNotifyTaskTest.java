package t3.sync.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CacheNotifyTaskTest {

    @Test
    void listenerAddedOnAnotherThreadDuringARunDoesNotAbortIt() throws Exception {
        CacheUpdateNotifier notifier = new CacheUpdateNotifier();
        List<String> seen = new ArrayList<>();
        notifier.addCacheUpdatedListener(changes -> {
            seen.add("first");
            Thread other = new Thread(() -> notifier.addCacheUpdatedListener(c -> seen.add("late")));
            other.start();
            try {
                other.join();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        notifier.addCacheUpdatedListener(changes -> seen.add("second"));
        notifier.queueUpdate("item", CacheChangeType.CHANGED);

        new CacheNotifyTask(notifier).run();

        assertEquals(List.of("first", "second"), seen);
        assertTrue(notifier.pendingUpdates.isEmpty());
    }
}
