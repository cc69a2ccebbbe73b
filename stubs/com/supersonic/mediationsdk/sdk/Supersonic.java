// Stand-in for the Supersonic SDK's Supersonic interface: the offerwall calls the app uses.
package com.supersonic.mediationsdk.sdk;

import android.app.Activity;

public interface Supersonic {
	void setOfferwallListener(OfferwallListener l);

	void initOfferwall(Activity activity, String appKey, String userId);

	void showOfferwall();

	void getOfferwallCredits();
}
