/*
 * Hosts the AndEngine game on a fixed 800 by 480 landscape camera and joins it to Android views
 * laid over the surface: a banner, two native-ad containers, three text fields and a skip button.
 * Startup follows the engine's order: onSetContentView finds the views and hands them to
 * resourceManager, onCreateResources starts the backend, billing, survey and ad SDKs, and
 * onCreateScene returns an empty scene while the house-ad entries load, after which the menu
 * replaces it. The scenes call back into this activity to learn whether ads are on and to load or
 * show them.
 */
package com.es.que.prefieres;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.es.que.prefieres.manager.resourceManager;
import com.es.que.prefieres.manager.sceneManager;
import com.es.que.prefieres.network.AdNetwork;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pollfish.main.PollFish;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.BaseGameActivity;

public class MainActivity extends BaseGameActivity {
	private static final int CAMERA_WIDTH = 800, CAMERA_HEIGHT = 480;
	/**
	 * Product id that getAds looks for among the owned in-app items.
	 */
	private static final String PREMIUM = "freetopremium";

	public RenderSurfaceView surfaceView;
	/**
	 * Set from the backend query and the survey listener on their callback threads and read by the
	 * scenes; surveyReceived and surveyCompleted only ever turn true here.
	 */
	public boolean houseAds = false, surveyReceived = false, surveyCompleted = false;
	public AdNetwork adnPollfish;
	private AdNetwork houseAdsNetwork;
	/**
	 * Null until the billing service binds and again after it disconnects; getAds then skips the
	 * store query.
	 */
	public IInAppBillingService mService;
	public NativeAd currentNativeAd, currentNativeAd2;
	public InterstitialAd fbInterstitial;
	private Button skipButton;
	private final resourceManager res = resourceManager.getInstance();

	private final ServiceConnection mServiceConn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = IInAppBillingService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	@Override
	public EngineOptions onCreateEngineOptions() {
		return new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT));
	}

	@Override
	protected void onSetContentView() {
		setContentView(R.layout.activity_main);
		surfaceView = findViewById(R.id.surfaceView);
		surfaceView.setRenderer(mEngine);
		// Gives the base activity the layout's surface view as its render surface, so the engine
		// draws into the view the layout holds.
		mRenderSurfaceView = surfaceView;
		res.moPubView = findViewById(R.id.banner);
		res.nativeAdContainer = findViewById(R.id.nativeAdContainer);
		res.nativeAdContainer2 = findViewById(R.id.nativeAdContainer2);
		res.edText = findViewById(R.id.edText);
		res.edText2 = findViewById(R.id.edText2);
		res.edText3 = findViewById(R.id.edText3);
		skipButton = findViewById(R.id.skip);
		// Hides the button and the game scene's native ad together; showSkipButton makes the
		// button visible again.
		skipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				skipButton.setVisibility(View.GONE);
				res.getGameScene().hideNative();
			}
		});
		// Shared by the first two fields: the entered text goes to the menu scene's updateText,
		// the field hides, and returning true marks the action as handled.
		TextView.OnEditorActionListener choice = new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				res.getMenuScene().updateText(v.getText().toString());
				v.setVisibility(View.INVISIBLE);
				return true;
			}
		};
		res.edText.setOnEditorActionListener(choice);
		res.edText2.setOnEditorActionListener(choice);
		// The third field sends its text as a new feedback object on the backend without waiting
		// for the save to finish.
		res.edText3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				ParseObject feedback = new ParseObject("feedback");
				feedback.put("text", v.getText().toString());
				feedback.saveInBackground();
				v.setVisibility(View.INVISIBLE);
				return true;
			}
		});
	}

	@Override
	public void onCreateResources() {
		// Parse must be initialized before any ParseObject or ParseQuery is used, including those
		// in onCreateScene and the text-field listeners.
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(getString(R.string.parse_app_id))
				.clientKey(getString(R.string.parse_client_key))
				.server(getString(R.string.parse_server_url))
				.build());
		// Textures and fonts load after Parse and before onCreateScene builds any scene that uses
		// them.
		res.loadResources(this);
		Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		billing.setPackage("com.android.vending");
		// Binding is asynchronous: mService stays null until onServiceConnected runs, so getAds
		// right after start sees no purchases.
		bindService(billing, mServiceConn, Context.BIND_AUTO_CREATE);
		PollFish.init(this, getString(R.string.pollfish_key), new PollFish.Listener() {
			@Override
			public void onSurveyReceived() {
				surveyReceived = true;
			}

			@Override
			public void onSurveyCompleted() {
				surveyCompleted = true;
			}
		});
		// Both native ads are built here but load only when showNativeAd or showNativeAd2 is
		// called.
		currentNativeAd = nativeAd(res.nativeAdContainer);
		currentNativeAd2 = nativeAd(res.nativeAdContainer2);
		fbInterstitial = new InterstitialAd(this, getString(R.string.interstitial_id));
		fbInterstitial.setAdListener(new InterstitialAdListener() {
			@Override
			public void onAdLoaded(Ad ad) {
				// The interstitial shows as soon as a load finishes, so whoever calls loadAd
				// decides when it appears.
				fbInterstitial.show();
			}

			@Override
			public void onError(Ad ad, AdError error) {
			}

			@Override
			public void onAdClicked(Ad ad) {
			}

			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
			}
		});
	}

	/** The house ads are read before the menu is built; the menu shows once they have come. */
	@Override
	public Scene onCreateScene() {
		ParseQuery.getQuery("AdNetwork").findInBackground(new FindCallback<ParseObject>() {
			@Override
			public void done(List<ParseObject> entries, ParseException e) {
				// On a query error no entry is read and houseAds stays false, but the menu is
				// still built below.
				if (e == null) {
					for (ParseObject entry : entries) {
						AdNetwork ad = new AdNetwork(entry.getString("link"), entry.getString("img"), entry.getString("img2"));
						// Only entries named houseAds or pollfish are kept; a later entry with the
						// same name replaces an earlier one.
						if ("houseAds".equals(entry.getString("name"))) {
							houseAds = true;
							houseAdsNetwork = ad;
						} else if ("pollfish".equals(entry.getString("name"))) {
							adnPollfish = ad;
						}
					}
				}
				// The menu is built only once the query has finished, whether or not it succeeded.
				sceneManager.getSceneInstance().createMenuScene();
				DataBase db = new DataBase(MainActivity.this);
				db.open();
				// Any stored state but 999, including the 0 returned when nothing was stored,
				// shows the agreement on the menu.
				if (db.getEULA() != 999) {
					res.getMenuScene().showEULA();
				}
				db.close();
			}
		});
		// Empty scene the engine shows until the callback above sets the menu.
		return new Scene();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only scenes derived from BaseScene take the back key; the empty start scene falls
		// through to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && mEngine.getScene() instanceof BaseScene) {
			BaseScene current = (BaseScene) mEngine.getScene();
			current.onBackKeyPressed();
			// The scene's own handler runs first; on the menu the activity then finishes, on any
			// other scene that handler alone decides what back does.
			if (current == res.getMenuScene()) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbindService(mServiceConn);
	}

	public AdNetwork getHouseAdsNetwork() {
		return houseAdsNetwork;
	}

	/** Ads show unless the premium product was bought or an offer turned them off. */
	public boolean getAds() {
		// The noAds preference turns ads off without asking the store. Otherwise the store is
		// asked on every call, for in-app items with API version 3; a response code other than 0,
		// a missing list or a remote failure all leave ads on. For example, code 0 with a list
		// holding freetopremium returns false.
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("noAds", false)) {
			return false;
		}
		if (mService != null) {
			try {
				Bundle owned = mService.getPurchases(3, getPackageName(), "inapp", null);
				ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				if (owned.getInt("RESPONSE_CODE") == 0 && items != null && items.contains(PREMIUM)) {
					return false;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/** The priority questions this device may still send. */
	public int getCurrentAvailablePriority() {
		// Reads 0 when the preference was never set.
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("currentAvailablePriority", 0);
	}

	public void decreaseCurrentAvailablePriority() {
		// Reads, subtracts one and writes in two steps, so from 0 it stores -1; commit writes
		// before returning.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("currentAvailablePriority", getCurrentAvailablePriority() - 1).commit();
	}

	public void loadMoPubBanner() {
		// Without ads the banner never gets a unit id or listener and never loads.
		if (!getAds()) {
			return;
		}
		res.moPubView.setAdUnitId(getString(R.string.banner_id));
		res.moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
			@Override
			public void onBannerLoaded(MoPubView banner) {
				// The banner's load result makes the game scene show or hide it, so a game scene
				// must be set in resourceManager when the result arrives.
				res.getGameScene().showBanner();
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				res.getGameScene().hideBanner();
			}
		});
		res.moPubView.loadAd();
	}

	private NativeAd nativeAd(final android.view.ViewGroup container) {
		final NativeAd ad = new NativeAd(this, getString(R.string.native_id));
		ad.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded(Ad loaded) {
				// Binds the loaded ad to the container it was built for.
				ad.registerViewForInteraction(container);
			}

			@Override
			public void onError(Ad failed, AdError error) {
			}

			@Override
			public void onAdClicked(Ad clicked) {
			}
		});
		return ad;
	}

	public void showNativeAd() {
		// Both the purchase state and the shared native switch must allow it; getAds asks the
		// store on each call.
		if (getAds() && res.isNativeEnabled()) {
			currentNativeAd.loadAd();
		}
	}

	public void showNativeAd2() {
		if (getAds() && res.isNativeEnabled()) {
			currentNativeAd2.loadAd();
		}
	}

	public void showSkipButton() {
		// Posted to the UI thread because views may only change there, while callers can be on the
		// engine's thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				skipButton.setVisibility(View.VISIBLE);
			}
		});
	}
}
