// Stand-in for the Supersonic SDK's OfferwallListener: offerwall events.
package com.supersonic.mediationsdk.sdk;

import com.supersonic.mediationsdk.logger.SupersonicError;

public interface OfferwallListener {
	void onOfferwallInitSuccess();

	void onOfferwallInitFail(SupersonicError e);

	void onOfferwallOpened();

	void onOfferwallShowFail(SupersonicError e);

	boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);

	void onGetOfferwallCreditsFail(SupersonicError e);

	void onOfferwallClosed();
}
