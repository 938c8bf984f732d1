// Stand-in for the Flurry analytics SDK: sessions and events are logged (tag "Flurry"), not sent.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
		Log.i("Flurry", "session start " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i("Flurry", "session end");
	}

	public static void logEvent(String event) {
		Log.i("Flurry", "event " + event);
	}

	public static void logEvent(String event, Map<String, String> parameters) {
		Log.i("Flurry", "event " + event + " " + parameters);
	}
}
