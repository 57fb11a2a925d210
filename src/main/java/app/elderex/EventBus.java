package app.elderex;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import t3.common.account.AccountManager;
import t3.sync.elderex.PurgeNotification;
import t3.sync.elderex.ResyncNotification;

/**
 * Client of the sharing service's notification stream (server-sent events, one JSON notification
 * per "data:" line, at the notification URL of {@link EldeRexEndpoints}). Each notification is
 * turned into its typed kind and handed to every registered {@link NotificationVisitor}. A
 * {@link NotificationWatchdog} restarts the stream when it goes silent; nothing is opened while
 * no user is signed in to the service.
 */
public final class EventBus {
    public static final EventBus INSTANCE = new EventBus();

    private static final long WATCHDOG_PERIOD_MS = 10_000;
    private static final long RETRY_DELAY_MS = 30_000;

    private final List<NotificationVisitor> handlers = new CopyOnWriteArrayList<>();
    private final Timer timer = new Timer("EldeRexNotifications", true);
    private final Gson gson = new GsonBuilder().registerTypeAdapter(ObjectId.class, new ObjectIdAdapter()).create();
    private final NotificationWatchdog watchdog;
    private volatile Thread reader;
    private volatile InputStream stream;

    /** Set once the service confirmed the stream; the watchdog waits for it. */
    volatile boolean connectedEventReceived;
    /** The pending restart, null when none is scheduled. */
    volatile TimerTask restartTask;

    private EventBus() {
        watchdog = new NotificationWatchdog(this);
        timer.schedule(watchdog, WATCHDOG_PERIOD_MS, WATCHDOG_PERIOD_MS);
    }

    public void addEventHandler(NotificationVisitor handler) {
        handlers.add(handler);
    }

    public void removeEventHandler(NotificationVisitor handler) {
        handlers.remove(handler);
    }

    /**
     * Opens the notification stream, unless it is open or no user is signed in.
     */
    public synchronized void start() {
        if (reader != null && reader.isAlive()) {
            return;
        }
        if (!AccountManager.INSTANCE.isAuthenticated()) {
            Logger.debug("Not signed in, the notification service is not started.");
            return;
        }
        connectedEventReceived = false;
        reader = new Thread(this::readStream, "EldeRexNotificationReader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Closes the stream.
     */
    public synchronized void stop() {
        Thread t = reader;
        reader = null;
        closeStream();
        if (t != null) {
            t.interrupt();
        }
        connectedEventReceived = false;
    }

    /**
     * Closes the stream and opens it again after the delay; a restart already pending is kept.
     */
    public synchronized void restart(long delayMs) {
        stop();
        if (restartTask == null) {
            restartTask = new NotificationRestartTask(this);
            timer.schedule(restartTask, Math.max(0, delayMs));
        }
    }

    private void readStream() {
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create(EldeRexEndpoints.INSTANCE.getEldeRexNotificationUrl() + "/notifications"))
                    .header("Accept", "text/event-stream")
                    .header("Authorization", "Bearer " + AccountManager.INSTANCE.getAccessToken())
                    .GET().build();
            HttpResponse<InputStream> response = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(30)).build()
                    .send(request, HttpResponse.BodyHandlers.ofInputStream());
            stream = response.body();
            if (response.statusCode() >= 300) {
                Logger.warn("The notification service refused the connection. Status: {}", response.statusCode());
                closeStream();
                retryLater();
                return;
            }
            try (BufferedReader in = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null && Thread.currentThread() == reader) {
                    if (line.startsWith("data:")) {
                        onData(line.substring(5).trim());
                    }
                }
            }
            if (Thread.currentThread() == reader) {
                retryLater();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            if (Thread.currentThread() == reader) {
                Logger.warn(e, "The notification stream failed.");
                retryLater();
            }
        }
    }

    private void retryLater() {
        synchronized (this) {
            reader = null;
        }
        restart(RETRY_DELAY_MS);
    }

    private void closeStream() {
        InputStream s = stream;
        stream = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                Logger.debug(e);
            }
        }
    }

    /**
     * Reads one notification as the stream sends it (JSON) and hands it on.
     */
    void onData(String json) {
        publish(gson.fromJson(json, EldeRexNotification.class));
    }

    /**
     * Hands a notification, in its typed kind, to every handler.
     */
    void publish(EldeRexNotification notification) {
        if (notification == null || notification.type == null) {
            return;
        }
        if (notification.type == NotificationEventType.CONNECTED) {
            connectedEventReceived = true;
            watchdog.markEventReceived();
            return;
        }
        TypedNotification event = toEvent(notification);
        if (event == null) {
            Logger.debug("Ignored notification {}", notification);
            return;
        }
        for (NotificationVisitor handler : handlers) {
            try {
                dispatch(event, handler);
            } catch (RuntimeException e) {
                Logger.error(e, "Handling {} failed", event);
            }
        }
    }

    /**
     * The typed kind of a notification, chosen by the object it is about and what happened to it.
     */
    static TypedNotification toEvent(EldeRexNotification n) {
        if (n.type == NotificationEventType.RESYNC) {
            return new ResyncNotification(n);
        }
        if (n.type == NotificationEventType.PURGE) {
            return new PurgeNotification(n);
        }
        if (n.objectType == null) {
            return null;
        }
        switch (n.objectType) {
        case FOLDER:
            return n.resourceId != null ? new LockedResourceNotification(n) : new FolderNotification(n);
        case RESOURCE:
            return new LockedResourceNotification(n);
        case INVITATION:
            return n.type == NotificationEventType.ACCEPTED ? new InvitationAcceptedEvent(n) : new InvitationNotification(n);
        case QUICKSHARE:
            if (n.type == NotificationEventType.ACCEPTED) {
                return new QuickShareAcceptedEvent(n);
            }
            return n.resourceId != null ? new ResourceShareNotification(n) : new QuickShareNotification(n);
        default:
            return null;
        }
    }

    /**
     * Calls the visitor method of the event's kind; subclasses are tested before their bases.
     */
    static void dispatch(TypedNotification event, NotificationVisitor v) {
        if (event instanceof ResyncNotification e) {
            v.visitNotification(e);
        } else if (event instanceof PurgeNotification e) {
            v.visitNotification(e);
        } else if (event instanceof InvitationAcceptedEvent e) {
            v.visitInvitationAcceptedEvent(e);
        } else if (event instanceof InvitationNotification e) {
            v.visitInvitationNotification(e);
        } else if (event instanceof LockedResourceNotification e) {
            v.visitLockedResourceNotification(e);
        } else if (event instanceof FolderNotification e) {
            v.visitFolderNotification(e);
        } else if (event instanceof QuickShareAcceptedEvent e) {
            v.visitNotification(e);
        } else if (event instanceof ResourceShareNotification e) {
            v.visitResourceShareNotification(e);
        } else if (event instanceof QuickShareNotification e) {
            v.visitQuickShareNotification(e);
        }
    }

    /**
     * Reads object ids sent as hex strings.
     */
    private static final class ObjectIdAdapter extends TypeAdapter<ObjectId> {
        @Override
        public void write(JsonWriter out, ObjectId value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.toHexString());
            }
        }

        @Override
        public ObjectId read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new ObjectId(in.nextString());
        }
    }
}
