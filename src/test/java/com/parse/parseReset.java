package com.parse;

/** Parse keeps its state in statics: each test starts it anew. */
public class parseReset {
	public static void destroy() {
		// The command cache's onDestroy fails under Robolectric (no connectivity notifier): it is dropped unstopped.
		Parse.eventuallyQueue = null;
		Parse.destroy();
	}
}
