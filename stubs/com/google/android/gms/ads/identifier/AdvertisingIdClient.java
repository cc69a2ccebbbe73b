// Stand-in for Google Play services' AdvertisingIdClient: reads the device's advertising id.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
	// There are no Play services on this host, so there is never an id to give: this always throws.
	public static Info getAdvertisingIdInfo(Context c) throws IOException, IllegalStateException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		throw new GooglePlayServicesNotAvailableException(1);
	}

	/**
	 * Unlike the library's Info, this one has no isLimitAdTrackingEnabled.
	 */
	public static final class Info {
		private final String id;

		public Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}
}
