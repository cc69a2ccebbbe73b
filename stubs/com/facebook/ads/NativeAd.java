// Stand-in for the Facebook Audience Network SDK's NativeAd: a plain native ad with no content.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {
	private AdListener listener;
	private boolean loaded;
	private View registered;

	public NativeAd(Context context, String placementId) {
	}

	public void setAdListener(AdListener listener) {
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

	public void registerViewForInteraction(View view) {
		// Only keeps the view; nothing handles clicks, so onAdClicked never fires, unlike the real
		// ad.
		registered = view;
	}

	public void unregisterView() {
		registered = null;
	}
}
