package t3.utils.typescript;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.graalvm.polyglot.Context;
import org.graalvm.polyglot.Engine;
import org.graalvm.polyglot.Source;
import org.graalvm.polyglot.Value;
import org.pmw.tinylog.Logger;

/**
 * Shared JavaScript engine (GraalJS through the polyglot API) that runs the code formatter script.
 * It starts and shuts down on its own thread; contexts can be created once it is ready.
 */
public final class TypeScriptEngine {

    private static final String SCRIPT = "formatter.js";
    /**
     * A sample query with line breaks and nested objects, which warmUp formats with the caret at
     * its end.
     */
    private static final String WARMUP_CODE = "db.getCollection(\"a\").find({a:1,\nb:{$gt:2}})\n.sort({a:-1})";

    private static final TypeScriptEngine INSTANCE = new TypeScriptEngine();

    private final CompletableFuture<Void> ready = new CompletableFuture<>();
    private volatile Engine engine;
    private volatile Source source;
    private volatile Throwable failureCause;
    private volatile boolean started;
    private volatile boolean warm;

    private TypeScriptEngine() {
    }

    public static TypeScriptEngine getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the engine on a new thread; the callback gets true when the formatter script loaded.
     * Later calls only report the outcome of the first start.
     */
    public synchronized void startAsync(Consumer<Boolean> callback) {
        // The synchronized flag keeps concurrent callers from starting a second thread; every
        // caller still gets its callback.
        if (!started) {
            started = true;
            Thread thread = new Thread(this::start, "TypeScriptEngineStartThread");
            // The thread is a daemon, so a slow script load cannot keep the JVM from exiting.
            thread.setDaemon(true);
            thread.start();
        }
        // If the start has already finished, the callback runs at once; otherwise it runs on the
        // start thread when the start ends.
        ready.handle((v, e) -> {
            callback.accept(e == null);
            return null;
        });
    }

    private void start() {
        try {
            String script;
            try (InputStream in = TypeScriptEngine.class.getResourceAsStream(SCRIPT)) {
                if (in == null) {
                    throw new IOException("Missing resource " + SCRIPT);
                }
                script = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Options set on this shared engine apply to every context built on it.
            engine = Engine.newBuilder("js").option("engine.WarnInterpreterOnly", "false").build();
            source = Source.newBuilder("js", script, SCRIPT).build();
            // One context proves the script evaluates before the engine is reported ready
            try (TypeScriptContext context = newContext()) {
                context.setCode("");
                context.format(0, 80);
            }
            ready.complete(null);
        } catch (Throwable e) {
            failureCause = e;
            ready.completeExceptionally(e);
        }
    }

    private TypeScriptContext newContext() {
        // Contexts share the engine, but each one evaluates the script on its own, so no context
        // sees another's state.
        Context context = Context.newBuilder("js").engine(engine).allowAllAccess(false).build();
        context.eval(source);
        // The script must define a global format function; without it the test format in start
        // fails and the engine is never ready.
        Value format = context.getBindings("js").getMember("format");
        return new TypeScriptContext(context, format);
    }

    public boolean isReady() {
        // This is false while the engine is starting and after a failed start.
        return ready.isDone() && !ready.isCompletedExceptionally();
    }

    /**
     * Runs the action once the engine is ready (at once when it already is); never when the start
     * failed.
     */
    public void whenReady(Runnable action) {
        // After a failed start the action is skipped silently; use startAsync or getFailureCause
        // to learn of the failure.
        ready.thenRun(action);
    }

    public Throwable getFailureCause() {
        return failureCause;
    }

    public TypeScriptContext createContext() throws TypeScriptException {
        // The engine is not ready before the start or after its failure; in the first case the
        // cause is null.
        if (!isReady()) {
            throw new TypeScriptException("TypeScript engine is not ready", failureCause);
        }
        try {
            return newContext();
        } catch (RuntimeException e) {
            throw new TypeScriptException("Could not create a TypeScript context", e);
        }
    }

    /**
     * Formats a sample so the engine has run the script's paths before the first real request.
     */
    public void warmUp() {
        // Failures are only logged at debug level, so callers never see them. This does not set
        // warm; completeWarmup does.
        try (TypeScriptContext context = createContext()) {
            context.setCode(WARMUP_CODE);
            context.format(WARMUP_CODE.length(), 80);
        } catch (TypeScriptException e) {
            Logger.debug(e, "Warm-up of the TypeScriptEngine failed");
        }
    }

    public void completeWarmup() {
        warm = true;
        Logger.debug("TypeScriptEngine warm-up completed");
    }

    public boolean isWarm() {
        return warm;
    }

    /**
     * Closes the engine on a new thread; the callback gets false when closing failed.
     */
    public void shutdownAsync(Consumer<Boolean> callback) {
        Thread thread = new Thread(() -> {
            boolean ok = true;
            try {
                // The field is read once into a local. It is null when the start never built an
                // engine, and then there is nothing to close.
                Engine current = engine;
                if (current != null) {
                    // Passing true cancels any script still running in contexts of this engine
                    // instead of waiting for it.
                    current.close(true);
                }
            } catch (RuntimeException e) {
                failureCause = e;
                ok = false;
            }
            // The callback runs on the shutdown thread, not on the caller's thread.
            callback.accept(ok);
        }, "TypeScriptEngineShutdownThread");
        thread.setDaemon(true);
        thread.start();
    }
}
