/*
 * Adapts two Consumers to Guava's FutureCallback: the future's result goes to the first, and the
 * failure's Throwable to the second.
 */
package app.utils;

import com.google.common.util.concurrent.FutureCallback;

import java.util.function.Consumer;

import javax.annotation.Nullable;

class ConsumerCallback implements FutureCallback {

    final Consumer successHandler;
    final Consumer failureHandler;

    ConsumerCallback(Consumer onSuccess, Consumer onFailure) {
        this.successHandler = onSuccess;
        this.failureHandler = onFailure;
    }

    @Override
    public void onSuccess(@Nullable Object result) {
        // The result may be null, so the success consumer must accept null.
        successHandler.accept(result);
    }

    @Override
    public void onFailure(Throwable t) {
        failureHandler.accept(t);
    }
}
