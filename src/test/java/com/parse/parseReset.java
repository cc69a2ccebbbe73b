/*
 * Waits until Parse's network executor has had no running and no queued task for five checks in a
 * row, 20 ms apart and at most ten seconds in all, then clears the eventually queue and destroys
 * Parse.
 */
package com.parse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.ThreadPoolExecutor;

/** Parse keeps its state in statics: each test lets its requests finish, then starts Parse anew. */
public class parseReset {
	public static void destroy() {
		ThreadPoolExecutor network = (ThreadPoolExecutor) ParseRequest.NETWORK_EXECUTOR;
		long end = System.currentTimeMillis() + 10000;
		for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			// Any busy check sets the count of quiet checks back to zero.
			quiet = network.getActiveCount() == 0 && network.getQueue().isEmpty() ? quiet + 1 : 0;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// The command cache's onDestroy fails under Robolectric (no connectivity notifier): it is dropped unstopped.
		Parse.eventuallyQueue = null;
		Parse.destroy();
	}
}
