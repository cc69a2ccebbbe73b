/*
 * Drives the app end to end by tapping fixed screen coordinates and checks what the scenes, views
 * and ad SDKs show: buying premium, the premium offer, house ads and the pollfish entry, surveys,
 * the offerwall credit, ad breaks and interstitials. Each test seeds backend rows or settings
 * before start, then calls advance or settle between taps where it waits for a later state.
 */
package com.es.que.prefieres;

import static com.es.que.prefieres.testApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import com.android.vending.billing.IInAppBillingService;
import com.es.que.prefieres.manager.sceneManager;
import com.pollfish.main.PollFish;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.Arrays;

import org.andengine.entity.Entity;
import org.andengine.entity.text.Text;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Ads, premium, surveys and the offerwall, on the stand-ins of stubs/. With ads on, SKIP is at x 70, and
 * "remove ads" is tapped above the lower option, which stays a touch area while an ad break hides it.
 */
@RunWith(RobolectricTestRunner.class)
public class adsTest extends testApp {

	/**
	 * Depth-first search of an entity's children for a Text whose text matches exactly, returning
	 * the first match or null.
	 */
	private static Text label(Entity e, String text) {
		for (int i = 0; i < e.getChildCount(); i++) {
			Entity child = e.getChildByIndex(i);
			// A Text that does not match is searched further, so nested texts are found too.
			Text found = child instanceof Text && ((Text) child).getText().toString().equals(text) ? (Text) child : label(child, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private void questions(int count) throws Exception {
		for (int i = 1; i <= count; i++) {
			// Each question gets idQ 10 + i, so first 1 has the lowest id, and none has votes.
			question("preguntasEN", "first " + i, "second " + i, 10 + i, 1, 0, 0, 0);
		}
	}

	/** Opens the English game with the settings loaded, and closes the premium offer after OK. */
	private MainActivity playWithAds() throws Exception {
		MainActivity activity = start();
		openGame(activity, 430, "first 1");
		settle();
		tap(activity, 750, 430);
		return activity;
	}

	/**
	 * Taps SKIP at x 70, where it sits with ads on, then advances 0.3 so the next question is in
	 * place.
	 */
	private void skip(MainActivity activity) {
		tap(activity, 70, 240);
		advance(0.3);
	}

	private void suggest(MainActivity activity) {
		tap(activity, 600, 420);
		tap(activity, 400, 380);
		// type triggers each field's editor action, which hands the text to menuScene.updateText
		// and hides the field.
		type(res.edText, "fly");
		tap(activity, 400, 170);
		type(res.edText2, "swim");
		tap(activity, 150, 43);
	}

	@Test
	public void adsAndBannerShowUntilPremiumIsBought() throws Exception {
		questions(3);
		MainActivity activity = playWithAds();
		assertTrue(activity.getAds());
		assertNotNull(label(scene(activity), "Premium"));
		// With ads on the upper option sits at y 390 and the or sprite at x 70; after the purchase
		// a new game puts the option at 320, as in the ad-free tests.
		assertEquals(390, sprite(scene(activity), res.op1).getY(), 0);
		assertEquals(70, sprite(scene(activity), res.orTxte).getX(), 0);
		assertFalse(shows(activity, "Would you rather"));
		((IInAppBillingService.Stub) activity.mService).reportPurchase("freetopremium");
		assertFalse(activity.getAds());
		// A new game from the menu is what rebuilds the layout without the Premium label.
		sceneManager.getSceneInstance().loadMenuScene();
		tap(activity, 200, 430);
		waitUntil(() -> shows(activity, "first 2"));
		assertNull(label(scene(activity), "Premium"));
		assertEquals(320, sprite(scene(activity), res.op1).getY(), 0);
	}

	@Test
	public void premiumOfferAsksTheStoreAndStaysUnpaid() throws Exception {
		questions(1);
		MainActivity activity = start();
		waitForInAppPurchase(true);
		tap(activity, 600, 420);
		assertTrue(shows(activity, "The premium version gives you:") && shows(activity, "1,99 €"));
		tap(activity, 400, 50);
		// Buying goes through the store's intent sender with request code 1001; as nothing is
		// paid, ads stay on.
		assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertTrue(activity.getAds());
		openGame(activity, 430, "first 1");
		assertTrue(shows(activity, "The premium version gives you:"));
		tap(activity, 750, 430);
		assertFalse(shows(activity, "The premium version gives you:"));
		advance(0.7);
		// After the offer closes and 0.7 passes, the Premium label rests at x 100.
		assertEquals(100, label(scene(activity), "Premium").getX(), 0);
	}

	@Test
	public void houseAdsOpenUnderTheWelcomeOverlay() throws Exception {
		// Seeded before start, because onCreateScene reads the entries only once per launch.
		rest("POST", "classes/AdNetwork", "{\"name\":\"houseAds\",\"link\":\"market://a\",\"img\":\"market://b\",\"img2\":\"market://c\"}");
		MainActivity activity = start();
		assertTrue(shows(activity, "Welcome to"));
		tap(activity, 400, 43);
		// The overlay tap opens one of the three links, so any of them is accepted.
		assertTrue(Arrays.asList("market://a", "market://b", "market://c").contains(shadowOf(activity).getNextStartedActivity().getDataString()));
		PollFish.receiveSurvey();
		tap(activity, 750, 430);
		assertFalse(shows(activity, "Welcome to"));
		assertTrue(shows(activity, "Answer a short survey") && shows(activity, "REMOVE ADS"));
		tap(activity, 750, 430);
		assertTrue(shows(activity, "MORE GAMES"));
		tap(activity, 600, 150);
		assertEquals("market://a", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void withoutHouseAdsThePollfishEntryPicksTheButton() throws Exception {
		rest("POST", "classes/AdNetwork", "{\"name\":\"pollfish\",\"img2\":\"market://details?id=com.us.tube.tycoon\"}");
		MainActivity activity = start();
		assertNotNull(sprite(scene(activity), res.p3Txte));
		tap(activity, 600, 120);
		assertEquals("market://details?id=com.us.tube.tycoon", shadowOf(activity).getNextStartedActivity().getDataString());
		// Purging and restarting makes onCreateScene read the new entry; with this img2 the p3
		// sprite is gone and the +18 Version button opens the link instead.
		rest("DELETE", "purge/AdNetwork", null);
		rest("POST", "classes/AdNetwork", "{\"name\":\"pollfish\",\"img2\":\"market://details?id=other\"}");
		MainActivity again = restart();
		assertNull(sprite(scene(again), res.p3Txte));
		assertTrue(shows(again, "+18 Version"));
		tap(again, 600, 170);
		assertEquals("market://details?id=other", shadowOf(again).getNextStartedActivity().getDataString());
	}

	@Test
	public void aReceivedSurveyIsOfferedOnTheMenu() throws Exception {
		// With in-app purchase off, the panel at 600,420 offers the received survey rather than
		// premium.
		setting("inAppPurchaseEnabled", false);
		MainActivity activity = start();
		waitForInAppPurchase(false);
		PollFish.receiveSurvey();
		tap(activity, 600, 420);
		assertTrue(shows(activity, "Answer a short survey"));
		tap(activity, 400, 50);
		assertTrue(PollFish.isShown());
		assertFalse(shows(activity, "Answer a short survey"));
	}

	@Test
	public void anOfferSendsTheQuestionWithPriority() throws Exception {
		question("preguntasEN", "a", "b", 4, 1, 0, 0, 0);
		setting("inAppPurchaseEnabled", false);
		MainActivity activity = start();
		waitForInAppPurchase(false);
		suggest(activity);
		tap(activity, 150, 77);
		assertTrue(SupersonicFactory.isShowing());
		SupersonicFactory.credit(1);
		// Waits for a row in the device's ranking table, which records the question as sent.
		waitUntil(() -> db(activity).getRanking().moveToNext());
		JSONObject sent = find("preguntasEN", "{\"first\":\"fly\"}").getJSONObject(0);
		// A credited offer sends the suggestion with priority 1 and approved 1.
		assertEquals(1, sent.getInt("priority"));
		assertEquals(1, sent.getInt("approved"));
		SupersonicFactory.close();
		assertEquals("Your credits may take a few minutes to arrive", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adBreaksComeAndGoAndAnOfferEndsTheAds() throws Exception {
		setting("firstTimeAdsNumber", 2);
		setting("questionsToShowNativeV2_QuePrefieres", 3);
		setting("questionsToHideNative", 2);
		questions(10);
		MainActivity activity = playWithAds();
		View skipButton = activity.findViewById(R.id.skip);
		skip(activity);
		// The first skip already opens an ad break: the native container and SKIP show and the
		// options are gone until the button is clicked.
		assertEquals(View.VISIBLE, res.nativeAdContainer.getVisibility());
		assertEquals(View.VISIBLE, skipButton.getVisibility());
		assertNull(sprite(scene(activity), res.op1));
		// performClick runs MainActivity's listener, which hides the button and calls hideNative,
		// bringing the options back.
		skipButton.performClick();
		advance(0.02);
		assertNotNull(sprite(scene(activity), res.op1));
		assertEquals(View.INVISIBLE, res.nativeAdContainer2.getVisibility());
		skip(activity);
		skip(activity);
		assertNull(sprite(scene(activity), res.op1));
		skip(activity);
		assertTrue(shows(activity, "Close Ad") && shows(activity, "remove ads"));
		skip(activity);
		assertNotNull(sprite(scene(activity), res.op1));
		assertFalse(shows(activity, "Close Ad") || shows(activity, "remove ads"));
		skip(activity);
		skip(activity);
		skip(activity);
		tap(activity, 700, 250);
		// Tapping remove ads at 700,250 in a break opens the offerwall with this toast.
		assertEquals("Complete an offer to stop the ads", ShadowToast.getTextOfLatestToast());
		assertTrue(SupersonicFactory.isShowing());
		SupersonicFactory.credit(1);
		advance(0.02);
		assertNotNull(sprite(scene(activity), res.op1));
		// After the credit a positive adsTimeElapsed is stored and getAds is false.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getLong("adsTimeElapsed", 0) > 0);
		assertFalse(activity.getAds());
	}

	@Test
	public void removeAdsInABreakOffersAReceivedSurvey() throws Exception {
		setting("firstTimeAdsNumber", 99);
		setting("questionsToShowNativeV2_QuePrefieres", 2);
		questions(3);
		MainActivity activity = playWithAds();
		PollFish.receiveSurvey();
		skip(activity);
		skip(activity);
		// With a survey received, remove ads in the break offers the survey and the options
		// return.
		tap(activity, 700, 250);
		assertNotNull(sprite(scene(activity), res.op1));
		assertTrue(shows(activity, "Answer a short survey"));
		tap(activity, 400, 50);
		assertTrue(PollFish.isShown());
	}

	@Test
	public void withNativeAdsOffAnInterstitialComesAfterEightQuestions() throws Exception {
		setting("nativeEnabled", false);
		questions(9);
		MainActivity activity = playWithAds();
		for (int i = 0; i < 6; i++) {
			skip(activity);
		}
		// Six skips reach the seventh question and no interstitial; the seventh skip brings the
		// eighth question, matching numberAds of 8, and the interstitial.
		assertFalse(activity.fbInterstitial.isShown());
		skip(activity);
		assertTrue(activity.fbInterstitial.isShown());
		assertTrue(res.getGameScene().nativeEnabled);
	}
}
