package t3.utils.telemetry;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Timer;

import org.bson.Document;
import org.bson.json.JsonWriterSettings;
import org.bson.types.ObjectId;
import org.pmw.tinylog.Logger;

import app.utils.HostnameProvider;
import t3.utils.policy.PolicySettings;
import t3.utils.store.AppSettings;
import t3.utils.store.consent.ConsentGate;

/**
 * Singleton implementation for fetching selected telemetry data from the telemetry logger and posting them to the server statically.
 */
public enum TelemetryReporter implements EventListener {

	/**
	 * Single access point for the TelemetryReporter.
	 */
	INSTANCE;
	/**
	 * The URL for the Telemetry processing server.
	 */
	private static final String TELEMETRY_SERVER_URL;
	/**
	 * Server response code representing success.
	 */
	private static final int HTTP_OK = 200;
	/**
	 * The amount of milliseconds between two consecutive uploads.
	 */
	private static final int INTER_SEND_SLEEP_TIME = 1800000;
	/**
	 * The time in milliseconds after start-up, before the first telemetry report is sent.
	 */
	private static final int FIRST_SEND_SLEEP_TIME = 20000;
	/**
	 * Debugging only purposes.
	 */
	private static final int DEBUG_INTER_SEND_SLEEP_TIME = 5000;

	static{
		// The endpoint is fixed once at class load. It is the address the "3t.telemetryUrl"
		// setting names (a collector on this machine); without it nothing is sent.
		TELEMETRY_SERVER_URL = System.getProperty("3t.telemetryUrl");
	}

	/**
	 * Guarded by the synchronized initialize, so a second call only logs and never registers a
	 * second listener or timer.
	 */
	private boolean initialized = false;

	/**
	 * Synchronized because events arrive from callers of receive while the send thread snapshots
	 * and clears the list.
	 */
	private final List events = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Starts at construction time, so the first report's timeSpanMs covers the time since
	 * start-up; written by send threads and read when building the next report.
	 */
	private volatile long lastSend = System.currentTimeMillis();

	/**
	 * Daemon timer, so a pending schedule never keeps the JVM alive at shutdown.
	 */
	private final Timer timer = new Timer(true);


	/**
	 * Schedules the uploading in a separate {@link Timer}-thread
	 */
	public synchronized void initialize(){

		if(initialized){
			Logger.error("Attempt to initialize telemetry sender, but it has been initialized already");
			return;
		}

		TelemetryLogger.INSTANCE.addListener(this);

		startSendingSchedule();
		initialized = true;
	}

	/**
	 * The debug property only needs to be present; its value is ignored, and it shortens both the
	 * first delay and the period to five seconds.
	 */
	private void startSendingSchedule(){
		int interSendTime;
		int firstSendTime;

		//short debug intervals if the system property is set
		if(System.getProperties().containsKey("3t.useDebugInterSendSleepTime")){
			interSendTime = DEBUG_INTER_SEND_SLEEP_TIME;
			firstSendTime = DEBUG_INTER_SEND_SLEEP_TIME;
		}
		else{
			interSendTime = INTER_SEND_SLEEP_TIME;
			firstSendTime = FIRST_SEND_SLEEP_TIME;
		}

		// Fixed-delay schedule: the first run after 20 s, then every 30 minutes (1,800,000 ms).
		timer.schedule(new SendTask(this), firstSendTime, interSendTime);
	}

	@Override
	public void receive(ProgressEvent e, Document details){
		if(e == null){
			return;
		}

		// A fresh ObjectId per event; keys in details overwrite _id, app and event if they share a
		// name.
		Document eventDocument = new Document("_id", new ObjectId()).append("app", AppSettings.getInstance().getAppName())
		                                                            .append("event", e.toString());
		if(details != null){
			eventDocument.putAll(details);
		}

		events.add(eventDocument);

		String eventLog = details != null ? "Logged event '" + e + "' with details: " + details.toJson() : "Logged event '" + e + "'.";
		Logger.debug(eventLog);

		// support for opt in feature
		if((e == ProgressEvent.TELEMETRY_ENABLED) || (e == ProgressEvent.TELEMETRY_DISABLED)){
			doSend();
		}
	}

	/**
	 * Returns empty instead of throwing, so one bad general-details build skips the upload without
	 * stopping the timer.
	 */
	private Optional toDocument(){
		try{
			Document general = TelemetryLogger.INSTANCE.createGeneralDetails();
			long timeSpan = System.currentTimeMillis() - lastSend;
			general.append("timeSpanMs", timeSpan);

			List list;
			// Copying under the list lock keeps iteration safe against concurrent adds.
			synchronized(events){
				list = new ArrayList(events);
			}
			list.add(general);

			return Optional.of(new Document("events", list));
		}
		catch(Exception e){
			Logger.error(e, "Failed to create telemetry document.");
			return Optional.empty();
		}
	}

	/**
	 * Sends the collected events in a new thread, unless telemetry is disabled or no events were collected.
	 */
	final void send(){
		ConsentGate consentGate = new ConsentGate();
		final boolean isEnabled = PolicySettings.isTelemetryPolicySet()
		                          ? !PolicySettings.isTelemetryDisabled()
		                          : consentGate.isTelemetryEnabled();
		if(!(isEnabled)){
			this.events.clear();
			return;
		}

		if(events.isEmpty()){
			return;
		}

		doSend();
	}

	/**
	 * Runs on a new thread per call, so overlapping sends can occur; events added between the
	 * snapshot and clear are lost.
	 */
	private void doSend(){
		if(TELEMETRY_SERVER_URL == null || TELEMETRY_SERVER_URL.isBlank()){
			events.clear();
			return;
		}
		new Thread(() -> {
			try{
				Optional document = toDocument();
				events.clear();
				if(document.isPresent()){
					postToServer((Document)document.get());
				}
			}
			catch(Exception e){
				Logger.error(e, "Failed to send telemetry data");
			}
			finally{
				// Updated even on failure, so the next timeSpanMs measures from the last attempt.
				lastSend = System.currentTimeMillis();
			}
		}).start();
	}

	/**
	 * Sends a HTTP post request for the given Document.
	 *
	 * @param document The document to be posted
	 * @throws IOException Whenever a problem occurs sending the document
	 */
	private void postToServer(Document document) throws IOException{
		String json = document.toJson(JsonWriterSettings.builder().indent(true).build());

		Logger.debug("Sending: " + json);

		String urlParameters = "td=" + URLEncoder.encode(json, StandardCharsets.UTF_8);

		var connection = (HttpURLConnection)HostnameProvider.openConnection(TELEMETRY_SERVER_URL);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The length equals the byte count only because URL encoding leaves pure ASCII, which
		// writeBytes writes one byte per char.
		connection.setRequestProperty("Content-Length", String.valueOf(urlParameters.length()));
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setConnectTimeout(7000);
		connection.setReadTimeout(7000);

		try(DataOutputStream writer = new DataOutputStream(connection.getOutputStream())){
			writer.writeBytes(urlParameters);
		}

		int responseCode = connection.getResponseCode();
		if(responseCode != HTTP_OK){
			Logger.error("Response not OK: " + responseCode + " " + connection.getResponseMessage());
		}
	}

}
