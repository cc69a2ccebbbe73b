// Stand-in for Google Play services' GooglePlayServicesRepairableException: Play services need a user action to be usable.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(int connectionStatusCode, String msg, Intent intent) {
		// Status code and intent are dropped, with no getIntent.
		super(msg);
	}
}
