/*
 * Builds and runs the main menu scene. On construction it maps the device locale to a shared
 * language code, reads purchase settings from Parse config and the billing service, lays out the
 * play, language, suggest, my-questions and promotion buttons, and may cover everything with a
 * house-ad overlay. Each overlay (house ads, suggestion form, priority choice, premium offer,
 * survey advice) first unregisters the menu touch areas, and its close path registers them again,
 * so opening and closing must come in pairs. A suggested question goes from the form texts through
 * a Parse query for the highest idQ to a new Parse object, whose id is then stored in the local
 * database. The offerwall listener callbacks finish priority submissions and the ad-removal
 * reward, using the shared flags userSendQuestion, isPriority and isFromGame.
 */
package com.es.que.prefieres.scenes;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.es.que.prefieres.BaseScene;
import com.es.que.prefieres.DataBase;
import com.es.que.prefieres.R;
import com.es.que.prefieres.manager.resourceManager;
import com.es.que.prefieres.manager.sceneManager;
import com.es.que.prefieres.network.AdNetwork;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.parse.ConfigCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;
import com.pollfish.main.PollFish;
import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The scene is also the offerwall listener: initSuperSonic registers this instance, so the credit
 * and close callbacks at the end of the class run against this scene's fields.
 */
public class menuScene extends BaseScene implements OfferwallListener{

	/**
	 * Request code passed to startActivityForResult when the account picker is opened from the
	 * EULA dialog.
	 */
	private static final int REQUEST_CODE_EMAIL = 1;
	/**
	 * later, send, fullrct, ok, close, yes, no, rct and rct_houseAds are rebuilt each time their
	 * overlay opens, so they always refer to the most recently shown overlay.
	 */
	private Rectangle later, no, send,fullrct, close, ok, yes,rctwould18, rct,rct_houseAds, rctEnglish, rctSpanish,rctGerman,rctFrench,rctItalian,rctPortuguese, rPlayInEnglish, rMore;
	private Text wouldText,rOverviewText,rSuggestText;
	private Sprite would18, sHardPlay, sMediumPlay,tycoon;
	private Text currentText;
	/**
	 * Shared by every handler that opens a browser intent: each handler sets link first and then
	 * posts a runnable that reads it on the UI thread.
	 */
	private String link;
	private Rectangle rPlay,rSuggest,rOverview,rRemove;
	resourceManager res = resourceManager.getInstance();
	sceneManager scene = sceneManager.getSceneInstance();
	/**
	 * w and h are the 800 by 480 layout size that every position in the scene is computed from,
	 * with the origin at the bottom left, so h-50 is near the top edge.
	 */
	private int w = 800, h = 480, maxIdQ;
	private Text noPriority, yesPriority,infoPriority,englishTxt,spanishTxt,germanTxt,frenchTxt,italianTxt,portugueseTxt;
	/**
	 * Copied once at construction. Later changes to activity.houseAds, such as the one made by the
	 * close button, do not change which of tycoon or rMore the register and unregister helpers
	 * touch.
	 */
	boolean showHouseAds = res.activity.houseAds;
	AdNetwork houseAds = res.activity.getHouseAdsNetwork();
	/**
	 * userSendQuestion stays true from doSuggest until removeSuggest, and while it is true an
	 * offerwall credit sends the pending question as a priority question.
	 */
	private boolean userSendQuestion = false, priorityIsApproved = false;
	/**
	 * Read asynchronously inside getLastIdQAndInsert's callback, so it must already hold 0 or 1
	 * before that method is called.
	 */
	private int isPriority = 0;
	/**
	 * Set from outside through setIsFromGame and cleared in onOfferwallClosed and after the
	 * ad-removal reward.
	 */
	public boolean isFromGame = false;
	private boolean inAppPurchaseEnabled = true;
	public Supersonic mMediationAgent;
	private Rectangle firstQ, secondQ;
	private Text firstQ_txt,secondQ_txt;
	private ParseObject message;
	public String premiumId,premiumPrice;
	private String advertisingId;
	private DataBase db;
	private TimerHandler countdown;
	/**
	 * Direction flag for the swinging play sprite: true while its rotation is rising toward 11,
	 * false while it is falling toward -11.
	 */
	boolean rotationPositive = true;
	
	/**
	 * The order of steps matters. db must exist before any handler opens it, getInApp runs
	 * synchronously so premiumId and premiumPrice are filled before the premium overlay can read
	 * them, and defineButtons must run before showHouseAds because that method uses rRemove and
	 * unregisters the button touch areas.
	 */
	public menuScene()
	{
		db = new DataBase(res.activity);
		getLanguage();
		getParseConfig();
		getInApp();
		res.registerMenuScene(this);
		defineBackground();
		defineButtons();
		if(showHouseAds)
		{
			showHouseAds(houseAds);
		}
		else {
			// Without house ads, a five-second timer is registered whose only action is to
			// unregister itself.
			countdown = new TimerHandler(5, new ITimerCallback() {

				@Override
				public void onTimePassed(TimerHandler pTimerHandler) {
					unregisterUpdateHandler(countdown);
				}
			});
			registerUpdateHandler(countdown);
		}

	}

	public void defineBackground()
	{
		// The background sprite sits at 400,240, the center of the 800 by 480 layout.
		setBackground(new SpriteBackground(new Sprite(400, 240, res.backgroundTxte, res.vbo)));

	}

	/**
	 * Maps the default locale's language code to res.language: es→1, pt→3, de→4, fr→5, it→6, and
	 * anything else→2. The same numbers select the Parse class in getLastIdQAndInsert, where 2 is
	 * the English class, so a Japanese locale plays and submits in English.
	 */
	private void getLanguage() 
	{
		if(java.util.Locale.getDefault().getLanguage().contentEquals("es"))
		{
			res.language=1;
		}
		else if(java.util.Locale.getDefault().getLanguage().contentEquals("pt"))
		{
			res.language=3;
		}
		else if(java.util.Locale.getDefault().getLanguage().contentEquals("de"))
		{
			res.language=4;
		}
		else if(java.util.Locale.getDefault().getLanguage().contentEquals("fr"))
		{
			res.language=5;
		}
		else if(java.util.Locale.getDefault().getLanguage().contentEquals("it"))
		{
			res.language=6;
		}
		else 
		{
			res.language=2;
		}

	}

	public void defineButtons()
	{
		// Top-left quarter of the screen, 400 wide and 240 high, centered at 200,360. Each release
		// re-reads the locale, so a language picked with a flag button is replaced by the device
		// language here.
		rPlay = new Rectangle(200, 360, 400, 240, res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pTouchEvent.isActionDown())
				{  
					setScale(1.1F);
				}
				if(pTouchEvent.isActionUp())
				{
					getLanguage();
					res.registerMyQuestions(false);
					// Scene loading and the database run on the UI thread. The database is opened
					// before the EULA value is read and closed after the scene load is requested.
					res.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							db.open();
							scene.setNameScene("Game");
							if(db.getEULA()!=999)
							{
								scene.loadAndCreateGameScene(2);
							}
							else {
								scene.loadAndCreateGameScene(2);
							}
							db.close();
						}
					});
					setScale(1);

				}
				return true;
			};
		};
		
		// This sprite is created but never attached or registered here, so its touch handler and
		// its swing animation only take effect once something attaches it.
		new Sprite(660, 380, res.playTxte, res.vbo){

			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pTouchEvent.isActionDown())
				{  
					setScale(1.1F);
				}
				if(pTouchEvent.isActionUp())
				{
					scene.loadAndCreateGameScene(1);
					setScale(1);
				}
				return true;
			};
			
			@Override
			protected void onManagedUpdate(float pSecondsElapsed) {
				super.onManagedUpdate(pSecondsElapsed);
				
				// Swings by 0.04 degrees each update between about -11 and 11 degrees. Starting
				// from 0 it needs 275 updates to pass 11, then about 550 to fall past -11, where
				// rotationPositive flips back to true.
				if(getRotation()<11 && rotationPositive)
				{
					setRotation(getRotation()+ 0.04F);
				}
				else {
					rotationPositive = false;
					setRotation(getRotation()- 0.04F);
					if(getRotation()< -11 )
					{
						rotationPositive = true;
					}
				}
			}
		};
		// Suggest button on the right half, 400 by 130, centered at 600,420. Its fill alpha is set
		// to 0 later, so only its icon and label show.
		rSuggest = new Rectangle(600, 420, 400, 130, res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pTouchEvent.isActionDown())
				{
					setScale(1.1F);
					rSuggestText.setColor(Color.YELLOW);
				}
				if(pTouchEvent.isActionUp())
				{
					rSuggestText.setColor(Color.WHITE);
					// The choice on release runs in this order. Purchases enabled with no stored
					// priority opens the premium offer. Otherwise a completed survey goes straight
					// to the form, and a received but uncompleted survey with no priority shows
					// the survey advice. Every other case also opens the form. For example, with
					// purchases disabled by config, surveyReceived true and priority 0, the survey
					// advice appears.
					if(inAppPurchaseEnabled && res.activity.getCurrentAvailablePriority()<1)
					{
						showInApp();
					}else{
						if(res.activity.surveyCompleted)
						{
							doSuggest();
						} 
						else if(res.activity.surveyReceived && res.activity.getCurrentAvailablePriority()<1)
						{
							showSurveyAdvice();
						} else{
							doSuggest();
						}
					}
					setScale(1);
				}
				return true;
			};
		};
		rOverview = new Rectangle(600, 290, 400, 130, res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
				if(pTouchEvent.isActionDown())
				{       
					setScale(1.1F);
					rOverviewText.setColor(Color.YELLOW);
				}
				if(pTouchEvent.isActionUp())
				{
					rOverviewText.setColor(Color.WHITE);
					setScale(1);

					// A row in the ranking table means the user has submitted at least one
					// question, since getLastIdQAndInsert writes one after each successful save.
					// If there is such a row, the scene switches with registerMyQuestions(true).
					// If the table is empty, only a toast is shown.
					db.open();
					Cursor cur = db.getRanking();
					if(cur.moveToNext())
					{
						if(res.activity.surveyCompleted)
						{
							res.registerMyQuestions(true);
							scene.loadAndCreateGameScene(2);
						} 
						else if(res.activity.surveyReceived)
						{
							res.registerMyQuestions(true);
							scene.loadAndCreateGameScene(2);
						} else{
							res.registerMyQuestions(true);
							scene.loadAndCreateGameScene(2);
						}
					} else { 
						res.activity.runOnUiThread(new Runnable() {

							@Override
							public void run() 
							{
								Toast.makeText(res.activity, "You do not have questions", Toast.LENGTH_LONG).show();
							}
						});
					}
					// The cursor and database are closed on both paths, after the branch has
					// finished using the cursor.
					cur.close();
					db.close();


				}
				return true;
			};

		};

		// Language
		Sprite english = new Sprite(100, h-50, res.p5Txte, res.vbo);
		// Each language row is a flag sprite at x=100, a label, and an invisible 300 by 70
		// rectangle centered at x=200 that takes the touches. The rows are 80 units apart, going
		// down from h-50.
		englishTxt = new Text(200, h-50 , res.menuFont, "English", res.vbo);
		rctEnglish = new Rectangle(200, h-50, 300, 70, res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pTouchEvent.isActionDown())
				{   
					englishTxt.setColor(Color.YELLOW);
					setScale(1.1F);
				}
				if(pTouchEvent.isActionUp())
				{
					englishTxt.setColor(Color.WHITE);
					// Flag buttons write the language code directly, with no locale check, and
					// start the game in that language. The codes match getLanguage: English 2,
					// Spanish 1, German 4, French 5, Italian 6, Portuguese 3.
					res.language=2;
					res.registerMyQuestions(false);
					scene.setNameScene("Game");
					scene.loadAndCreateGameScene(2);
					setScale(1);
				}
				return true;
			};
		};

		Sprite spanish = new Sprite(100, h-130, res.p6Txte, res.vbo);
		spanishTxt = new Text(200, h-130 , res.menuFont, "Español", res.vbo);
		rctSpanish = new Rectangle(200, h-130, 300, 70, res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pTouchEvent.isActionDown())
				{   
					spanishTxt.setColor(Color.YELLOW);
					setScale(1.1F);
				}
				if(pTouchEvent.isActionUp())
				{
					spanishTxt.setColor(Color.WHITE);
					res.language=1;
					res.registerMyQuestions(false);
					scene.setNameScene("Game");
					scene.loadAndCreateGameScene(2);
					setScale(1);
				}
				return true;
			};
		};

		Sprite german = new Sprite(100, h-210, res.p7Txte, res.vbo);
		germanTxt = new Text(200, h-210 , res.menuFont, "Deutsch", res.vbo);
		rctGerman = new Rectangle(200, h-210, 300, 70, res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pTouchEvent.isActionDown())
				{   
					germanTxt.setColor(Color.YELLOW);
					setScale(1.1F);
				}
				if(pTouchEvent.isActionUp())
				{
					germanTxt.setColor(Color.WHITE);
					res.language=4;
					res.registerMyQuestions(false);
					scene.setNameScene("Game");
					scene.loadAndCreateGameScene(2);
					setScale(1);
				}
				return true;
			};
		};

		Sprite french = new Sprite(100, h-290, res.p8Txte, res.vbo);
		frenchTxt = new Text(200, h-290 , res.menuFont, "Français", res.vbo);
		rctFrench = new Rectangle(200, h-290, 300, 70, res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pTouchEvent.isActionDown())
				{   
					frenchTxt.setColor(Color.YELLOW);
					setScale(1.1F);
				}
				if(pTouchEvent.isActionUp())
				{
					frenchTxt.setColor(Color.WHITE);
					res.language=5;
					res.registerMyQuestions(false);
					scene.setNameScene("Game");
					scene.loadAndCreateGameScene(2);
					setScale(1);
				}
				return true;
			};
		};

		Sprite italian = new Sprite(100, h-370, res.p10Txte, res.vbo);
		italianTxt = new Text(200, h-370 , res.menuFont, "Italiano", res.vbo);
		rctItalian = new Rectangle(200, h-370, 300, 70, res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pTouchEvent.isActionDown())
				{   
					setScale(1.1F);
					italianTxt.setColor(Color.YELLOW);
				}
				if(pTouchEvent.isActionUp())
				{
					italianTxt.setColor(Color.WHITE);
					res.language=6;
					res.registerMyQuestions(false);
					scene.setNameScene("Game");
					scene.loadAndCreateGameScene(2);
					setScale(1);
				}
				return true;
			};
		};


		Sprite portuguese = new Sprite(100, h-450, res.p9Txte, res.vbo);
		portugueseTxt = new Text(200, h-450 , res.menuFont,"Português", res.vbo);
		rctPortuguese = new Rectangle(200, h-450, 300, 70, res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pTouchEvent.isActionDown())
				{   
					portugueseTxt.setColor(Color.YELLOW);
					setScale(1.1F);
				}
				if(pTouchEvent.isActionUp())
				{
					portugueseTxt.setColor(Color.WHITE);
					res.language=3;
					res.registerMyQuestions(false);
					scene.setNameScene("Game");
					scene.loadAndCreateGameScene(2);
					setScale(1);
				}
				return true;
			};
		};

		// Each row follows the same steps: attach, register, hide the hit rectangle with alpha 0,
		// then move the label so its left edge sits at x=170. Text is positioned by its center, so
		// adding half its width left-aligns it; a 100-wide label ends up centered at 220.
		attachChild(english);
		attachChild(englishTxt);
		attachChild(rctEnglish);
		registerTouchArea(rctEnglish);     
		rctEnglish.setAlpha(0F);
		englishTxt.setX(170+englishTxt.getWidth()/2);

		attachChild(spanish);
		attachChild(spanishTxt);
		attachChild(rctSpanish);
		registerTouchArea(rctSpanish);
		rctSpanish.setAlpha(0F);
		spanishTxt.setX(170+spanishTxt.getWidth()/2);

		attachChild(german);
		attachChild(germanTxt);
		attachChild(rctGerman);
		registerTouchArea(rctGerman);
		rctGerman.setAlpha(0F);
		germanTxt.setX(170+germanTxt.getWidth()/2);

		attachChild(french);
		attachChild(frenchTxt);
		attachChild(rctFrench);
		registerTouchArea(rctFrench);
		rctFrench.setAlpha(0F);
		frenchTxt.setX(170+frenchTxt.getWidth()/2);

		attachChild(italian);
		attachChild(italianTxt);
		attachChild(rctItalian);
		registerTouchArea(rctItalian);
		rctItalian.setAlpha(0F);
		italianTxt.setX(170+italianTxt.getWidth()/2);

		attachChild(portuguese);
		attachChild(portugueseTxt);
		attachChild(rctPortuguese);
		registerTouchArea(rctPortuguese);
		rctPortuguese.setAlpha(0F);
		portugueseTxt.setX(170+portugueseTxt.getWidth()/2);
		
				// Plays in the other main language. An English locale gets code 1, the Spanish
				// class, and every other locale gets code 2, the English class. This matches the
				// "(in Spanish)" and "(in English)" labels built below.
				rPlayInEnglish = new Rectangle(200, 120, 400, 240, res.vbo)
				{
					@Override
					public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
					{
						if(pTouchEvent.isActionDown())
						{
							setScale(1.1F);
						}
						if(pTouchEvent.isActionUp())
						{
							if(java.util.Locale.getDefault().getLanguage().contentEquals("en"))
							{
								res.language = 1;
							}
							else{
								res.language = 2;
							};
							res.registerMyQuestions(false);
							
							res.activity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									db.open();
									scene.setNameScene("Game");
									if(db.getEULA()!=999)
									{
										scene.loadAndCreateGameScene(2);
									}
									else {
										scene.loadAndCreateGameScene(2);
									}
									db.close();
								}
							});
							setScale(1);
						}
						return true;
					};
				};
				
				// Promotion sprite shown instead of rctwould18 when the Pollfish network's second
				// image value contains a fixed package identifier. Both open a browser intent on
				// that value, or on the house-ad link in house-ad mode.
				tycoon = new Sprite(600, 120, res.p3Txte, res.vbo)
				{
					@Override
					public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
					{
						if(pTouchEvent.isActionDown())
						{
							setScale(1.1F);
						}
						if(pTouchEvent.isActionUp())
						{
							if(showHouseAds)
							{
								link = houseAds.getLink();
								res.activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										try
										{
											// If no activity can handle the view intent, the
											// exception is caught and a toast is shown, so a
											// missing handler does not crash the touch path.
											res.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
											
										}catch(ActivityNotFoundException e)
										{
											Toast.makeText(res.activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
										}
									}
								});
							}
							else {
								resourceManager.getInstance().activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {

										try
										{
											// Without a Pollfish network object the tap does
											// nothing.
											if(res.activity.adnPollfish != null)
												res.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(res.activity.adnPollfish.getImg2())));

										}catch(ActivityNotFoundException e)
										{
											Toast.makeText(res.activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
										}

									}

								});
							}
							
							setScale(1);
						}
						return true;
					};
				};
				
				rctwould18 = new Rectangle(600, 170, 400, 130, res.vbo){
					@Override
					public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
					{
						if(pTouchEvent.isActionDown())
						{   
							setScale(1.1F);
							wouldText.setColor(Color.YELLOW);
						}
						if(pTouchEvent.isActionUp())
						{
							wouldText.setColor(Color.WHITE);
							if(showHouseAds)
							{
								link = houseAds.getLink();
								res.activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										try
										{
											res.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
											
										}catch(ActivityNotFoundException e)
										{
											Toast.makeText(res.activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
										}
									}
								});
							}
							else {
								resourceManager.getInstance().activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {

										try
										{
											if(res.activity.adnPollfish != null)
												res.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(res.activity.adnPollfish.getImg2())));

										}catch(ActivityNotFoundException e)
										{
											Toast.makeText(res.activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
										}

									}

								});
							}
							
							setScale(1);
						}
						return true;
					};
				};
				
				// rMore has the same center as rctwould18. Only one of them is attached, decided
				// by showHouseAds further down.
				rMore = new Rectangle(600, 170, 400, 120, res.vbo){
					@Override
					public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
					{
						if(pTouchEvent.isActionDown())
						{
							setScale(1.1F);
						}
						if(pTouchEvent.isActionUp())
						{
							if(showHouseAds)
							{
								link = houseAds.getLink();
								res.activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										
										try
										{
											res.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
											
										}catch(ActivityNotFoundException e)
										{
											Toast.makeText(res.activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
										}
									}
								});
							}
							else {
								resourceManager.getInstance().activity.runOnUiThread(new Runnable() {
									
									@Override
									public void run() {

										// Outside house-ad mode this button loads the activity's
										// interstitial instead of opening a link. rMore is only
										// attached in house-ad mode, so this branch runs only if
										// that attachment rule changes.
										res.activity.fbInterstitial.loadAd();

									}

								});
							}
							
							setScale(1);
						}
						return true;
					};
				};
				// rRemove is built here but attached later, only by showHouseAds or
				// showSurveyAdvice, and only when it has no parent yet.
				rRemove = new Rectangle(600, 65, 400, 130, res.vbo)
				{
					@Override
					public boolean onAreaTouched(TouchEvent pTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
					{
						if(pTouchEvent.isActionDown())
						{
							setScale(1.1F);
						}
						if(pTouchEvent.isActionUp())
						{
							setScale(1);
							showSurveyAdvice();
						}
						return true;
					};
				};
				rPlay.setColor(0.47f,0.40f,1.0f);
				rPlayInEnglish.setColor(0.57f,0.60f,1.0f);
				// The fourth argument is alpha 0, so the suggest and overview rectangles stay
				// invisible while their children still draw.
				rSuggest.setColor(0.51f,0.09f,0.09f,0.00f);
				rOverview.setColor(0.47f,0.80f,1.0f,0.00f);
				rMore.setColor(0.85f,0.99f,0.09f);

				attachChild(rSuggest);
				registerTouchArea(rSuggest);
				attachChild(rOverview);
				registerTouchArea(rOverview);


				// Only one promotion button is attached. In house-ad mode it is rMore. Otherwise
				// it is tycoon or rctwould18, depending on the Pollfish second image value. When
				// there is no Pollfish network object, neither is attached.
				if(showHouseAds)
				{
					attachChild(rMore);
					registerTouchArea(rMore);

				}
				else if (res.activity.adnPollfish != null) {
					if(res.activity.adnPollfish.getImg2().contains("com.us.tube.tycoon"))
					{
						attachChild(tycoon);
						registerTouchArea(tycoon);
					} else if(!res.activity.adnPollfish.getImg2().contains("com.us.tube.tycoon"))
					{
						attachChild(rctwould18);
						registerTouchArea(rctwould18); 
					}
				}
				
				
				
				rSuggest.attachChild(new Sprite(0, rSuggest.getHeight()/2, res.askTxte, res.vbo));
				rSuggestText = new Text(rSuggest.getWidth()/2, rSuggest.getHeight()/2, res.menuFont, res.activity.getResources().getString(R.string.suggest), res.vbo);
				
				// The overview label is sized from rSuggest, which has the same 400 by 130 size as
				// rOverview, so the positions match.
				rOverviewText = new Text(rSuggest.getWidth()/2, rSuggest.getHeight()/2, res.menuFont, res.activity.getResources().getString(R.string.myQuestions), res.vbo);
				
				// Left-aligns both labels at x=80 inside their 400-wide rectangles: 200-120 gives
				// the left edge, and half the text width moves the center to it.
				rSuggestText.setX(rSuggest.getWidth()/2-120+(rSuggestText.getWidth()/2));
				rOverviewText.setX(rSuggest.getWidth()/2-120+(rOverviewText.getWidth()/2));
				
				rSuggest.attachChild(rSuggestText);
				rOverview.attachChild(rOverviewText);
				
				rOverview.attachChild(new Sprite(0, rOverview.getHeight()/2, res.readTxte, res.vbo));
				// rctwould18 is configured even when it is not attached, because
				// unRegisterTouchAreas and removeSuggest refer to it in every mode.
				rctwould18.setAlpha(0);

				would18 = new Sprite(0, rctwould18.getHeight()/2, res.p4Txte, res.vbo);
				rctwould18.attachChild(would18);
				wouldText = new Text(rctwould18.getWidth()/2, rctwould18.getHeight()/2, res.menuFont, res.activity.getResources().getString(R.string.death)+"\n"+"+18 Version", res.vbo);

				rctwould18.attachChild(wouldText);
				wouldText.setX(rctwould18.getWidth()/2-120+(wouldText.getWidth()/2));
				
				Text playTxt = new Text(rPlay.getWidth()/2, rPlay.getHeight()/2, res.menuFontPlay, res.activity.getResources().getString(R.string.play), res.vbo);
				Text playEnglishTxt;
				// The label describes the language rPlayInEnglish will switch to, so it uses the
				// same locale test as that button's handler.
				if(java.util.Locale.getDefault().getLanguage().contentEquals("en"))
				{
					 playEnglishTxt = new Text(rPlay.getWidth()/2, rPlay.getHeight()/2, res.menuFontPlay, "       PLAY"+"\n"+" (in Spanish)", res.vbo);
				}
				else{
					 playEnglishTxt = new Text(rPlay.getWidth()/2, rPlay.getHeight()/2, res.menuFontPlay, "       PLAY"+"\n"+" (in English)", res.vbo);
				};
				playEnglishTxt.setScale(0.80F);
				
				
				rPlay.attachChild(playTxt);
				rPlayInEnglish.attachChild(playEnglishTxt);
				
				final Text rMoretxt = new Text(rMore.getWidth()/2, rMore.getHeight()/2, res.menuFont, "MORE GAMES", res.vbo);
				rMoretxt.setColor(Color.BLACK);
				rMore.attachChild(rMoretxt);

				//lines
				Rectangle hLine = new Rectangle(610, h/2+5, 400, 15, res.vbo);
				hLine.setColor(Color.YELLOW);

				Rectangle verticalLine = new Rectangle(w/2+5, h/2, 15, h, res.vbo);
				verticalLine.setColor(Color.YELLOW);

				Rectangle hLineHouseAds = new Rectangle(610, 350, 400, 15, res.vbo);
				hLineHouseAds.setColor(Color.YELLOW);
	}

	/**
	 * Asks the billing service, using API version 3, for details of the one product ID in the
	 * list. A RESPONSE_CODE of 0 is the billing API's success value. Each entry in DETAILS_LIST
	 * overwrites premiumId and premiumPrice, so with several entries the last one wins. When
	 * mService is null, both stay null and the premium overlay shows no price.
	 */
	private void getInApp()
	{
		if(res.activity.mService != null)
		{
			ArrayList<String> skuList = new ArrayList<String>();
			skuList.add("freetopremium");
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

			Bundle skuDetails;
			try {
				skuDetails = res.activity.mService.getSkuDetails(3, res.activity.getPackageName(), "inapp", querySkus);
				int response = skuDetails.getInt("RESPONSE_CODE");
				if (response == 0) {
					ArrayList<String> responseList
					= skuDetails.getStringArrayList("DETAILS_LIST");

					for (String thisResponse : responseList) {
						JSONObject object;
						object = new JSONObject(thisResponse);
						premiumId = object.getString("productId");
						premiumPrice = object.getString("price");
					}
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The back key only draws a doubled play sprite with a "closing . . ." label in the center. No
	 * scene change or finish call happens in this method.
	 */
	@Override
	public void onBackKeyPressed() 
	{
		Sprite exit = new Sprite(400, 240, res.playTxte, res.vbo);
		Text closing = new Text(exit.getWidth()/2, exit.getHeight()/2, res.menuFont, "closing . . .", res.vbo);
		exit.attachChild(closing);
		attachChild(exit);
		exit.setScale(2);
	}

	@Override
	public sceneManager.sceneType getSceneType() 
	{
		return null;
	}

	@Override
	public void disposeScene() 
	{
	}

	/**
	 * The advertising ID lookup blocks, and any of the four caught exceptions leaves advertisingId
	 * unchanged. On the first call that value is null, and the concatenation below then produces
	 * the text "null" followed by the number. A random number from 1 to 999999 is appended, so
	 * each call gives a different user ID for the offerwall.
	 */
	public void initSuperSonic()
	{
		// create offerwall object
		try
		{
			advertisingId  = AdvertisingIdClient.getAdvertisingIdInfo(res.activity).getId();
		}catch(IllegalStateException e)
		{
			e.printStackTrace();
		} catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		int ran = new Random().nextInt(999999) + 1;
		advertisingId = advertisingId + ran;
		mMediationAgent = SupersonicFactory.getInstance();
		mMediationAgent.setOfferwallListener(this);
		// This scene is registered as the listener before initOfferwall, so the init and credit
		// callbacks reach it from the start.
		SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
		// Initialize the SDK
		mMediationAgent.initOfferwall(res.activity, "YOUR_SUPERSONIC_APP_KEY", advertisingId);
	}

	/**
	 * Opens the suggestion form: it marks a submission as pending, prepares the offerwall for a
	 * possible priority payment, disables the menu, and draws a 90% black overlay with SEND, EXIT
	 * and two tap-to-edit choice boxes.
	 */
	private void doSuggest()
	{
		userSendQuestion = true;
		initSuperSonic();
		unRegisterTouchAreas();
		fullrct = new Rectangle(w/2, h/2, w, h, res.vbo);
		fullrct.setColor(0,0,0,0.9f);
		attachChild(fullrct);

		// SEND is positioned at 1/11.2 of the overlay height, about y=43, left of center.
		send = new Rectangle(w/2-250, fullrct.getHeight()/11.2f, 250,100, res.vbo)
		{
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{	
				if(pSceneTouchEvent.isActionDown()){
					setScale(1.2f);
				}
				if(pSceneTouchEvent.isActionUp()){
					// The checks run in order and stop at the first failure. Both choices must
					// differ from their placeholder labels, and each may be at most 60 characters.
					// For example, a 61-character first choice gets the "too long" toast even when
					// the second is still the placeholder.
					if(firstQ_txt.getText().toString().contentEquals("Insert first"))
					{
						resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

							@Override
							public void run() 
							{
								Toast.makeText(res.activity, "Fill the first choice", Toast.LENGTH_LONG).show();
							}
						});
					} else if(secondQ_txt.getText().toString().contentEquals("Insert second"))
					{
						resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

							@Override
							public void run() 
							{
								Toast.makeText(res.activity, "Fill the second choice", Toast.LENGTH_LONG).show();
							}
						});
					} else if(firstQ_txt.getText().toString().length()>60)
					{

						resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

							@Override
							public void run() 
							{
								Toast.makeText(res.activity, "First choice too long", Toast.LENGTH_LONG).show();
							}
						});
					} else if(secondQ_txt.getText().toString().length()>60)
					{

						resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

							@Override
							public void run() 
							{
								Toast.makeText(res.activity, "Second choice too long", Toast.LENGTH_LONG).show();
							}
						});
					} else {
						// The form controls are removed from the overlay but fullrct stays until
						// removeSuggest. The choice texts remain readable for the asynchronous
						// insert.
						fullrct.detachChild(later);
						fullrct.detachChild(send);
						fullrct.detachChild(firstQ);
						fullrct.detachChild(secondQ);

						unregisterTouchArea(later);
						unregisterTouchArea(send);
						unregisterTouchArea(firstQ);
						unregisterTouchArea(secondQ);
						// With no stored priority credits the user is asked whether to earn one
						// through the offerwall. With at least one credit, the question is sent as
						// priority at once and one credit is used.
						if(res.activity.getCurrentAvailablePriority()<1)
						{
							showPriorityConfirmation();
						} else{
							isPriority = 1;
							getLastIdQAndInsert();
							res.activity.decreaseCurrentAvailablePriority();
							removeSuggest();
						}
					}
					setScale(1);
				}
				return true;
			};
		};
		final Text yesTxt = new Text(send.getWidth()/2, send.getHeight()/2, res.menuFont, "SEND", res.vbo);
		yesTxt.setScale(0.6F);
		send.attachChild(yesTxt);
		send.setColor(0.47f,0.40f,1.0f);
		fullrct.attachChild(send);
		registerTouchArea(send);

		// EXIT discards the form without sending. removeSuggest clears userSendQuestion, so a
		// later offerwall credit no longer submits this question.
		later = new Rectangle(w/2+250, fullrct.getHeight()/11.2f, 250,100, res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				if(pSceneTouchEvent.isActionDown())
				{   
					setScale(1.2f);

				}
				if(pSceneTouchEvent.isActionUp()){
					setScale(1f);

					fullrct.detachChild(later);
					fullrct.detachChild(send);
					fullrct.detachChild(firstQ);
					fullrct.detachChild(secondQ);

					unregisterTouchArea(later);
					unregisterTouchArea(send);
					unregisterTouchArea(firstQ);
					unregisterTouchArea(secondQ);
					removeSuggest();
				} 

				return true;
			};
		};
		final Text noTxt = new Text(later.getWidth()/2, later.getHeight()/2, res.menuFont, "EXIT", res.vbo);
		noTxt.setScale(0.6F);
		later.attachChild(noTxt);
		later.setColor(0.47f,0.40f,1.0f);
		fullrct.attachChild(later);
		registerTouchArea(later);

		firstQ = new Rectangle(w/2, fullrct.getHeight()/1.4f, 650,150, res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				if(pSceneTouchEvent.isActionDown())
				{   
					setScale(1.2f);
				}
				if(pSceneTouchEvent.isActionUp())
				{
					setScale(1f);
					// currentText tells updateText which box receives text from the edit field.
					// The first box uses edText and the second uses edText2, and each is made
					// visible on the UI thread.
					currentText = firstQ_txt;
					resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							resourceManager.getInstance().edText.setVisibility(View.VISIBLE);
						};
					});
				}
				return true;
			}
		};
		firstQ.setColor(0.51f,0.09f,0.09f);
		fullrct.attachChild(firstQ);
		registerTouchArea(firstQ);
		// blank placeholder sized to reserve the text buffer
		firstQ_txt= new Text(firstQ.getWidth()/2, firstQ.getHeight()/2, res.menuFont, "                                                                                         ", res.vbo);

		// "Insert first" is both the shown prompt and the exact string SEND compares against, so
		// the two must stay identical.
		firstQ_txt.setText("Insert first");
		firstQ_txt.setScale(0.6F);
		firstQ.attachChild(firstQ_txt);

		secondQ = new Rectangle(w/2, fullrct.getHeight()/2.3f, 650,150, res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				if(pSceneTouchEvent.isActionDown())
				{   
					setScale(1.2f);
				}
				if(pSceneTouchEvent.isActionUp())
				{
					currentText = secondQ_txt;
					resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							resourceManager.getInstance().edText2.setVisibility(View.VISIBLE);
						};
					});

					setScale(1);
				}

				return true;
			}
		};
		secondQ.setColor(0.47f,0.40f,1.0f);
		fullrct.attachChild(secondQ);
		registerTouchArea(secondQ);
		secondQ_txt= new Text(secondQ.getWidth()/2, secondQ.getHeight()/2, res.menuFont, "                                                                                         ", res.vbo);
		// Like the first box, the placeholder must match SEND's "Insert second" check.
		secondQ_txt.setText("Insert second");
		secondQ_txt.setScale(0.6F);
		secondQ.attachChild(secondQ_txt);
	}

	/**
	 * Adds a yes/no choice to the already open suggestion overlay. It runs only after SEND has
	 * passed validation and removed the form controls.
	 */
	private void showPriorityConfirmation()
	{
		infoPriority = new Text(w/2, h/2+100, res.houseAdsFont, res.activity.getResources().getString(R.string.priorityInfo)
				, res.vbo);
		infoPriority.setScale(1.4F);
		fullrct.attachChild(infoPriority);

		yesPriority = new Text(w/2-250, fullrct.getHeight()/6.2f, res.houseAdsFont2, res.activity.getResources().getString(R.string.yesPriority), res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				if(pSceneTouchEvent.isActionDown())
				{   
					setScale(2.5f);
				}
				if(pSceneTouchEvent.isActionUp()){
					setScale(2.2f);
					// Yes does not insert anything here. The question is sent later from
					// onOfferwallAdCredited, once a credit arrives while userSendQuestion is still
					// true.
					mMediationAgent.showOfferwall();
					resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

						@Override
						public void run() 
						{
							Toast.makeText(res.activity, "The question will be send automatically after this offer is completed", Toast.LENGTH_LONG).show();
						}
					});

				}
				return true;
			};
		};

		noPriority = new Text(w/2+230, fullrct.getHeight()/6.2f, res.houseAdsFont2,res.activity.getResources().getString(R.string.noPriority), res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				if(pSceneTouchEvent.isActionDown())
				{   
					setScale(2.5f);
				}
				if(pSceneTouchEvent.isActionUp()){
					setScale(2.2f);
					resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

						@Override
						public void run() 
						{
							Toast.makeText(res.activity, "Question sent without priority! Status: Pending approval", Toast.LENGTH_LONG).show();
						}
					});
					// No sends at once as a normal question. isPriority is set before the insert
					// because the Parse callback reads it later.
					isPriority = 0;
					getLastIdQAndInsert();
					removeSuggest();

				}
				return true;
			};
		};

		yesPriority.setScale(2.2F);
		noPriority.setScale(2.2F);
		yesPriority.setColor(Color.YELLOW);
		noPriority.setColor(Color.YELLOW);
		fullrct.attachChild(yesPriority);
		fullrct.attachChild(noPriority);
		registerTouchArea(yesPriority);
		registerTouchArea(noPriority);
	}

	/**
	 * Called from outside with edited text. It does nothing until a choice box has been tapped and
	 * currentText is set.
	 */
	public void updateText(String text)
	{
		if(currentText !=null)
		currentText.setText(text);
	}

	public void showHouseAds(AdNetwork houseAds)
	{
		// The remove-ads button is added once, and only when a survey has been received. hasParent
		// prevents attaching the same entity twice on later calls.
		if(!rRemove.hasParent())
		{
			if(res.activity.surveyReceived)
			{
				attachChild(rRemove);
				registerTouchArea(rRemove);
				rRemove.attachChild(new Text(rRemove.getWidth()/2, rRemove.getHeight()/2, res.menuFont, "remove ads", res.vbo));
				rRemove.setColor(0.57f,0.40f,1.0f);
			}
		}
		unRegisterTouchAreas();
		rct_houseAds = new Rectangle(400, 240, w, h, res.vbo);
		rct_houseAds.setColor(0,0,0,0.9f);

		link = houseAds.getLink();
		// nextInt(3)+1 yields 1, 2 or 3, so the OK target is chosen evenly from the network's
		// link, image and second image values. The assignment above is then always replaced.
		int ran = new Random().nextInt(3) + 1;
		switch(ran)
		{
		case 1:
			link=houseAds.getLink();
			break;
		case 2:
			link = houseAds.getImg();
			break;
		case 3:
			link = houseAds.getImg2();
			break;
		}

		Text welcome = new Text(w/2, h-70, res.menuFont, res.activity.getResources().getString(R.string.welcome), res.vbo);
		Text appName = new Text(w/2, h-100, res.menuFont, res.activity.getResources().getString(R.string.app_name), res.vbo);
		appName.setColor(1.0f,0.50f,1.0f);
		Text info = new Text(w/2, h/2, res.menuFont, res.activity.getResources().getString(R.string.houseAds), res.vbo);

		rct_houseAds.attachChild(welcome);
		rct_houseAds.attachChild(appName);
		rct_houseAds.attachChild(info);

		ok = new Rectangle(w/2, rct_houseAds.getHeight()/11.2f, 250,100, res.vbo)
		{
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pSceneTouchEvent.isActionDown()){
					ok.setScale(1.2f);
				}
				if(pSceneTouchEvent.isActionUp()){
					ok.setScale(1f);

					res.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							try{

								res.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));

							}catch(ActivityNotFoundException e)
							{
								Toast.makeText(res.activity, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
							}
						}
					});
				}
				return true;
			};
		};
		final Text yesTxt = new Text(ok.getWidth()/2, ok.getHeight()/2, res.menuFont, "OK", res.vbo);
		yesTxt.setScale(0.6F);
		ok.attachChild(yesTxt);
		ok.setColor(1.0f,0.5f,0);

		close = new Rectangle(w-50, h-50, 30, 30, res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				// Close responds only to release. It ends house-ad display for the activity and,
				// when a survey is available, opens the survey advice straight away.
				if(pSceneTouchEvent.isActionUp())
				{    
					removeHouseAds();
					res.activity.houseAds = false;
					if(res.activity.surveyReceived)
						showSurveyAdvice();
				} 
				return true;
			};
		};

		final Text noTxt = new Text(close.getWidth()/2, close.getHeight()/2, res.menuFont, "X", res.vbo);
		noTxt.setScale(0.6F);
		close.attachChild(noTxt);
		close.setColor(1.0f,0.5f,0);

		attachChild(rct_houseAds);
		attachChild(ok);
		attachChild(close);

		registerTouchArea(ok);
		registerTouchArea(close);

	}

	/**
	 * Turns off every menu button before an overlay opens so touches cannot reach the menu
	 * underneath. The promotion button and rRemove follow the house-ad mode copied at
	 * construction.
	 */
	private void unRegisterTouchAreas()
	{
		unregisterTouchArea(rctEnglish);
		unregisterTouchArea(rctSpanish);
		unregisterTouchArea(rctGerman);
		unregisterTouchArea(rctFrench);
		unregisterTouchArea(rctItalian);
		unregisterTouchArea(rctPortuguese);
		unregisterTouchArea(rctwould18);
		unregisterTouchArea(rPlay);
		unregisterTouchArea(rPlayInEnglish);
		if(!showHouseAds)
		unregisterTouchArea(tycoon);
		else
		unregisterTouchArea(rMore);           
		unregisterTouchArea(rSuggest);
		unregisterTouchArea(rOverview);
		if(showHouseAds)
		unregisterTouchArea(rRemove);
	}

	/**
	 * Restores the menu areas after the house-ad overlay. rctwould18 and rRemove are not
	 * re-registered here.
	 */
	private void removeHouseAds()
	{
		detachChild(rct_houseAds);
		detachChild(ok);
		detachChild(close);

		unregisterTouchArea(ok);
		unregisterTouchArea(close);

		registerTouchArea(rctEnglish);
		registerTouchArea(rctSpanish);
		registerTouchArea(rctGerman);
		registerTouchArea(rctFrench);
		registerTouchArea(rctItalian);
		registerTouchArea(rctPortuguese);
		registerTouchArea(rSuggest);
		registerTouchArea(rOverview);

		registerTouchArea(rPlay);
		registerTouchArea(rPlayInEnglish);
		if(!showHouseAds)
			registerTouchArea(tycoon);
			else
			registerTouchArea(rMore);           

	}

	/**
	 * Closes the suggestion overlay and restores the menu. The noPriority null check covers the
	 * case where the priority choice was never shown. The three priority texts are always created
	 * together, so noPriority being non-null implies the other two exist.
	 */
	private void removeSuggest()
	{
		// rctwould18 is attached only in one promotion mode, so it is re-registered only if it is
		// on screen.
		if(rctwould18.hasParent())
			registerTouchArea(rctwould18);
		userSendQuestion = false;
		detachChild(fullrct);

		if(noPriority !=null)
		{
			if(noPriority.hasParent())
			{
				fullrct.detachChild(noPriority);
				unregisterTouchArea(noPriority);
			}

			if(yesPriority.hasParent())
			{        
				fullrct.detachChild(yesPriority);
				unregisterTouchArea(yesPriority);
			}

			if(infoPriority.hasParent())
			{
				fullrct.detachChild(infoPriority);
			}
		}

		registerTouchArea(rctEnglish);
		registerTouchArea(rctSpanish);
		registerTouchArea(rctGerman);
		registerTouchArea(rctFrench);
		registerTouchArea(rctItalian);
		registerTouchArea(rctPortuguese);
		registerTouchArea(rSuggest);
		registerTouchArea(rOverview);
		registerTouchArea(rPlay);
		registerTouchArea(rPlayInEnglish);
		if(!showHouseAds)
			registerTouchArea(tycoon);
			else
			registerTouchArea(rMore);           

	}

	/**
	 * Premium offer overlay. It shares rct, yes and no with the survey advice, so both close
	 * through removeSurveyAdvice.
	 */
	private void showInApp()
	{
		unRegisterTouchAreas();
		rct = new Rectangle(400, 240, w, h, res.vbo);
		rct.setColor(0,0,0,0.9f);

		Text info = new Text(w/2, h-50, res.menuFont, res.activity.getResources().getString(R.string.premiumTitle), res.vbo);
		// Each line is left-aligned at its own x offset by adding half the text width, since Text
		// is positioned by its center.
		info.setX(125+(info.getWidth()/2));
		info.setColor(Color.WHITE);
		info.setScale(1.8F);
		rct.attachChild(info);

		Text info2 = new Text(w/2, h-110, res.menuFont, res.activity.getResources().getString(R.string.premiumHeading), res.vbo);
		info2.setX(80+(info2.getWidth()/2));
		info2.setColor(0.75686276f,0.75686276f,0.75686276f);
		info2.setScale(1);
		rct.attachChild(info2);

		Text info4 = new Text(w/2, h-180, res.menuFont, res.activity.getResources().getString(R.string.premiumDesc)
				, res.vbo);
		info4.setX(75+(info4.getWidth()/2));
		info4.setColor(Color.WHITE);
		info4.setScale(1.2F);
		rct.attachChild(info4);

		Text info3 = new Text(w/2, h-250, res.menuFont, res.activity.getResources().getString(R.string.premiumDescItems)
				, res.vbo);
		info3.setX(100+(info3.getWidth()/2));
		info3.setColor(Color.YELLOW);
		info3.setScale(1.2F);
		rct.attachChild(info3);

		Text info5 = new Text(w/2, h-320, res.menuFont, res.activity.getResources().getString(R.string.premiumPriority)
				, res.vbo);
		info5.setX(10+(info5.getWidth()/2));
		info5.setColor(0.75686276f,0.75686276f,0.75686276f);
		info5.setScale(0.8F);
		rct.attachChild(info5);

		yes = new Rectangle(w/2, 50, 250, 100, res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				if(pSceneTouchEvent.isActionUp())
				{    
					removeSurveyAdvice();
					res.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Bundle buyIntentBundle;
							try {
								// Requests a purchase intent for premiumId from the billing
								// service and starts it with request code 1001. The result is
								// delivered to the activity's onActivityResult, not to this scene.
								// premiumId comes from getInApp.
								buyIntentBundle = res.activity.mService.getBuyIntent(3, res.activity.getPackageName(), premiumId, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
								PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

								res.activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
										1001, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
										Integer.valueOf(0));

							} catch (RemoteException e) {
								e.printStackTrace();
							} catch (IntentSender.SendIntentException e) {
								e.printStackTrace();
							}
						}
					});
				} 
				return true;
			};
		};

		// A price label is added only when getInApp received product details.
		if(premiumPrice!=null)
		{
			Text yesTxt = new Text(yes.getWidth()/2, yes.getHeight()/2, res.menuFont, premiumPrice, res.vbo);
			yes.attachChild(yesTxt);
		}
		yes.setColor(1.0f,0.5f,0);

		no = new Rectangle(w-50, rct.getHeight()-50, 30, 30, res.vbo)
		{
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pSceneTouchEvent.isActionUp())
				{
					removeSurveyAdvice();
				} 
				return true;
			};
		};
		final Text noTxt = new Text(no.getWidth()/2, no.getHeight()/2, res.menuFont, "X", res.vbo);
		no.attachChild(noTxt);
		no.setColor(1.0f,0.5f,0);

		attachChild(rct);
		attachChild(yes);
		attachChild(no);

		registerTouchArea(yes);
		registerTouchArea(no);


	}

	/**
	 * Survey advice overlay. rRemove is attached only in house-ad mode, but the first call gives
	 * it a "REMOVE ADS" label and color in either mode.
	 */
	private void showSurveyAdvice()
	{	
		if(!rRemove.hasParent())
		{
			if(showHouseAds){
				attachChild(rRemove);
				registerTouchArea(rRemove);
			}
			rRemove.attachChild(new Text(rRemove.getWidth()/2, rRemove.getHeight()/2, res.menuFont, "REMOVE ADS", res.vbo));
			rRemove.setColor(0.37f,0.70f,1.0f);
		}
		unRegisterTouchAreas();

		rct = new Rectangle(400, 240, w, h, res.vbo);
		rct.setColor(0,0,0,0.8f);

		Text info = new Text(w/2, h/2, res.menuFont, res.activity.getResources().getString(R.string.survey2), res.vbo);
		info.setScale(1.2F);
		rct.attachChild(info);
		yes = new Rectangle(w/2, 50, 250, 100, res.vbo)
		{
			@Override
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY)
			{
				if(pSceneTouchEvent.isActionUp())
				{    
					removeSurveyAdvice();
					res.activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// PollFish.show is posted to the UI thread after the overlay has
							// already been dismissed.
							PollFish.show();
						}
					});
				} 
				return true;
			};
		};
		final Text yesTxt = new Text(yes.getWidth()/2, yes.getHeight()/2, res.menuFont, "OK", res.vbo);
		yes.attachChild(yesTxt);
		yes.setColor(1.0f,0.5f,0);          
		no = new Rectangle(w-50, rct.getHeight()-50, 30, 30, res.vbo)
		{
			public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) 
			{
				if(pSceneTouchEvent.isActionUp())
				{
					removeSurveyAdvice();
				} 
				return true;
			};
		};
		final Text noTxt = new Text(no.getWidth()/2, no.getHeight()/2, res.menuFont, "X", res.vbo);
		no.attachChild(noTxt);
		no.setColor(1.0f,0.5f,0);
		attachChild(rct);
		attachChild(yes);
		attachChild(no);

		registerTouchArea(yes);
		registerTouchArea(no);
	}

	/**
	 * Closes the premium or survey overlay. The yes button is not detached; it is moved to 10,636,
	 * beyond the 480-unit layout height, and dimmed. no is detached and unregistered.
	 */
	private void removeSurveyAdvice()
	{
		detachChild(rct);
		yes.setPosition(10,636);
		yes.setAlpha(0.6F);
		detachChild(no);

		unregisterTouchArea(no);
		registerTouchArea(rctEnglish);
		registerTouchArea(rctSpanish);
		registerTouchArea(rctGerman);
		registerTouchArea(rctFrench);
		registerTouchArea(rctItalian);
		registerTouchArea(rctPortuguese);
		registerTouchArea(rPlayInEnglish);
		registerTouchArea(rPlay);
		if(!showHouseAds)
			registerTouchArea(tycoon);
			else
			registerTouchArea(rMore);           

		registerTouchArea(rSuggest);
		registerTouchArea(rOverview);
		// rctwould18 and rRemove are re-registered only in the cases where they are attached:
		// rctwould18 when it has a parent, and rRemove in house-ad mode.
		if(rctwould18.hasParent())
			registerTouchArea(rctwould18);
		if(showHouseAds)
		{
			registerTouchArea(rRemove);
		}
	}

	private void registerTouchAreas()
	{
		registerTouchArea(rSuggest);
		registerTouchArea(rOverview);
		registerTouchArea(rPlay);
		if(!showHouseAds)
			registerTouchArea(tycoon);
			else
			registerTouchArea(rMore);           

	}

	/**
	 * EULA dialog. Accept opens the Google account picker with request code REQUEST_CODE_EMAIL and
	 * then stores the value 999 in the database, which the play handlers read through getEULA.
	 */
	public void showEULA()
	{
		final Dialog about = new Dialog(res.activity);
		about.setContentView(R.layout.eula);
		Button Accept = (Button) about.findViewById(R.id.accept_);
		Accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{

				// A device with no account picker activity skips the picker silently, and the EULA
				// is still recorded.
				try { 
					Intent intent = AccountPicker.newChooseAccountIntent(null, null,
							new String[]{"com.google"}, false, null, null, null,null);
					res.activity.startActivityForResult(intent, REQUEST_CODE_EMAIL);
				}
				catch (ActivityNotFoundException ex)
				{
				}

				db.open();
				db.insertEULA(999);
				db.close();
				about.dismiss();
			}
		});

		Button Decline = (Button) about.findViewById(R.id.decline_);
		Decline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Declining still opens the game scene in mode 2 and closes the dialog.
				scene.loadAndCreateGameScene(2);	
				about.dismiss();
			}
		});
		about.show();
	}

	/**
	 * Fetches config in the background. Until the callback runs, inAppPurchaseEnabled keeps its
	 * default of true, so an early suggest tap can still open the premium offer.
	 */
	private void getParseConfig() {

		ParseConfig.getInBackground(new ConfigCallback() {

			@Override
			public void done(ParseConfig config, ParseException e) {
				if (config != null) {
					inAppPurchaseEnabled = config.getBoolean("inAppPurchaseEnabled");
				}
			}
		});
	}

	/**
	 * Sends the form's question to the Parse class for the current language, taking the next idQ
	 * number. The query fetches the row with the highest idQ. The new object gets that value plus
	 * one, or 1 when the class is empty: a top idQ of 41 gives 42.
	 */
	private void getLastIdQAndInsert()
	{
		maxIdQ = 0;
		ParseQuery<ParseObject> query;
		// Must map language codes exactly as getLanguage does. Any unknown code falls back to the
		// English class.
		switch (res.language) {

		case 1: query = ParseQuery.getQuery("preguntas"); 
		break;
		case 2: query = ParseQuery.getQuery("preguntasEN");
		break;
		case 3: query = ParseQuery.getQuery("preguntasPT");
		break;
		case 4: query = ParseQuery.getQuery("preguntasDE");
		break;
		case 5: query = ParseQuery.getQuery("preguntasFR");
		break;
		case 6: query = ParseQuery.getQuery("preguntasIT");
		break;
		default: query = ParseQuery.getQuery("preguntasEN");
		break;
		}
		query.orderByDescending("idQ");
		query.getFirstInBackground(new GetCallback<ParseObject>() {

			@Override
			public void done(ParseObject object, ParseException e) {
				// A null result counts as failure only when the error is something other than
				// "object not found". Not-found means the class has no rows, and the insert
				// continues with idQ 1.
				if (object == null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
					Log.d("score", "The getFirst request failed.");
				} else {
					maxIdQ = object == null ? 0 : object.getInt("idQ");
					maxIdQ =maxIdQ+1;
					switch (res.language) {

					case 1: message = new ParseObject("preguntas");
					break;
					case 2: message = new ParseObject("preguntasEN");
					break;
					case 3: message = new ParseObject("preguntasPT");
					break;
					case 4: message = new ParseObject("preguntasDE");
					break;
					case 5: message = new ParseObject("preguntasFR");
					break;
					case 6: message = new ParseObject("preguntasIT");
					break;
					default: message = new ParseObject("preguntasEN");
					break;
					}
					// The choice texts and isPriority are read now, when the query returns, not
					// when the method was called.
					message.put("first", firstQ_txt.getText().toString() );
					message.put("second",secondQ_txt.getText().toString());
					message.put("priority", isPriority);
					// Only priority submissions are written with approved=1; normal ones leave the
					// field unset.
					if(isPriority==1)//priority is approved
					{
						message.put("approved", 1);
					}
					message.put("idQ", maxIdQ);


					message.saveInBackground(new SaveCallback() {

						@Override
						public void done(ParseException e) {
							// After a successful save, the new object's id is recorded in the
							// local ranking table with value 1. This is the table rOverview checks
							// to decide whether the user has questions. Database errors here are
							// swallowed.
							if(e==null)
							{
								db.open();
								try{
									db.setRanking(message.getObjectId(),1);
								}catch(Exception e1)
								{

								}
								db.close();
							}

						}
					});

				}
			}
		});

	}

	@Override
	public void onGetOfferwallCreditsFail(SupersonicError arg0) {

	}

	/**
	 * Handles an offerwall credit. arg0 is the number of credits; zero or less does nothing. A
	 * pending suggestion is checked first, so when both flags are set the question is sent and the
	 * ad-removal reward is skipped.
	 */
	@Override
	public boolean onOfferwallAdCredited(int arg0, int arg1, boolean arg2) {
		if(userSendQuestion && arg0>0){
			resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{
					Toast.makeText(res.activity, "CONGRATULATIONS!  Your question was sent as high priority. Status: Pending approval", Toast.LENGTH_LONG).show();
				}
			});

			// isPriority is set to 1 before the insert, and removeSuggest clears userSendQuestion,
			// so each pending question is sent once.
			isPriority = 1;
			getLastIdQAndInsert();

			removeSuggest();
		}
		else if(isFromGame && arg0>0){//remove ads

			resourceManager.getInstance().activity.runOnUiThread(new Runnable() {

				@Override
				public void run() 
				{
					Toast.makeText(res.activity, "CONGRATULATIONS!  You have disabled Ads", Toast.LENGTH_LONG).show();
				}
			});
			isFromGame = false;
			res.getGameScene().hideNative();
			Date d = new Date();

			// Ad removal is stored as a noAds flag together with the current time in milliseconds,
			// in the default shared preferences. commit writes it synchronously.
			SharedPreferences sharedPref2 = PreferenceManager.getDefaultSharedPreferences(resourceManager.getInstance().activity);
			SharedPreferences.Editor editor = sharedPref2.edit();
			editor.putBoolean("noAds", true);
			editor.putLong("adsTimeElapsed", d.getTime());
			editor.commit();

		}
		return false;
	}

	public void setIsFromGame(boolean a)
	{
		isFromGame = a;
	}
	@Override
	public void onOfferwallClosed() {
		// isFromGame is cleared before credits are requested. A credit reported after this point
		// only takes the ad-removal branch if setIsFromGame(true) is called again.
		isFromGame = false;
		mMediationAgent.getOfferwallCredits();
		res.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast toast= Toast.makeText(res.activity.getApplicationContext(),
						res.activity.getResources().getString(R.string.offerWarning), Toast.LENGTH_SHORT);
				toast.show();
					// A short toast lasts only a few seconds, so it is shown again every second
					// for 10 seconds, ten ticks in total, and then cancelled.
					new CountDownTimer(10000, 1000)
					{

					    public void onTick(long millisUntilFinished) {toast.show();}
					    public void onFinish() {toast.cancel();}

				}.start();
				
			}
		});

		
	}

	@Override
	public void onOfferwallInitFail(SupersonicError arg0) {

	}

	@Override
	public void onOfferwallInitSuccess() {

	}

	@Override
	public void onOfferwallOpened() {

	}

	@Override
	public void onOfferwallShowFail(SupersonicError arg0) {

	}
}
