// Stand-in for the MoPub SDK's MoPubErrorCode: why a banner failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
	/**
	 * Only NO_FILL exists.
	 */
	NO_FILL
}
