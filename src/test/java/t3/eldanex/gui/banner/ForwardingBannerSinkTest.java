package t3.eldanex.gui.banner;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

/**
 * The forwarding sink hands link listeners to the sink it wraps.
 */
class ForwardingBannerSinkTest {

    @Test
    void linkListenerReachesTheWrappedSink() {
        List<Consumer> listeners = new ArrayList<>();
        BannerSink target = new BannerSink() {
            @Override
            public void clearGroup(BannerType group) {
            }

            @Override
            public boolean hasGroup(BannerType group) {
                return false;
            }

            @Override
            public void show(Banner banner) {
            }

            @Override
            public void addListener(Consumer listener) {
                listeners.add(listener);
            }
        };
        Consumer<String> listener = action -> { };
        new ForwardingBannerSink(target).addTextListener(listener);
        assertEquals(List.of(listener), listeners);
    }
}
