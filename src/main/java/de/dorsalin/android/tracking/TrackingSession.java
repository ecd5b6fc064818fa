package de.dorsalin.android.tracking;

import android.content.Context;
import android.content.SharedPreferences;

import de.dorsalin.android.tracking.impl.RandomIdGenerator;
import de.dorsalin.android.tracking.impl.SubmitItem;
import de.dorsalin.android.tracking.impl.TrackingRequestExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The TrackingSession session groups page views without separated by
 * some amount of time.
 */
public class TrackingSession {
	
	private static final String CHARSET_UTF8 = "UTF-8";
	private String sessionId;
	private final String visitorId;
	private int batchAutoTransmitTimeout;
	private final String hostName;
	private final String clientKey;
	private Thread delayedExecutedThread;
	private List<SubmitItem> items;
	private Context context;
	private boolean trackingAllowed;
	
	private final String logUrl;
	
	/**
	 * Lazily created, unsynchronized singleton. Arguments given after the first call are ignored.
	 */
	private static TrackingSession instance;
	
	public static TrackingSession getInstance(Context context, String clientKey, boolean useSsl) {
		return getInstance(context, clientKey, useSsl, -1);
	}
	
	public static TrackingSession getInstance(Context context, String clientKey, boolean useSsl, int batchAutoTransmitTimeout) {
		return getInstance(context, clientKey, useSsl, batchAutoTransmitTimeout, createHostNameFromApplicationName(context));
	}
	
	public static TrackingSession getInstance(Context context, String clientKey, boolean useSsl, int batchAutoTransmitTimeout, String hostName) {
		if (instance == null) instance = new TrackingSession(context, clientKey, useSsl, batchAutoTransmitTimeout, hostName);
		return instance;
	}

	private TrackingSession(Context context, String clientKey, boolean useSsl, int batchAutoTransmitTimeout, String hostName) {
		this.clientKey = clientKey;
		logUrl = System.getProperty("tracking.logUrl", useSsl ? "https://www.dorsalin-monitor.de/els/m/" : "http://www.dorsalin-monitor.de/els/m/");
		this.hostName = hostName;
		this.sessionId = RandomIdGenerator.generateID();
		// The new session id doubles as the visitor id only on first use; after that the stored id
		// is kept across runs.
		this.visitorId = getVisitorId(context, sessionId);
		this.items = new ArrayList<SubmitItem>();
		this.batchAutoTransmitTimeout = batchAutoTransmitTimeout;
		this.delayedExecutedThread = null;
		this.context = context;
		this.trackingAllowed = true;
	}
	
	private static String getVisitorId(Context context, String generatedVisitorId) {
		SharedPreferences sharedPref = context.getSharedPreferences("dorsalin-tracking", Context.MODE_PRIVATE);
		// When the key exists, the default "NULL" is not reached.
		if (sharedPref.contains("visitor-id")) return sharedPref.getString("visitor-id", "NULL");
		else {
			SharedPreferences.Editor edit = sharedPref.edit();
			edit.putString("visitor-id", generatedVisitorId);
			// commit writes synchronously, so the id is stored before it is returned.
			edit.commit();
			return generatedVisitorId;
		}
	}
	
	/**
	 * Set a sampling rate of the tracking session. With this method, there is the possibility,
	 * to track the user only to the probability 1/samplingRate. For example, by setting the
	 * sampling rate to 5, only one of 5 users using the application will be tracked. This
	 * could be useful if the application is used by many users and the number of accesses
	 * is limited. To set the sampling to 'no sampling', just use the value 1.
	 * 
	 * @param samplingRate The inverse probability to track one user. Default value: 1
	 */
	public void setSamplingRate(int samplingRate) {
		// A rate of 1 clears the stored sampling state and always allows tracking.
		if (samplingRate < 1) throw new IllegalArgumentException("Only samplingRates >= 1 allowed");
		
		if (samplingRate == 1) {  // default
			SharedPreferences sharedPref = context.getSharedPreferences("dorsalin-tracking", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = sharedPref.edit();
			// to reset old sampling values, keeping the visitor id
			edit.remove("sampling-rate");
			edit.remove("sampling-tracking-allowed");
			edit.commit();
			trackingAllowed = true;
			return;
		}
		
		SharedPreferences sharedPref = context.getSharedPreferences("dorsalin-tracking", Context.MODE_PRIVATE);
		// The earlier decision is reused only while the rate is unchanged, so a user stays in or
		// out of sampling across runs.
		if (!sharedPref.contains("sampling-rate") || !sharedPref.contains("sampling-tracking-allowed")) setNewSamplingRate(samplingRate, sharedPref);
		else {
			// check if sampling rate has changed the taken number
			
			int oldSamplingRate = sharedPref.getInt("sampling-rate", 1);
			if (oldSamplingRate != samplingRate) setNewSamplingRate(samplingRate, sharedPref);
			else trackingAllowed = sharedPref.getBoolean("sampling-tracking-allowed", true);
		}
	}
	
	private void setNewSamplingRate(int samplingRate, SharedPreferences sharedPref) {
		Random r = new Random();
		// nextDouble lies in [0,1), so val lies in [0,rate) and is below 1 with probability
		// 1/rate. For example, with rate 5 a draw of 0.15 gives 0.75, which is tracked.
		double val = r.nextDouble();
		val *= samplingRate;
		trackingAllowed = val < 1d;  // equals a probability of 1 / samplingRate
		
		SharedPreferences.Editor edit = sharedPref.edit();
		edit.putInt("sampling-rate", samplingRate);
		edit.putBoolean("sampling-tracking-allowed", trackingAllowed);
		edit.commit();
	}
	
	/**
	 * Set the wait time for the events to be send automatically. After each new event,
	 * the client waits for n seconds and sends all events occured in the meantime at
	 * once. This could be useful to reduce the necessary number of network connections
	 * and for offline support. Attention: if the recently generated events are not
	 * send at the expected points in time, you need to do this on your own by calling
	 * 'submitBatch'.
	 * 
	 * @param timeout The wait time in seconds or <= 0 for immediately submitting.
	 */
	public synchronized void setBatchAutoTransmitTimeout(int timeout) {
		this.batchAutoTransmitTimeout = timeout;
		
		// A timeout of zero or below flushes pending items at once; a positive one starts a new
		// delay thread.
		if (items.size() <= 0) return;  // nothing to do

		if (this.batchAutoTransmitTimeout > 0) {
			// This can replace an already running delay thread without interrupting it.
			this.delayedExecutedThread = new DelayedExecutedThread();
			delayedExecutedThread.start();
		} else submitBatch(false);
	}
	
	/**
	 * Can be used to (artificially) mark following transmitted events as
	 * belonging to a separated group. This could be useful e.g. when the
	 * user starts a new session by using your application in the foreground.
	 */
	public void startNextSession() {
		this.sessionId = RandomIdGenerator.generateID();
	}

	private static String createHostNameFromApplicationName(Context context) {
		CharSequence name = context.getPackageManager().getApplicationLabel(context.getApplicationContext().getApplicationInfo());
		if (name == null) return "Android/" + context.getApplicationContext().getPackageName();
		else return "Android/" + name.toString();
	}
	
	/**
	 * Adds the event you just bulit to the internal list of generated events
	 * 
	 * @param event The new generated event
	 */
	public synchronized void addPageView(TrackingPageView event) {
		// With sampling excluded, events are dropped rather than queued.
		if (!trackingAllowed) return;

		event.putString("emrid", RandomIdGenerator.generateID());
		event.putString("emsid", sessionId);
		// siteid, content and source get defaults only when the caller has not set them.
		if (!event.has("siteid")) event.addSiteId(hostName);
		if (!event.has("content")) event.addContent(hostName);
		if (!event.has("source")) event.addMarketingChannel("mobile");
		SubmitItem si = new SubmitItem(event, System.currentTimeMillis());
		items.add(si);
		if (batchAutoTransmitTimeout > 0) {
			// Only one delay thread runs at a time; later events join the pending batch.
			if (delayedExecutedThread == null) {
				delayedExecutedThread = new DelayedExecutedThread();
				delayedExecutedThread.start();
			}
		} else submitBatch(false);
	}
	
	/**
	 * Transmits all events built sine the last package sending in an own thread.
	 * This should be called in the on-onPause() method of your activities.
	 */
	public void submitBatch() {
		submitBatch(false);
	}
	
	private synchronized void submitBatch(boolean timeTriggered) {
		if (!trackingAllowed) return;

		// A manual submit cancels the pending delayed one. The timed path does not interrupt
		// itself.
		if (!timeTriggered && this.delayedExecutedThread != null) this.delayedExecutedThread.interrupt();
		this.delayedExecutedThread = null;
		if (items.isEmpty()) return;

		// defer upload of old items
		if (new File(this.context.getFilesDir(), "emos.json").exists()) {
			try {
				FileInputStream fis = this.context.openFileInput("emos.json");
				BufferedReader in = new BufferedReader(new InputStreamReader(fis, CHARSET_UTF8));
				StringWriter sw = new StringWriter();
				char[] buffer = new char[4096];
				int chars;
				while ((chars = in.read(buffer)) >= 0) sw.write(buffer, 0, chars);
				JSONArray arr = new JSONArray(sw.toString());
				List<SubmitItem> oldItems = new ArrayList<SubmitItem>();
				for (int i = 0; i < arr.length(); i++) oldItems.add(SubmitItem.getInstanceFromSaved((JSONObject) arr.get(i)));
				oldItems.addAll(items);
				items = oldItems;
			} catch (Exception e) {
				//ignore error, and simply don't resend old strings
				//this may loose data, but is much better than always failing on
				//an old non parsable saved item
				e.printStackTrace();
			} finally {
				// The file is deleted even if parsing fails, so a corrupt file cannot block every
				// later submit.
				this.context.deleteFile("emos.json");
			}
		}
				
		TrackingRequestExecutor executor = new TrackingRequestExecutor(
				this.items,
				this.visitorId,
				this.hostName,
				this.clientKey,
				this.logUrl,
				this.context);

		// all callers transmit asynchronously, so the lock is not held during the upload
		new Thread(executor).start();

		// A new list is assigned rather than cleared because the executor holds the old list.
		this.items = new ArrayList<SubmitItem>();
	}
	
	private class DelayedExecutedThread extends Thread {
		
		/**
		 * Waits for n seconds (see setBatchAutoTransmitTimeout) and transmits all catched events.
		 */
		public DelayedExecutedThread() {
			super();
		}
		
		@Override
		public void run() {
			try {
				// The timeout is read when sleeping starts. An interrupt from submitBatch ends the
				// thread without submitting.
				Thread.sleep(batchAutoTransmitTimeout * 1000);
			} catch (InterruptedException e) {
				return;
			}
			submitBatch(true);
		}
	}
	
}
