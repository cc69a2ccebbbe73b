// Stand-in for the Pollfish survey SDK: there is no survey server here, so surveys come only from test hooks.
package com.pollfish.main;

import android.app.Activity;

public class PollFish {
	public interface Listener {
		void onSurveyReceived();

		void onSurveyCompleted();
	}

	private static Listener listener;
	private static boolean shown;

	// Stores the listener; nothing is received by itself.
	public static void init(Activity activity, String apiKey, Listener listener) {
		PollFish.listener = listener;
	}

	public static void show() {
		shown = true;
	}

	// Test hook: a survey arrives.
	public static void receiveSurvey() {
		if (listener != null) {
			listener.onSurveyReceived();
		}
	}

	public static boolean isShown() {
		return shown;
	}

	// Clears all state (tests share one JVM).
	public static void reset() {
		listener = null;
		shown = false;
	}
}
