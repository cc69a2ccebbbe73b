// Stand-in for the Supersonic SDK's SupersonicFactory: one shared local offerwall that credits only what a test grants.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

import com.supersonic.mediationsdk.logger.SupersonicError;

public class SupersonicFactory {
	private static final Wall wall = new Wall();

	public static Supersonic getInstance() {
		return wall;
	}

	// Test hook: grants credits and reports them to the listener at once.
	public static void credit(int credits) {
		wall.credit(credits);
	}

	// Test hook: the user closes the wall.
	public static void close() {
		wall.close();
	}

	public static boolean isShowing() {
		return wall.showing;
	}

	// Clears all state (tests share one JVM).
	public static void reset() {
		wall.listener = null;
		wall.initialised = false;
		wall.showing = false;
		wall.total = 0;
		wall.reported = 0;
	}

	private static final class Wall implements Supersonic {
		OfferwallListener listener;
		boolean initialised;
		boolean showing;
		int total;    // credits granted by tests
		int reported; // credits already handed to the listener

		@Override
		public void setOfferwallListener(OfferwallListener l) {
			listener = l;
		}

		@Override
		public void initOfferwall(Activity activity, String appKey, String userId) {
			initialised = true;
			if (listener != null) {
				listener.onOfferwallInitSuccess();
			}
		}

		@Override
		public void showOfferwall() {
			if (!initialised) {
				if (listener != null) {
					listener.onOfferwallShowFail(new SupersonicError(1, "offerwall not initialised"));
				}
				return;
			}
			showing = true;
			if (listener != null) {
				listener.onOfferwallOpened();
			}
		}

		// Nothing is ever credited by itself: only reports test grants not yet reported.
		@Override
		public void getOfferwallCredits() {
			reportPending();
		}

		void credit(int credits) {
			total += credits;
			reportPending();
		}

		void close() {
			showing = false;
			if (listener != null) {
				listener.onOfferwallClosed();
			}
		}

		private void reportPending() {
			int pending = total - reported;
			if (pending > 0 && listener != null) {
				reported = total;
				listener.onOfferwallAdCredited(pending, total, false);
			}
		}
	}
}
