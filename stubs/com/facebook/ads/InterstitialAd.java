// Stand-in for the Facebook Audience Network SDK's InterstitialAd: a plain full-screen ad with no content.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd implements Ad {
	private InterstitialAdListener listener;
	private boolean loaded;
	private boolean shown;

	public InterstitialAd(Context context, String placementId) {
	}

	public void setAdListener(InterstitialAdListener listener) {
		this.listener = listener;
	}

	// No content to fetch: loaded at once.
	public void loadAd() {
		loaded = true;
		if (listener != null) {
			listener.onAdLoaded(this);
		}
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public boolean show() {
		if (!loaded) {
			return false;
		}
		// Never followed by onInterstitialDismissed, which the real ad calls when it is closed.
		shown = true;
		if (listener != null) {
			listener.onInterstitialDisplayed(this);
		}
		return true;
	}

	public boolean isShown() {
		return shown;
	}

	public void destroy() {
		listener = null;
		loaded = false;
	}
}
