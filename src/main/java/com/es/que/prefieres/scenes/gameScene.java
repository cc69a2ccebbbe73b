/*
 * Runs a two-option voting screen. defineButtons builds the two option panels, the skip control
 * and the report menu, then loads questions from the Parse table that res.language picks into
 * listOfQuestions, and startQuestions shows the lowest key. A vote raises the local count, sends
 * an increment to the server through saveResults, shrinks each panel to its share of the votes and
 * arms a timer whose callback calls nextQuestion; nextQuestion shows the next lowest key and
 * records progress in the local DataBase. nextQuestion also counts answered questions in
 * currentQuestionNo to decide when native ads, their close button and the interstitial appear,
 * using limits read from remote config. The intro, survey, premium and rating overlays all reuse
 * the fields rct, yes and no, and promptShown keeps the survey and rating prompts from stacking on
 * each other.
 */
package com.es.que.prefieres.scenes;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.es.que.prefieres.BaseScene;
import com.es.que.prefieres.DataBase;
import com.es.que.prefieres.R;
import com.es.que.prefieres.manager.resourceManager;
import com.es.que.prefieres.manager.sceneManager;
import com.es.que.prefieres.sprites.preguntas;
import com.es.que.prefieres.sprites.textMaker;
import com.parse.ConfigCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.pollfish.main.PollFish;
import com.supersonic.mediationsdk.sdk.Supersonic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.MoveXModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.util.ScreenGrabber;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.util.adt.color.Color;

/**
 * The scene is its own touch listener. AndEngine offers a touch to registered touch areas first,
 * so onSceneTouchEvent only sees taps that no button took, and that is how a tap on empty space
 * closes the report menu.
 */
public class gameScene extends BaseScene implements IOnSceneTouchListener{
	private IEntity currentEntity;
	
	resourceManager res = resourceManager.getInstance();
	sceneManager scene = sceneManager.getSceneInstance();
	private Sprite currentPicture,sShare,sSave,s1,s2,sBlackText,sWhiteText;
	
	private textMaker[] textToShow;
	private textMaker surname, name,profession_1,profession_2,
	destined_1,destined_2,currentText,op1,op2,static_text_1;
	private Sprite[] currentSprite;
	private Sprite sMeme,op1_rct,op2_rct,or;
	private Rectangle mid;
	/**
	 * count tallies finished server fetches in the ranking load and is compared with maxItems to
	 * know when every fetch has answered.
	 */
	private int i = 0,count;
	/**
	 * Scene size in scene units. Layout below is written against 800 by 480, so (400, 240) is the
	 * center, and entity positions are centers.
	 */
	private float w = 800,h = 480;
	private boolean multiTouch;
	private int currentImage = 0;
	private boolean landscape = false;
	private Text report,yesTxt,noTxt,reportButton,okButton,okButtonDesc,hateTxt,premiumText,grammarButton;
	IEntity[] entities;
	private Rectangle rct,rctPhoto,yes,no,hate,removeAds,closeNative,rctReportButton,rctOptions,rctOk,rctMore,rctGrammarButton;
	private boolean promptShown = false;
	
	private Text skip,op1Percentage,op2Percentage;
	private Rectangle rctSkip;
	
	private ITextureRegion currentTexture;
	private float pointer0LastX = 0,pointer0LastY = 0, 
			pointer1LastX = 0, pointer1LastY = 0, initialDistanceBetweenPointers = 0, lastScale = 1, lastX = 0, lastY = 0;
	private boolean multiTouchA = false,multiTouchB = false,moreIsExpanded = false, isTextSelected = false;
	private int index = 0,numberOfText = 0;
	public Supersonic mMediationAgent;
	private int indexOfText = 0;
	private preguntas currentQuestion;
	//Current text color.
	private int r = 0, g = 0, b = 0;
	String mCurrentPhotoPath;
	private String realPath;
	public ScreenGrabber screenCapture;
	private int indexEntities = 0;
	private HashMap<Integer, preguntas> listOfQuestions = new HashMap<Integer, preguntas>(); //We store all our questions here, keyed by idQ.
	/**
	 * Answered questions since the last ad point. It starts at 1 and nextQuestion increments it
	 * before checking, so with questionsToShowNative at 8 the native ad comes after the seventh
	 * answer.
	 */
	private int currentQuestionNo = 1;
	private boolean questionsAvailable = true;
	/**
	 * Shared handlers. The intro blink cycle uses all three, then activateTimer reuses timer and
	 * the percentage animations reuse timerA and timerB. hideIntro unregisters the intro ones
	 * before votes are possible; otherwise the still-registered intro callbacks, which read these
	 * fields on every call, would register and unregister the vote handlers.
	 */
	private TimerHandler timer,timerA,timerB;
	/**
	 * Target panel widths in scene units for the current vote animation, derived from the vote
	 * percentages in showPercentages.
	 */
	private float pGoal1,pGoal2;
	/**
	 * True while an advance to the next question is pending. Votes and skips are ignored until the
	 * timer callback clears it.
	 */
	private boolean timerEnabled = false;
	private int countPriority = 1,counter,maxItems,maxNumber;
	/**
	 * Ad cadence in answered questions, with these defaults until remote config arrives: native
	 * shows when the count reaches questionsToShowNative, its close button
	 * questionsToShowNativeClose later, and it hides questionsToHideNative after the show point.
	 */
	private int questionsToShowNative = 8;
	private int questionsToShowNativeClose = 1;
	private int questionsToHideNative = 4;
	/**
	 * originalNativeEnabled keeps the config value so hideBanner can turn nativeEnabled back on
	 * after it was switched off.
	 */
	public boolean nativeEnabled = true, originalNativeEnabled = true;
	private boolean timerIsEnabled = false;
	/**
	 * Seconds before the next question: 2 after a vote so the percentages can be read, 0.2 after a
	 * skip.
	 */
	private float timerTime = 2;
	private boolean moderateRequestMode = false;
	/**
	 * Report budget for this scene instance, shared by the inappropriate and bad-grammar buttons.
	 * After 20 taps of either kind, only the refusal toast appears.
	 */
	private int reportsLeft = 20;
	private boolean showMoreOptionsEnabled = false;
	private boolean isIntroActive = false, requestDisabled = false;
	public boolean offerIsActive = false;
	/**
	 * The first native ad comes earlier, when the count reaches firstTimeAdsNumber (3 unless
	 * config changes it), and firstTimeAds makes that happen only once per scene.
	 */
	private boolean firstTimeAds = true;
	private int firstTimeAdsNumber = 3;
	private boolean inAppPurchaseEnabled = true;
	private LinkedList<preguntas> preguntasCollection;
	private String advertisingId;
	private boolean superModerateRequestMode = false;
	private Random rnd;
	private DataBase db;
	
	/**
	 * Builds the whole screen. The order matters: db must exist before defineButtons reads it, and
	 * defineButtons must run before showIntro, which moves report and the report buttons that
	 * defineButtons creates.
	 */
	public gameScene(int level) {
		rnd = new Random();
		db = new DataBase(res.activity);
		
		// The scene registers itself with resourceManager first, so code that reaches the game
		// scene through res.getGameScene finds this instance.
		res.setGameScene(this);
		
		setOnSceneTouchListener(this);
		
		res.activity.loadMoPubBanner();
		// The banner starts hidden and comes back through setAdVisible when a native ad or the
		// premium overlay is closed.
		setAdInvisible();
		
		defineBackground();
		// Besides building the controls, this starts the asynchronous question load. Its callbacks
		// may arrive before or after the intro overlay is dismissed.
		defineButtons();
		getParseConfig();
		showIntro();
		
	    // Native ad requests run on the Android UI thread, as the activity's ad views need.
	    resourceManager.getInstance().activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	        	   res.activity.showNativeAd();
	        	   res.activity.showNativeAd2();
	          }
	        });
	    
		// The remove-ads button of the native ad calls the offerwall through the menu scene's
		// mediation agent, so that agent is set up here if the menu has not done it.
		if(res.getMenuScene().mMediationAgent==null)
			res.getMenuScene().initSuperSonic();
	}
	
	/**
	 * Reads the ad cadence and request-mode flags from remote config in the background. On failure
	 * the fields keep their initial defaults, and until the callback runs, nextQuestion works with
	 * those defaults.
	 */
	private void getParseConfig() {
	    ParseConfig.getInBackground(new ConfigCallback() {
	      public void done(ParseConfig config, ParseException e) {
	        if (e == null) {
	        	questionsToShowNative = config.getInt("questionsToShowNativeV2_QuePrefieres");
				questionsToShowNativeClose = config.getInt("questionsToShowNativeClose");
				questionsToHideNative = config.getInt("questionsToHideNative");
				nativeEnabled = config.getBoolean("nativeEnabled");
				originalNativeEnabled = config.getBoolean("nativeEnabled");
				moderateRequestMode = config.getBoolean("moderateRequestMode");
				superModerateRequestMode = config.getBoolean("QuePrefieres_superModerateRequestMode");
				requestDisabled = config.getBoolean("requestDisabled");
				firstTimeAdsNumber = config.getInt("firstTimeAdsNumber");
				// Mirrors the config flag into resourceManager next to the scene's own copy.
				res.setNativeEnabled(nativeEnabled);
	        }
	      }
		});
	}

	/**
	 * Reads the same cadence values from a params table instead of remote config.
	 */
	private void getQuestionsToShowNative(){
		
		ParseQuery<ParseObject> query = ParseQuery.getQuery("params");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> messages, ParseException e) {
				if (e == null) {
					// Each returned row overwrites the fields, so with several rows the last one
					// returned wins.
					for (ParseObject msg : messages) {
								questionsToShowNative = msg.getInt("questionsToShowNative");
								questionsToShowNativeClose = msg.getInt("questionsToShowNativeClose");
								questionsToHideNative = msg.getInt("questionsToHideNative");
								nativeEnabled = msg.getBoolean("nativeEnabled");
								originalNativeEnabled = msg.getBoolean("nativeEnabled");
								moderateRequestMode = msg.getBoolean("moderateRequestMode");
					}
					res.setNativeEnabled(nativeEnabled);
				} else {
					Log.d("score", "Error: " + e.getMessage());
				}
			}
		});
	}
	
	private void defineBackground() {
		//Background.
		setBackground(new SpriteBackground(new Sprite(w/2, h/2, res.background2Txte, res.vbo)));
	}
	
	/**
	 * Creates every control of the screen, attaches the voting layout and then fills
	 * listOfQuestions in one of two modes: the ranking list from the local database when
	 * res.getMyQuestions() is true, otherwise the next unseen questions from the server.
	 */
	private void defineButtons(){
		// Premium label. Press shrinks it to 1.7, release sets 1.9 and opens the premium overlay.
		premiumText = new Text(100,h-40,res.houseAdsFont, "Premium", res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pX, float pY) {
				if(pTouchEvent.isActionDown()){
					this.setScale(1.7f);
				}
				if (pTouchEvent.isActionUp()){
					this.setScale(1.9f);
					showInApp();
				}
				return true;
			}
		};
		premiumText.setColor(Color.YELLOW);
		premiumText.setScale(1.7f);
		
		// The premium entry is attached only when getAds() is true; onBackKeyPressed unregisters
		// it in either case.
		if(res.activity.getAds()){
			attachChild(premiumText);
			registerTouchArea(premiumText);
		}
		
		currentText = new textMaker(w/2,h/2, this, 40,false,resourceManager.getInstance().houseAdsFont);
		textToShow = new textMaker[10];
		entities = new IEntity[20];
		preguntasCollection = new LinkedList<preguntas>();
		
		Sprite backgroundSquare = new Sprite(400,240, res.background2Txte, res.vbo);
		
		// Fixed heading text at the top center. showBanner removes it to make room for the raised
		// upper panel.
		static_text_1 = new textMaker(w/2, h-40, this, 2,false,resourceManager.getInstance().houseAdsFont2);
		static_text_1.setText(res.activity.getResources().getString(R.string.death));
		attachChild(static_text_1);
		
		op1 = new textMaker(w/2,h/2, this, 1,true,resourceManager.getInstance().houseAdsFont);
		op2 = new textMaker(w/2,h/2, this, 1,true,resourceManager.getInstance().houseAdsFont);
		// The dotted label opens the report menu on release.
		report = new Text(740,h-40,res.menuFont, "   . . .   ", res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pX, float pY) {
				if(pTouchEvent.isActionDown()){
					this.setScale(1.7f);
				}
				if (pTouchEvent.isActionUp()){
					this.setScale(1.5f);
					showMoreOptions();
				}
				return true;
			}
		};
		
		report.setScale(1.5f);
		report.setColor(Color.WHITE);
		
		// Reports the current question as inappropriate.
		rctReportButton = new Rectangle(650,h-100,200,40,res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pX, float pY) {
				if(pTouchEvent.isActionDown()){
					this.setScale(1.5f);
				}
				if (pTouchEvent.isActionUp()){
					// The menu closes first, so every release dismisses it, even when nothing ends
					// up reported.
					hideMoreOptions();
					this.setScale(1.0f);
					// With no question loaded or all questions used up there is nothing to report,
					// and the budget is left untouched.
					if(currentQuestion == null)
						return true;
					if(reportsLeft > 0){
						reportsLeft -= 1;
						// The toast is shown before the server call, so it appears even if the
						// later lookup fails.
						res.activity.runOnUiThread(new Runnable() {

						    @Override
						    public void run() {

						    	Toast.makeText(res.activity.getApplicationContext(),"Question Reported",
						                Toast.LENGTH_LONG).show();
						    }
						});
						ParseQuery<ParseObject> query;
					    // res.language picks the table: 1 to 6 map to preguntas and its suffixed
					    // variants, and any other value falls back to preguntasEN. The same switch
					    // appears in each place that queries questions.
					    switch(res.language){
					    	case 1:
					    		query = ParseQuery.getQuery("preguntas");
					    		break;
					    	case 2:
					    		query = ParseQuery.getQuery("preguntasEN");
					    		break;
					    	case 3:
					    		query = ParseQuery.getQuery("preguntasPT");
					    		break;
					    	case 4:
					    		query = ParseQuery.getQuery("preguntasDE");
					    		break;
					    	case 5:
					    		query = ParseQuery.getQuery("preguntasFR");
					    		break;
					    	case 6:
					    		query = ParseQuery.getQuery("preguntasIT");
					    		break;
					    	default:
					    		query = ParseQuery.getQuery("preguntasEN");
					    		break;
					    }
						// Looks the row up by the key the question was built from. If the lookup
						// fails, nothing is sent, though the budget and the toast were already
						// spent.
						query.getInBackground(currentQuestion.getKey(), new GetCallback<ParseObject>() {
							  public void done(ParseObject vote, ParseException e) {
							    if (e == null) {
							      	// Adds one on the server, so reports from others since the load stay.
							      	vote.increment("reported");
							      	vote.saveInBackground();
							    }
							  }
							});
					}else{
						res.activity.runOnUiThread(new Runnable() {

						    @Override
						    public void run() {

						    	Toast.makeText(res.activity.getApplicationContext(),"You can't report more questions",
						                Toast.LENGTH_LONG).show();
						    }
						});
					}
				}
				return true;
			}
		};
		
		reportButton = new Text(rctReportButton.getWidth()/2,rctReportButton.getHeight()/2,res.houseAdsFont,
				res.activity.getResources().getString(R.string.inapropiate), res.vbo);
		reportButton.setScale(1.2f);
		reportButton.setColor(Color.BLACK);
		
		// Same flow as the report button, sharing its budget, but it increments badgrammar instead
		// of reported.
		rctGrammarButton =  new Rectangle(650,h-160,200,40,res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pX, float pY) {
				if(pTouchEvent.isActionDown()){
					this.setScale(1.5f);
				}
				if (pTouchEvent.isActionUp()){
					hideMoreOptions();
					this.setScale(1.0f);
					if(currentQuestion == null)
						return true;
					if(reportsLeft > 0){
						reportsLeft -= 1;
						res.activity.runOnUiThread(new Runnable() {

						    @Override
						    public void run() {

						    	Toast.makeText(res.activity.getApplicationContext(),"Question Reported",
						                Toast.LENGTH_LONG).show();
						    }
						});
						ParseQuery<ParseObject> query;
					    switch(res.language){
					    	case 1:
					    		query = ParseQuery.getQuery("preguntas");
					    		break;
					    	case 2:
					    		query = ParseQuery.getQuery("preguntasEN");
					    		break;
					    	case 3:
					    		query = ParseQuery.getQuery("preguntasPT");
					    		break;
					    	case 4:
					    		query = ParseQuery.getQuery("preguntasDE");
					    		break;
					    	case 5:
					    		query = ParseQuery.getQuery("preguntasFR");
					    		break;
					    	case 6:
					    		query = ParseQuery.getQuery("preguntasIT");
					    		break;
					    	default:
					    		query = ParseQuery.getQuery("preguntasEN");
					    		break;
					    }
						query.getInBackground(currentQuestion.getKey(), new GetCallback<ParseObject>() {
							  public void done(ParseObject vote, ParseException e) {
							    if (e == null) {
							      	// Same rule as reports: one is added on the server.
							      	vote.increment("badgrammar");
							      	vote.saveInBackground();
							    }
							  }
							});
					}else{
						res.activity.runOnUiThread(new Runnable() {

						    @Override
						    public void run() {

						    	Toast.makeText(res.activity.getApplicationContext(),"You can't report more questions",
						                Toast.LENGTH_LONG).show();
						    }
						});
					}
				}
				return true;
			}
		};
		
		// Label centered in the grammar rectangle's own coordinates: 200 by 40 gives (100, 20).
		grammarButton = new Text(rctGrammarButton.getWidth()/2,rctGrammarButton.getHeight()/2,res.houseAdsFont,
				res.activity.getResources().getString(R.string.badgrammar), res.vbo);
		grammarButton.setScale(1.2f);
		grammarButton.setColor(Color.BLACK);
		
		name = new textMaker(210,h-100, this, 1,true,resourceManager.getInstance().houseAdsFont);
		surname = new textMaker(400,h-100, this, 1,true,resourceManager.getInstance().houseAdsFont2);
		profession_1 = new textMaker(600,h-100, this, 1,true,resourceManager.getInstance().houseAdsFont2);
		profession_2 = new textMaker(400,h/2+10, this, 1,true,resourceManager.getInstance().houseAdsFont2);
		destined_1 = new textMaker(400,100, this, 1,true,resourceManager.getInstance().houseAdsFont2);
		destined_2 = new textMaker(400,100, this, 1,true,resourceManager.getInstance().houseAdsFont2);

		// Center control that also serves as the skip button.
		or = new Sprite(w/2,h/2, res.orTxte, res.vbo){							
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pX,
					float pY) {
				if (pTouchEvent.isActionDown()){	
					this.setScale(1.1f);
				}
				
				if (pTouchEvent.isActionUp()){
					this.setScale(1.0f);
					// A skip moves on after 0.2 seconds without saving any vote. While an advance
					// is already pending, a skip does nothing.
					if(!timerEnabled){
						timerTime = 0.2f;
						activateTimer();
					}
				}
				return true;
			}
			};
		
			// SKIP label background, in the or sprite's local coordinates: centered and 20
			// narrower than the sprite.
			rctSkip =  new Rectangle(or.getWidth()/2,or.getHeight()/2,or.getWidth()-20,50,res.vbo);
			rctSkip.setColor(0.16078432f,0.16078432f,0.16078432f);
			
			skip = new Text(or.getWidth()/2,or.getHeight()/2,res.houseAdsFont2, "SKIP", res.vbo);
			or.attachChild(rctSkip);
			or.attachChild(skip);
			
			// Dark band 15 units high across the full width, separating the two panels.
			mid = new Rectangle(w/2,h/2,w,15.0f,res.vbo);
			mid.setColor(0.11f,0.11f,0.11f);
			
			// Upper option panel centered at y 320 (480 - 160).
			op1_rct =  new Sprite(w/2,h-160, res.op1, res.vbo){
			@Override
				public boolean onAreaTouched(TouchEvent pTouchEvent, float pX,
						float pY) {
					if (pTouchEvent.isActionDown()){	
						this.setScale(1.1f);
					}
					
					if (pTouchEvent.isActionUp()){
						this.setScale(1.0f);
						// Votes are ignored while an advance is pending or no question is shown.
						if(!timerEnabled && currentQuestion != null){
							// Two seconds to read the percentages before the next question.
							timerTime = 2;
							// Exceptions from the local vote increment are dropped, and saving and
							// showing the results still goes ahead.
							try{
							currentQuestion.incrementOp1_votes();
							}catch(Exception e){}
							// Order: the server update is queued, then the panels animate, then
							// the advance is armed, which blocks a second vote on the same
							// question.
							saveResults(1,currentQuestion);
							showPercentages(currentQuestion);
							activateTimer();
						}
					}
					return true;
				}
			};
			
			// Lower option panel centered at y 160. It uses a smaller press scale than the upper
			// one.
			op2_rct =  new Sprite(w/2,160, res.op2, res.vbo){
				@Override
					public boolean onAreaTouched(TouchEvent pTouchEvent, float pX,
							float pY) {
						if (pTouchEvent.isActionDown()){	
							this.setScale(1.05f);
						}
						
						if (pTouchEvent.isActionUp()){
							this.setScale(1.0f);
							if(!timerEnabled && currentQuestion != null){
								timerTime = 2;
								try{
								currentQuestion.incrementOp2_votes();
								}catch(Exception e){}
								saveResults(2,currentQuestion);
								showPercentages(currentQuestion);
								activateTimer();
							}
						}
						return true;
					}
				};
			
			
			// These textMakers replace the ones made near the top of this method. As children of
			// the panels their positions are local: horizontally centered, 10 above (op1) or 10
			// below (op2) the middle of a panel sized like op2_rct.
			op1 = new textMaker(op2_rct.getWidth()/2,op2_rct.getHeight()/2 + 10, this, 1,true,resourceManager.getInstance().houseAdsFont);
			op2 = new textMaker(op2_rct.getWidth()/2,op2_rct.getHeight()/2 - 10, this, 1,true,resourceManager.getInstance().houseAdsFont);
			
			op1_rct.attachChild(op1);
			op2_rct.attachChild(op2);
			
			// Red-toned upper panel and blue-toned lower panel. The same colors mark the
			// remove-ads and close buttons of the native ad.
			op1_rct.setColor(0.51f,0.09f,0.09f);
			op2_rct.setColor(0.47f,0.4f,1f);
			
			// Draw order follows attach order, so mid and or are drawn over the panels.
			attachChild(op1_rct);
			attachChild(op2_rct);
			attachChild(mid);
			attachChild(or);
			attachChild(report);
			registerTouchArea(report);
			
			// Ranking mode: one server fetch per row of db.getRanking, keyed by the server idQ, so
			// startQuestions later shows them in idQ order.
			if(res.getMyQuestions()){
				db.open();
				Cursor mCursor = db.getRanking();
				// maxItems is set inside the loop. With an empty ranking the body never runs, so
				// startQuestions is not reached from this branch.
				while(mCursor.moveToNext()){
					maxItems = mCursor.getCount();
					ParseQuery<ParseObject> query;
				    switch(res.language){
				    	case 1:
				    		query = ParseQuery.getQuery("preguntas");
				    		break;
				    	case 2:
				    		query = ParseQuery.getQuery("preguntasEN");
				    		break;
				    	case 3:
				    		query = ParseQuery.getQuery("preguntasPT");
				    		break;
				    	case 4:
				    		query = ParseQuery.getQuery("preguntasDE");
				    		break;
				    	case 5:
				    		query = ParseQuery.getQuery("preguntasFR");
				    		break;
				    	case 6:
				    		query = ParseQuery.getQuery("preguntasIT");
				    		break;
				    	default:
				    		query = ParseQuery.getQuery("preguntasEN");
				    		break;
				    }
				    query.whereGreaterThan("approved", 0);
				    query.orderByAscending("idQ");
				    // The cursor's first column is the object id to fetch. It is read now, before
				    // the cursor is closed below while the fetches are still pending.
				    query.getInBackground(mCursor.getString(0), new GetCallback<ParseObject>() {
				    	public void done(ParseObject message, ParseException e) {
				    		if (e == null) {
				    			count++;
				    			preguntas p = new preguntas(message.getObjectId(),message.getString("first"),message.getString("second")
				    					,message.getNumber("first_nvotes"),message.getNumber("second_nvotes")
				    					,message.getInt("idQ"),0,message.getInt("reported"), message.getInt("badgrammar"));
				            	listOfQuestions.put(message.getInt("idQ"), p);
				            	// Questions start only when every ranking row has answered; a
				            	// failed fetch (a question the server no longer has) counts too.
				            	if(count == maxItems){
									startQuestions();
				            	}
				    		}else if(++count == maxItems){
				    			startQuestions();
				    		}
				    	}
				    });
				}
				// Closing here is possible because each pending callback already holds the id it
				// needs.
				mCursor.close();
				db.close();
			}else{	
				//We check how many questions we have done so we can skip them.
				db.open();
				// Progress from earlier sessions, used as the lower bound of the query and as the
				// starting key for priority rows.
				maxNumber = db.getMaxLevel();
				db.close();
				
			    ParseQuery<ParseObject> query;
			    switch(res.language){
			    	case 1:
			    		query = ParseQuery.getQuery("preguntas");
			    		break;
			    	case 2:
			    		query = ParseQuery.getQuery("preguntasEN");
			    		break;
			    	case 3:
			    		query = ParseQuery.getQuery("preguntasPT");
			    		break;
			    	case 4:
			    		query = ParseQuery.getQuery("preguntasDE");
			    		break;
			    	case 5:
			    		query = ParseQuery.getQuery("preguntasFR");
			    		break;
			    	case 6:
			    		query = ParseQuery.getQuery("preguntasIT");
			    		break;
			    	default:
			    		query = ParseQuery.getQuery("preguntasEN");
			    		break;
			    }
			 
			    
			    query.whereGreaterThan("approved", 0);
			    // Only rows past the stored level are fetched, so questions answered in earlier
			    // sessions are skipped. Example: stored level 10 gives idQ 11 and up.
			    query.whereGreaterThan("idQ", maxNumber);
			    // Sorting is by idQ first; priority only orders rows that share an idQ.
			    query.orderByAscending("idQ");
			    query.addDescendingOrder("priority");
			    // A load returns at most 500 rows, the lowest ids.
			    query.setLimit(500);
			 
			    query.findInBackground(new FindCallback<ParseObject>() {
			        public void done(List<ParseObject> messages, ParseException e) {
			            if (e == null) {
			            	
			            	// Each fetched row becomes one preguntas entry in listOfQuestions,
			            	// except priority rows that were already shown.
			            	for (ParseObject msg : messages) {
			            		
			            		// Priority-1 rows are keyed by a running counter that starts at
			            		// the stored level and falls by one per row, so they come before
			            		// every ordinary row. They carry their server idQ in the other
			            		// numeric slot. db.getShownPriority on that idQ drops the ones
			            		// already shown.
			            		if(msg.getInt("priority") == 1){
			            			// Example: with stored level 10 and unseen priority rows of
			            			// server idQ 40 and 55, row 40 comes first in idQ order and
			            			// gets key 10, row 55 gets key 9. So idQ 55 is shown first,
			            			// then 40, then ordinary idQ 11.
			            			db.open();
			            			if(db.getShownPriority(msg.getInt("idQ")) == -1){
					            		preguntas p = new preguntas(msg.getObjectId(),msg.getString("first"),msg.getString("second"),
						     					msg.getNumber("first_nvotes"),msg.getNumber("second_nvotes"),
						     					maxNumber,msg.getInt("idQ"),msg.getInt("reported"), msg.getInt("badgrammar"));
						            	int i = maxNumber;
						            	maxNumber --;
						            	listOfQuestions.put(i, p);
			            			}
			            			db.close();
			            		}else{
					            	preguntas p = new preguntas(msg.getObjectId(),msg.getString("first"),msg.getString("second"),
					            			msg.getNumber("first_nvotes"),msg.getNumber("second_nvotes"),
					            			msg.getInt("idQ"),0,msg.getInt("reported"), msg.getInt("badgrammar"));
					            	// Ordinary rows are keyed by their own idQ, which the query
					            	// keeps above the starting level, so they never collide with
					            	// priority keys.
					            	int i = msg.getInt("idQ");
					            	// Ordinary rows are compared against the counter as it stands
					            	// at this point in the loop; it only falls, so every fetched
					            	// ordinary row is kept.
					            	if(i > maxNumber)
					            	listOfQuestions.put(i, p);
			            		}
			            	}	
			            	// Runs even when nothing was fetched, in which case it shows the
			            	// no-questions text. On a query error only the log line is written and
			            	// no question appears.
			            	startQuestions();
			            } else {
			                Log.d("score", "Error: " + e.getMessage());
			            }
			        }
			    });
			}
		}

	/**
	 * Shows the first-run overlay, which explains the report menu by blinking it, and disables
	 * voting until the OK button is pressed.
	 */
	private void showIntro(){
		report.setScale(0.0f);
		rctReportButton.setAlpha(0.0f);
		rctGrammarButton.setAlpha(0.0f);
		
	        // Three 1-second handlers pass control in a ring: timerB hides report and both buttons
	        // and starts timerA, timerA shows report and starts timer, and timer shows the buttons
	        // and starts timerB. Everything blinks on a 3-second cycle.
	        timer = new TimerHandler(1.0f, true, new ITimerCallback() {

			    @Override
			    public void onTimePassed(final TimerHandler pTimerHandler) {
	        		rctReportButton.setAlpha(1.0f);
					rctGrammarButton.setAlpha(1.0f);
					res.activity.getEngine().registerUpdateHandler(timerB);
			        res.activity.getEngine().unregisterUpdateHandler(timer);
		        	
			    }
	        });
	        
	        timerA = new TimerHandler(1.0f, true, new ITimerCallback() {

			    @Override
			    public void onTimePassed(final TimerHandler pTimerHandler) {
	        		report.setScale(1.5f);
			        res.activity.getEngine().unregisterUpdateHandler(timerA);
		        	res.activity.getEngine().registerUpdateHandler(timer);
			    }
	        });
	        
	        timerB = new TimerHandler(1.0f, true, new ITimerCallback() {

			    @Override
			    public void onTimePassed(final TimerHandler pTimerHandler) {
	        		report.setScale(0.0f);
	        		rctReportButton.setAlpha(0.0f);
					rctGrammarButton.setAlpha(0.0f);
			        res.activity.getEngine().unregisterUpdateHandler(timerB);
		        	res.activity.getEngine().registerUpdateHandler(timerA);
			    }
	        });
	        // The cycle starts at timerB, so the first step leaves everything hidden for another
	        // second.
	        res.activity.getEngine().registerUpdateHandler(timerB);
			
			// Full-screen black at 0.8 alpha dims the game behind the intro.
			isIntroActive = true;
			rctOptions = new Rectangle(w/2, h/2, w, h, res.vbo);
			rctOptions.setColor(0,0,0,0.8f);
			// Voting, skipping and the menu are off while the intro is up; hideIntro turns them
			// back on.
			unregisterTouchArea(op1_rct);
			unregisterTouchArea(op2_rct);
			unregisterTouchArea(report);
			unregisterTouchArea(or);
			// report is moved into the dimming rectangle so it is drawn above the dimming while it
			// blinks.
			if(report.hasParent()){
				report.detachSelf();
				rctOptions.attachChild(report);
				
			}
			attachChild(rctOptions);
			attachChild(rctReportButton);
			attachChild(rctGrammarButton);
			rctReportButton.attachChild(reportButton);
			rctGrammarButton.attachChild(grammarButton);
			
			// The OK button ends the intro and, when ads are on, opens the premium offer straight
			// away.
			rctOk =  new Rectangle(700,h-380,180,80,res.vbo){
				@Override
				public boolean onAreaTouched(TouchEvent pTouchEvent, float pX,
						float pY) {
					if(pTouchEvent.isActionDown()){
						this.setScale(1.5f);
					}
					if (pTouchEvent.isActionUp()){
						hideIntro();
						if(res.activity.getAds())
							showInApp();
					}
					return true;
				}
			};
			
			rctOk.setColor(1,0.3764706f,0.05882353f);
			okButton = new Text(rctOk.getWidth()/2,rctOk.getHeight()/2,res.houseAdsFont,
					res.activity.getResources().getString(R.string.okButton), res.vbo);
			okButton.setScale(1.2f);
			okButton.setColor(Color.WHITE);
			
			okButtonDesc = new Text(w/2-80,h/2-145,res.houseAdsFont,
					res.activity.getResources().getString(R.string.okButtonDesc), res.vbo);
			okButtonDesc.setScale(1.2f);
			okButtonDesc.setColor(Color.WHITE);
			
			attachChild(okButtonDesc);
			rctOk.attachChild(okButton);
			attachChild(rctOk);
			registerTouchArea(rctOk);
	}
			
	/**
	 * Reverses showIntro step by step: stops all three blink handlers, restores full visibility,
	 * re-enables touches and puts report back on the scene itself.
	 */
	private void hideIntro(){
			report.setScale(1.5f);
			rctReportButton.setAlpha(1.0f);
			rctGrammarButton.setAlpha(1.0f);
			res.activity.getEngine().unregisterUpdateHandler(timer);
			res.activity.getEngine().unregisterUpdateHandler(timerA);
			res.activity.getEngine().unregisterUpdateHandler(timerB);
			registerTouchArea(op1_rct);
			registerTouchArea(op2_rct);
			registerTouchArea(or);
			registerTouchArea(report);
			detachChild(rctOptions);
			detachChild(rctReportButton);
			detachChild(rctGrammarButton);
			detachChild(okButtonDesc);
			rctReportButton.detachChild(reportButton);
			rctGrammarButton.detachChild(grammarButton);
			// report is taken out of the intro overlay before being attached to the scene, since
			// an entity can have only one parent.
			rctOptions.detachChild(report);
			attachChild(report);
			detachChild(rctOk);
			unregisterTouchArea(rctOk);
	}
	
	/**
	 * Opens the report menu over a dimmed screen and disables voting underneath it.
	 */
	private void showMoreOptions(){
		showMoreOptionsEnabled = true;
		// A new dimming rectangle is built only when the current one is detached. After the intro
		// that is always the intro's detached one, so the first opening builds it.
		if(!rctOptions.hasParent()){
			rctOptions = new Rectangle(w/2, h/2, w, h, res.vbo){
				@Override
				public boolean onAreaTouched(TouchEvent pTouchEvent, float pX,
						float pY) {
					if(pTouchEvent.isActionDown()){
					}
					if (pTouchEvent.isActionUp()){
						hideMoreOptions();
					}
					return true;
				}
			};
		}
		// A lighter dim (0.6) than the intro's 0.8.
		rctOptions.setColor(0,0,0,0.6f);
		
		if(!rctOptions.hasParent()){
			unregisterTouchArea(op1_rct);
			unregisterTouchArea(op2_rct);
			unregisterTouchArea(or);
			attachChild(rctOptions);
			// The hasParent checks guard each attach, since attaching an entity that already has a
			// parent would fail.
			if(!rctReportButton.hasParent())
				attachChild(rctReportButton);
			if(!rctGrammarButton.hasParent())
				attachChild(rctGrammarButton);
			
			registerTouchArea(rctReportButton);
			registerTouchArea(rctGrammarButton);
			
			if(!reportButton.hasParent())
				rctReportButton.attachChild(reportButton);
			if(!grammarButton.hasParent())
				rctGrammarButton.attachChild(grammarButton);
		}
	}
	
	/**
	 * Closes the report menu and turns voting back on. It does nothing beyond clearing the flag
	 * when the menu is not attached, so repeated calls are harmless.
	 */
	private void hideMoreOptions(){
		showMoreOptionsEnabled = false;
		if(rctOptions.hasParent()){
			registerTouchArea(op1_rct);
			registerTouchArea(op2_rct);
			registerTouchArea(or);
			detachChild(rctOptions);
			detachChild(rctReportButton);
			detachChild(rctGrammarButton);
			rctReportButton.detachChild(reportButton);
			rctGrammarButton.detachChild(grammarButton);
			unregisterTouchArea(rctReportButton);
			unregisterTouchArea(rctGrammarButton);
		}
	}
	
	/**
	 * Shows the first question after loading. A TreeMap copy sorts the keys, so the lowest key
	 * wins; for example, keys {9, 10, 11} show 9 first.
	 */
	private void startQuestions(){
		Set<Map.Entry<Integer, preguntas>> s = new TreeMap<Integer, preguntas>(listOfQuestions).entrySet();
		  
		  Iterator<Map.Entry<Integer, preguntas>> it2 = s.iterator();
		  
		  if(it2.hasNext()){
		 	  currentQuestion = it2.next().getValue();
		  }
		  
		  // Priority questions record their server idQ, stored in the priority slot, so later
		  // loads skip them.
		  if(currentQuestion!= null)
			  if(currentQuestion.getPriority() != 0){
					db.open();
		  			db.insertShownPriority(currentQuestion.getPriority());
					db.close();
		  		}
		  
		  // The map key equals getIdQ for both kinds, since priority rows carry the counter as
		  // idQ. When the map was empty currentQuestion is null and the exception from getIdQ is
		  // caught here.
		  try{
			  listOfQuestions.remove(currentQuestion.getIdQ());
		   }catch (Exception e){}
		  
		  if(currentQuestion!= null){	  
			  db.open();
		  	  // Only ordinary questions store their idQ with insertLevel in normal mode. Priority
		  	  // questions are left out here because their idQ is only the running counter.
		  	  if(!res.getMyQuestions() && currentQuestion.getPriority() == 0)
		  		  db.insertLevel(currentQuestion.getIdQ());
		  	  db.close();
		  	  // Option texts are wrapped at 56 characters per line by addLineBreaks.
		  	  op1.setText(addLineBreaks(currentQuestion.getOp1(), 56));
		  	  op2.setText(addLineBreaks(currentQuestion.getOp2(), 56));
		  }else{
			  // With no questions the panels stop taking votes, and both show the no-questions
			  // string.
			  unregisterTouchArea(op1_rct);
			  unregisterTouchArea(op2_rct);
			  op1.setText(addLineBreaks(res.activity.getResources().getString(R.string.noQuestions), 56));
			  op2.setText(addLineBreaks(res.activity.getResources().getString(R.string.noQuestions), 56));
		  }
	}
	
	/**
	 * Makes room for a banner: the upper panel moves up by 70 (from y 320 to 390), the skip
	 * control moves to the left edge at x 70, and the heading text is removed.
	 */
	public void showBanner(){
		if(static_text_1.hasParent()){
			static_text_1.detachSelf();
		}
		op1_rct.setY(h-90);
		or.setPosition(70, h/2);
	}
	
	/**
	 * Restores nativeEnabled only when config had it on.
	 */
	public void hideBanner(){
		if(originalNativeEnabled)
			nativeEnabled = true;
			// This call runs whether or not the flag was restored; it is outside the if.
			setAdInvisible();
	}
	
	/**
	 * Replaces the question layout with the native ad: hides the banner, detaches the panels and
	 * shows the ad containers and the activity's skip button.
	 */
	public void showNative(){
		setAdInvisible();
		offerIsActive = true;
		hideUI();
		setNativeVisible();
		res.activity.showSkipButton();
	}
	
	/**
	 * Ends a native ad cycle: the banner returns, the count restarts at 1, the containers are
	 * cleared, which also re-attaches the panels, and new native ads are requested for the next
	 * cycle.
	 */
	public void hideNative(){
		setAdVisible();
		currentQuestionNo = 1;
		setNativeInvisible();
	    resourceManager.getInstance().activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
	        	   
	        	   res.activity.showNativeAd();
	        	   res.activity.showNativeAd2();
	          }
	        });
	    setSimpleNativeInvisible();
	    // The close and remove-ads buttons are detached on the engine's update thread, where the
	    // scene is drawn.
	    res.activity.getEngine().runOnUpdateThread(new Runnable() {
	          @Override
	          public void run() {
	        	   detachChild(closeNative);
	        	   detachChild(removeAds);
	        	   unregisterTouchArea(closeNative);
	        	   unregisterTouchArea(removeAds);
	          }
	        });
	}
	
	/**
	 * Guarded by op1_rct.hasParent, so a second call does not detach entities that are already
	 * gone.
	 */
	private void hideUI(){
		if(op1_rct.hasParent()){
			detachChild(op1_rct);
			detachChild(op2_rct);
			detachChild(or);
			detachChild(mid);
		}
	}
	
	/**
	 * Mirror of hideUI, with the same guard against double attaching.
	 */
	private void showUI(){
		if(!op1_rct.hasParent()){
			attachChild(op1_rct);
			attachChild(op2_rct);
			attachChild(mid);
			attachChild(or);
		}
	}
	
	/**
	 * Adds Close Ad and remove-ads buttons on the right side beside the native ad. New rectangles
	 * are built on every call, and hideNative detaches the latest ones.
	 */
	private void showNativeCloseButton(){
		closeNative = new Rectangle(w/2+300,h/2+50, 100, 40, res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pX,
					float pY) {
				if(pTouchEvent.isActionDown()){
					this.setScale(1.2f);
				}
				if (pTouchEvent.isActionUp()){
					this.setScale(1.0f);
					hideNative();
				}
				return true;
			}
		};
		Text t = new Text(closeNative.getWidth()/2,closeNative.getHeight()/2,res.houseAdsFont,
				"Close Ad", res.vbo);
		closeNative.attachChild(t);
				
				
		attachChild(closeNative);
		
		removeAds = new Rectangle(w/2+300,h/2-20,220, 80, res.vbo){
			@Override
			public boolean onAreaTouched(TouchEvent pTouchEvent, float pX,
					float pY) {
				if(pTouchEvent.isActionDown()){
					this.setScale(1.2f);
				}
				if (pTouchEvent.isActionUp()){
					this.setScale(1.0f);
					// Both buttons stop taking touches first, so a second tap cannot start another
					// survey or offerwall while the first is opening.
					unregisterTouchArea(closeNative);
					unregisterTouchArea(removeAds);
					// With a survey available the native ad is closed and the survey prompt shown;
					// otherwise the offerwall opens.
					if(res.activity.surveyReceived){
						hideNative();
						showSurveyAdvice();
					}else{
						
						res.activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast t = Toast.makeText(res.activity.getApplicationContext(), res.activity.getResources().getString(R.string.stopAds),
										Toast.LENGTH_SHORT);
								t.show();
								// The short toast is shown again on each 1-second tick for 10
								// seconds, which keeps the message on screen that long, then
								// cancelled.
								new CountDownTimer(10000, 1000)
								{

									@Override
									public void onTick(long millisUntilFinished) {t.show();}
									@Override
									public void onFinish() {t.cancel();}
								}.start();
							}
						});

						// Marks the menu scene so it knows the offerwall was opened from the game.
						res.getMenuScene().setIsFromGame(true);
						res.getMenuScene().mMediationAgent.showOfferwall();
						
					}
				}
				return true;
			}
		};
		Text t2 = new Text(removeAds.getWidth()/2,removeAds.getHeight()/2,res.houseAdsFont,
				res.activity.getResources().getString(R.string.removeAds), res.vbo);
				
				
		
		registerTouchArea(closeNative);
		registerTouchArea(removeAds);
		removeAds.attachChild(t2);
		attachChild(removeAds);
		
		closeNative.setColor(0.47f,0.4f,1f);
		removeAds.setColor(0.51f,0.09f,0.09f);
	}
	
	private void removeAds(){
	}
	/**
	 * Counts the answer, runs the ad schedule, then shows the next lowest key from
	 * listOfQuestions.
	 */
	private void nextQuestion(){
		currentQuestionNo++;	
		if(res.activity.getAds()){
			if(nativeEnabled){
				// Example with the default of 3: after the second answer the count reaches 3, is
				// reset to 1, and the first native ad shows; firstTimeAds then blocks this branch
				// for the rest of the scene.
				if(currentQuestionNo == firstTimeAdsNumber && firstTimeAds){
					currentQuestionNo = 1;
					firstTimeAds = false;
					resourceManager.getInstance().activity.runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	setAdInvisible();
				      	 	showNative();
				        }
					});
				}
				// showNative runs inside runOnUiThread because it changes Android views.
				if(currentQuestionNo == questionsToShowNative){
					resourceManager.getInstance().activity.runOnUiThread(new Runnable() {
				          @Override
				          public void run() {
				        	setAdInvisible();
				          	showNative();
				          }
				     });
				}
					
					// With defaults 8, 1 and 4: native at count 8, close button at 9 and automatic
					// hide at 12. hideNative then resets the count to 1.
					if(currentQuestionNo == questionsToShowNative + questionsToShowNativeClose)
						showNativeCloseButton();
					if(currentQuestionNo == questionsToShowNative + questionsToHideNative){
						hideNative();
					}
					
			}else{
				// With native ads off, reaching res.getNumberAds() turns native ads back on
				// through res.getGameScene() and loads the interstitial. It also restarts the count.
				if(currentQuestionNo == res.getNumberAds()){
					res.getGameScene().nativeEnabled = true;
					currentQuestionNo = 1;
					resourceManager.getInstance().activity.runOnUiThread(new Runnable() {
				          @Override
				          public void run() {
				        	 res.activity.fbInterstitial.loadAd();
				          }
				     });
			}
		}
	}
		// Restores full-width panels and removes the percentage labels of the previous vote before
		// the new question shows.
		resetSizeValues();
		
		// Same selection as startQuestions: the lowest remaining key.
		Map<Integer, preguntas> treeMap = new TreeMap<Integer, preguntas> (listOfQuestions);
		preguntas p = null;
		Set<Map.Entry<Integer, preguntas>> s = treeMap.entrySet();
		  
		Iterator<Map.Entry<Integer, preguntas>> it2 = s.iterator();
		  
		if(it2.hasNext()){
			Map.Entry<Integer, preguntas> entry = it2.next();
		 	p = entry.getValue();
		 	currentQuestion = p;
		}
		
		if(p!= null){	
			db.open();
		  	if(!res.getMyQuestions())
		  		db.insertLevel(currentQuestion.getIdQ());
		  	db.close();
		  	
			// Priority questions record their server idQ so later loads leave them out.
			if(currentQuestion.getPriority() != 0){
				db.open();
  				db.insertShownPriority(currentQuestion.getPriority());
				db.close();
			}
			
			// Removing the key makes the next call pick the following one.
			listOfQuestions.remove(currentQuestion.getIdQ());
			op1.setText(addLineBreaks(currentQuestion.getOp1(), 56));
			op2.setText(addLineBreaks(currentQuestion.getOp2(), 56));
		}else{
			// Nothing left: voting is turned off and both panels show the no-questions string.
			currentQuestion = null;
			unregisterTouchArea(op1_rct);
			unregisterTouchArea(op2_rct);
			op1.setText(addLineBreaks(res.activity.getResources().getString(R.string.noQuestions), 56));
			op2.setText(addLineBreaks(res.activity.getResources().getString(R.string.noQuestions), 56));
		}
	}

	/**
	 * Splits on spaces and appends each word plus one space, starting a new line when the word
	 * would push the line past maxLineLength. Example with max 6: "aaa bbb" gives "aaa " (4) then
	 * "bbb " would make 8, so the result is "aaa \nbbb ". The output keeps a trailing space, and a
	 * first word longer than the limit is preceded by a newline.
	 */
	private String addLineBreaks(String input, int maxLineLength) {

		StringTokenizer tok = new StringTokenizer(input, " ");
		StringBuilder output = new StringBuilder(input.length());
		int lineLen = 0;

		while (tok.hasMoreTokens()) {
			String word = tok.nextToken() + " ";

			if (lineLen + word.length() > maxLineLength) {
				output.append("\n");
				lineLen = 0;
			}
			output.append(word);
			lineLen += word.length();
		}
		return output.toString();
		}
	
	/**
	 * Shows the vote split: a percentage label over each option, the option text replaced by its
	 * vote count, and both panels shrinking to their share of the width.
	 */
	private void showPercentages(preguntas p){
		
		// Two decimals, placed 30 above the option text in the panel's local coordinates.
		op1Percentage = new Text(op1.getX(),op1.getY() + 30,res.menuFontPlay, String.format("%.2f", p.getPercentage1()) + " %", res.vbo);
		op2Percentage = new Text(op2.getX(),op2.getY() + 30,res.menuFontPlay, String.format("%.2f", p.getPercentage2()) + " %", res.vbo);
		op1Percentage.setScale(0.6f);
		op2Percentage.setScale(0.6f);
		
		op1_rct.attachChild(op1Percentage);
		op2_rct.attachChild(op2Percentage);
		
		// The option text now shows the vote count until the next question sets it again.
		op1.setText("\n Votes: " +  p.getOp1_votes());
		op2.setText(" \n Votes: " + p.getOp2_votes());
		
		// Target width is the percentage of the panel width; for example, 37.5% of 800 gives 300.
		pGoal1 = p.getPercentage1()*op1_rct.getWidth()/100;
		pGoal2 = p.getPercentage2()*op2_rct.getWidth()/100;
		startAnimationPercentages();
		startAnimationPercentages2();
		
	}
	
	/**
	 * Schedules nextQuestion after timerTime seconds. The handler unregisters itself after one
	 * run.
	 */
	private void activateTimer(){
		timer = new TimerHandler(timerTime, true, new ITimerCallback() {

		    @Override
		    public void onTimePassed(final TimerHandler pTimerHandler) {
		        timerEnabled = false;
		        nextQuestion();
		        res.activity.getEngine().unregisterUpdateHandler(timer);
		    }
		  });
	
		// When an advance is already pending the new handler is not registered, so only one
		// advance happens per question.
		if(!timerEnabled){
			timerEnabled = true;
				res.activity.getEngine().registerUpdateHandler(timer);
		}
	}
	
	/**
	 * Sends the vote to the server after the random request-mode checks allow it. result is 1 for
	 * the upper option and 2 for the lower one.
	 */
	private void saveResults(final Number result, final preguntas p){
		//Save the results on the server.
		
		if(moderateRequestMode && currentQuestion.getPriority() != 1){
			// nextInt(2)+1 gives 1 or 2, so one vote in two calls setAllowSetPercentages(0).
			// Priority-1 questions skip this check.
			int value = new Random().nextInt(2) + 1;
			if(value == 2)
				res.setAllowSetPercentages(0);
		}
		
		if(superModerateRequestMode && currentQuestion.getPriority() != 1 && !requestDisabled){
			// nextInt(4)+1 gives 1 to 4, so one vote in four sets the allowance to 1 and the rest
			// set it to 0, unless requests are disabled or the question has priority 1.
			int value = rnd.nextInt(4) + 1;
			if(value == 2)
				res.setAllowSetPercentages(1);
			else
				res.setAllowSetPercentages(0);
		}
		
		// Only when resourceManager allows it is the row looked up and updated.
		if(res.getAllowPercentages()){
		ParseQuery<ParseObject> query;
	    switch(res.language){
	    	case 1:
	    		query = ParseQuery.getQuery("preguntas");
	    		break;
	    	case 2:
	    		query = ParseQuery.getQuery("preguntasEN");
	    		break;
	    	case 3:
	    		query = ParseQuery.getQuery("preguntasPT");
	    		break;
	    	case 4:
	    		query = ParseQuery.getQuery("preguntasDE");
	    		break;
	    	case 5:
	    		query = ParseQuery.getQuery("preguntasFR");
	    		break;
	    	case 6:
	    		query = ParseQuery.getQuery("preguntasIT");
	    		break;
	    	default:
	    		query = ParseQuery.getQuery("preguntasEN");
	    		break;
	    }
	
		query.getInBackground(p.getKey(), new GetCallback<ParseObject>() {
			  public void done(ParseObject vote, ParseException e) {
			    if (e == null) {
			    	if(!res.getMyQuestions()){
				      	// The vote adds one on the server, so votes from others since the load stay.
				      	vote.increment(result.intValue() == 1 ? "first_nvotes" : "second_nvotes");
				      	vote.saveInBackground();
			    	}else{
			    		res.activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {

								Toast.makeText(res.activity.getApplicationContext(),"Vote not counted",
						                Toast.LENGTH_LONG).show();
							}
						});
			    	}
			    }
			  }
			});
		}
	}
	
	/**
	 * Undoes the vote animation. Percentage labels are detached only when present, since none
	 * exist before the first vote.
	 */
	private void resetSizeValues(){
		if(op1Percentage != null){
			if(op1Percentage.hasParent())
				op1_rct.detachChild(op1Percentage);
		}
		if(op2Percentage != null){
			if(op2Percentage.hasParent())
				op2_rct.detachChild(op2Percentage);
		}
			op1_rct.setWidth(w);
			op2_rct.setWidth(w);
			op1_rct.setX(w/2);
			op2_rct.setX(w/2);
			op1.setX(op1_rct.getWidth()/2);
			op2.setX(op2_rct.getWidth()/2);
	}
	
	/**
	 * Shrinks the upper panel by 10 units about every 0.009 seconds until its width is at or below
	 * pGoal1. Example: 800 down to 300 takes 50 steps; a goal of 305 stops at 300.
	 */
	private void startAnimationPercentages(){
		
        timerA = new TimerHandler(0.009f, true, new ITimerCallback() {

		    @Override
		    public void onTimePassed(final TimerHandler pTimerHandler) {
		    	if(op1_rct.getWidth()>pGoal1){
		        op1_rct.setWidth(op1_rct.getWidth() - 10);
		        // Positions are centers, so setting x to half the width keeps the panel's left
		        // edge at 0 and the text centered in what remains.
		        op1_rct.setX(op1_rct.getWidth()/2);
		        op1.setX(op1_rct.getWidth()/2);
		        op1Percentage.setX(op1_rct.getWidth()/2);
		    	}else{
		    	  res.activity.getEngine().unregisterUpdateHandler(timerA);
		    	}
		    }
         });
        res.activity.getEngine().registerUpdateHandler(timerA);
    }
	

	/**
	 * Same animation for the lower panel, driven by pGoal2 and timerB.
	 */
	private void startAnimationPercentages2(){
		
        timerB = new TimerHandler(0.009f, true, new ITimerCallback() {

		    @Override
		    public void onTimePassed(final TimerHandler pTimerHandler) {
		    	if(op2_rct.getWidth()>pGoal2){
		        op2_rct.setWidth(op2_rct.getWidth() - 10);
		        op2_rct.setX(op2_rct.getWidth()/2);
		        op2.setX(op2_rct.getWidth()/2);
		        op2Percentage.setX(op2_rct.getWidth()/2);
		    	}else{
		    	  res.activity.getEngine().unregisterUpdateHandler(timerB);
		    	}
		    }
        });
        res.activity.getEngine().registerUpdateHandler(timerB);
    }
	
	/**
	 * Lets the six name and profession textMakers be changed again.
	 */
	public void resetStatus(){
		name.setChangeable(true);
		surname.setChangeable(true);
		profession_1.setChangeable(true);
		profession_2.setChangeable(true);
		destined_1.setChangeable(true);
		destined_2.setChangeable(true);
	}
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent) {
		
		// Reached only for taps no touch area took, so a tap outside the report buttons closes the
		// menu.
		if(showMoreOptionsEnabled){
			hideMoreOptions();
		}
		return true;
	}

	/**
	 * Leaving the game turns off native ads, hides every ad and blocks voting, then asks for a
	 * rating. The rating prompt's X button is what loads the menu scene.
	 */
	@Override
	public void onBackKeyPressed() {
		scene.setNameScene("Menu");
		nativeEnabled = false;
    	setAdInvisible();
    	hideBanner();
    	hideNative();
		unregisterTouchArea(op1_rct);
		unregisterTouchArea(op2_rct);
		unregisterTouchArea(premiumText);
		// When the survey prompt is already up, promptShown makes this call add nothing.
		showRate();
		setAdInvisible();
	}

	@Override
	public sceneManager.sceneType getSceneType() {
		return null;
	}

	@Override
	public void disposeScene() {

	}

	/**
	 * Puts a black backdrop behind the entities and then grabs the screen into a shareable PNG.
	 */
	private void share(){

		doEntitiesForPhoto();
		generateBitmap();
	}
	
	
	/**
	 * Loops over the first indexEntities slots; the current picture is detached but keeps its
	 * touch registration.
	 */
	private void hideEntities(){	
		for( int i = 0; i < indexEntities;i++){
				detachChild(entities[i]);
				if(entities[i] != currentPicture)
					unregisterTouchArea(entities[i]);
		}
	}
	
	private void showEntities(){
		for( int i = 0; i < indexEntities;i++){
			attachChild(entities[i]);
			if(entities[i] != currentPicture)
				registerTouchArea(entities[i]);
		}
	}
	
	/**
	 * Re-attaching each entity after the backdrop puts it later in the draw order, so it is drawn
	 * on top of the black rectangle.
	 */
	private void doEntitiesForPhoto(){
		rctPhoto =  new Rectangle(400,240,w,h,res.vbo);
		rctPhoto.setColor(0,0,0);
		attachChild(rctPhoto);
		
		for( int i = 0; i < indexEntities;i++){
			detachChild(entities[i]);
			attachChild(entities[i]);
		}
	}
	
	private void undoEntitiesForPhoto(){
		detachChild(rctPhoto);
	}

	/**
	 * Grabs a 1050-wide strip centered on the surface, saves it and opens a share chooser.
	 */
	private void generateBitmap(){
			screenCapture = new ScreenGrabber();
			attachChild(screenCapture);
			int wS, wD, hS, hD;
			if(landscape){
				// Example: a surface 1280 wide gives a left edge of 640 - 526 = 114, so the grab
				// spans x 114 to 1164 over the full height.
				wS = res.activity.surfaceView.getWidth()/2-526;
				wD = 1050;
				hS = 0;
				hD = res.activity.surfaceView.getHeight();
			}else{
				wS = res.activity.surfaceView.getWidth()/2-526;
				wD = 1050;
				hS = 0;
				hD = res.activity.surfaceView.getHeight();
			}
			screenCapture.grab(wS,hS, wD, hD, new ScreenGrabber.IScreenGrabberCallback() {
				@Override
				public void onScreenGrabbed(final Bitmap image) {
					//Save the image to a .PNG file.
					
					String path = Environment.getExternalStorageDirectory().toString() + File.separator + "imagesToShare";
					// Kept in a field so the UI-thread toast can read it.
					realPath = path;
					res.activity.runOnUiThread(new Runnable() {
					      @Override
					      public void run() {
					    	  Toast.makeText(res.activity.getApplicationContext(),"Photo saved in: " 
										+ realPath,
					                Toast.LENGTH_LONG).show();
					      }
					});
					
					
					OutputStream out = null;
					File f = new File(Environment.getExternalStorageDirectory()
							+ File.separator + "imagesToShare");
						// Creates the folder when it is missing, before the file is opened.
						f.mkdirs();
					
					
					// Always the same file name, so each share overwrites the previous image.
					File file = new File(path, "test" + ".png");
					String fullPath = path + "/" + "test" + ".png";
					
					Matrix matrix = new Matrix();

					// A horizontal mirror combined with a half turn amounts to a vertical flip of
					// the grabbed bitmap.
					matrix.preScale(-1.0f, 1.0f);
					matrix.preRotate(-180);
					
					
					Bitmap bMapRotate = Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true);
					
					
					try {
						out = new FileOutputStream(file);
						
						// PNG is lossless, so the quality argument 90 has no effect.
						bMapRotate.compress(Bitmap.CompressFormat.PNG, 90, out);
				
					}catch(Exception e){
						e.printStackTrace();
					} finally {
						try {
							if (out != null) {
								out.flush();
								out.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// The backdrop is removed only after the file is written, inside the callback.
					undoEntitiesForPhoto();
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
				    emailIntent.setType("image/*");
				    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(fullPath));
				    res.activity.startActivity(Intent.createChooser(emailIntent, "Share image using"));				
				}

				@Override
				public void onScreenGrabFailed(final Exception pException) {

				}
			});
		}

	/**
	 * Copies the asset named after currentImage, for example 1.png when currentImage is 0, from
	 * gfx/game to the imagesToShare folder, then offers it in a share chooser.
	 */
	private void copyAssets() {
	    AssetManager assetManager = res.activity.getAssets();
	    String[] files = null;
	    String path = "";
	    String tmpFileName = "";
	    try {
	        files = assetManager.list("gfx/game");
	    } catch (IOException e) {
	        Log.e("tag", "Failed to get asset file list.", e);
	    }
	    for(String filename : files) {
	        InputStream in = null;
	        OutputStream out = null;
	        // The name is rebuilt on every pass but depends only on currentImage.
	        tmpFileName =String.valueOf(currentImage + 1) + ".png";
	        if(filename.contentEquals(tmpFileName)){
	        try {
	          in = assetManager.open("gfx/game/"+filename);
	          path = Environment.getExternalStorageDirectory().toString() + File.separator + "imagesToShare";

				File f = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "imagesToShare");
					f.mkdirs();
				
				
				File outFile = new File(path, filename);
	          out = new FileOutputStream(outFile);
	          copyFile(in, out);
	      } catch(IOException e) {
	          Log.e("tag", "Failed to copy asset file: " + filename, e);
	      }     
	      finally {
	          if (in != null) {
	              try {
	                  in.close();
	              } catch (IOException e) {
	                  // NOOP
	              }
	          }
	          if (out != null) {
	              try {
	                  out.close();
	              } catch (IOException e) {
	                  // NOOP
	              }
	          }
	        }
	      }
	    }

	Intent emailIntent = new Intent(Intent.ACTION_SEND);
    emailIntent.setType("image/*");
    emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse(path + "/" + tmpFileName));
    res.activity.startActivity(Intent.createChooser(emailIntent, "Share image using"));
	    
	  }

	/**
	 * Streams in 1 KB chunks until read returns -1. Closing both streams is left to the caller.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1){
	      out.write(buffer, 0, read);
	    }
	}
	
	/**
	 * Creates an empty file in the public pictures folder. Its name is JPEG_, a timestamp in the
	 * pattern yyyyMMdd_HHmmss and an underscore; createTempFile adds digits and the .jpg suffix.
	 */
	private File createImageFile() throws IOException {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";
	    File storageDir = Environment.getExternalStoragePublicDirectory( 
     		   Environment.DIRECTORY_PICTURES ); 
	    File image = File.createTempFile(imageFileName,  /* prefix */
	        ".jpg",         /* suffix */
	        storageDir      /* directory */
	    );

	    // The path is kept with a file: prefix in mCurrentPhotoPath.
	    mCurrentPhotoPath = "file:" + image.getAbsolutePath(); 
	    return image;
	}
	
	/**
	 * Banner visibility changes run on the UI thread because the banner is an Android view.
	 */
	public void setAdVisible(){
		res.activity.runOnUiThread(new Runnable() {
		      @Override
		      public void run() {
		    	  resourceManager.getInstance().moPubView.setVisibility(View.VISIBLE);
		      }
		});
	}
	
	public void setAdInvisible(){
		res.activity.runOnUiThread(new Runnable() {
  	      @Override
  	      public void run() {
  	    	  resourceManager.getInstance().moPubView.setVisibility(View.INVISIBLE);
  	      }
		});
	}
	public void setNativeVisible(){
		res.activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
				// The first container is checked for null, the second is not.
				if(resourceManager.getInstance().nativeAdContainer != null){
					resourceManager.getInstance().nativeAdContainer.setVisibility(View.VISIBLE);
				}
				resourceManager.getInstance().nativeAdContainer2.setVisibility(View.VISIBLE);
	          }
	        });
	}
	/**
	 * Hides both containers without clearing them, and only when the first container exists.
	 */
	public void setSimpleNativeInvisible(){
		res.activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
				if(resourceManager.getInstance().nativeAdContainer != null){
					resourceManager.getInstance().nativeAdContainer.setVisibility(View.INVISIBLE);
					resourceManager.getInstance().nativeAdContainer2.setVisibility(View.INVISIBLE);
				}
	          }
	        });
	}
	/**
	 * Hides and empties all native containers and unregisters the ads' views so the next
	 * showNativeAd starts fresh.
	 */
	public void setNativeInvisible(){
		res.activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
			if(resourceManager.getInstance().nativeAdContainer != null){
				resourceManager.getInstance().nativeAdContainer.setVisibility(View.INVISIBLE);
				resourceManager.getInstance().nativeAdContainer.removeAllViews();
				res.activity.currentNativeAd.unregisterView();
				resourceManager.getInstance().nativeAdContainer2.setVisibility(View.INVISIBLE);
				resourceManager.getInstance().nativeAdContainer2.removeAllViews();
				res.activity.currentNativeAd2.unregisterView();
				if(resourceManager.getInstance().nativeAdContainer3 != null){
					resourceManager.getInstance().nativeAdContainer3.setVisibility(View.INVISIBLE);
					resourceManager.getInstance().nativeAdContainer3.removeAllViews();
				}
				// Brings back the question controls that showNative detached through hideUI, on the
				// update thread that draws the scene.
				res.activity.getEngine().runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						showUI();
					}
				});
			}

	          }
	        });
	}
	
    /**
     * Asks whether to take a survey. Voting and the menu are disabled even when promptShown keeps
     * the overlay from being built.
     */
    public void showSurveyAdvice(){
    	offerIsActive = true;
    	unregisterTouchArea(op1_rct);
    	unregisterTouchArea(op2_rct);
    	unregisterTouchArea(report);
    	// promptShown keeps a second overlay from stacking on this one. showRate uses the same
    	// flag, so either prompt blocks the other until one of its buttons clears the flag.
    	if(!promptShown){
    		promptShown = true;
    		rct = new Rectangle(400, 240, w, h, res.vbo);
	   		 rct.setColor(0, 0, 0,0.8f);
    		 Text info = new Text(w/2, h/2, res.menuFont , res.activity.getResources().getString(R.string.survey), res.vbo);
    		 info.setScale(1.2f);
    		 rct.attachChild(info);
    		// Accepting closes the overlay, then clears both flags on the UI thread and opens the
    		// survey.
    		yes =  new Rectangle(w/2, 50, 250, 100, res.vbo){
		   			@Override
		   			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY){
		   				if(pSceneTouchEvent.isActionUp()){
		   					removeSurveyAdvice();
		   					res.activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
		   							offerIsActive = false;
							        promptShown = false;
		   							PollFish.show();
								}
							});
				        }
				        return true;
		   			}
			   	};
    		 		  	
			   	Text yesTxt = new Text(yes.getWidth()/2, yes.getHeight()/2, res.menuFont, res.activity.getResources().getString(R.string.doSurvey), res.vbo);
			   	yes.attachChild(yesTxt);
			   	yes.setColor(1.0f,0.5f,0.0f);
			   		
			   	// Small X button in the top-right corner at (750, 430).
			   	no =  new Rectangle(w-50, rct.getHeight()-50, 30, 30, res.vbo){
			   			@Override
			   			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY){
			   				if(pSceneTouchEvent.isActionUp()){
			   					promptShown = false;
			   					removeSurveyAdvice();
			   					offerIsActive = false;
			   				}
			   				return true;
			   			}
			   		};
				   	final Text noTxt = new Text(no.getWidth()/2, no.getHeight()/2, res.menuFont, "X", res.vbo);
				   	no.attachChild(noTxt);
				   	no.setColor(1.0f,0.5f,0.0f);
				   		
				   		
			    	
			    	attachChild(rct);
			    	attachChild(yes);
			    	attachChild(no);
			    
			    	registerTouchArea(yes);
			    	registerTouchArea(no);
    	}
    }
    
    /**
     * Builds the premium overlay without checking promptShown. It shares rct, yes and no with
     * the other overlays, so removeSurveyAdvice closes whichever overlay was built last.
     */
    private void showInApp(){
    	
    	// The banner hides while the offer is up, and the X button shows it again.
    	setAdInvisible();
    	
    	// These stay off until removeSurveyAdvice registers them again.
    	unregisterTouchArea(op1_rct);
    	unregisterTouchArea(op2_rct);
    	unregisterTouchArea(report);	
    	
    		rct = new Rectangle(400, 240, w, h, res.vbo);
	   		 rct.setColor(0, 0, 0,0.8f);
	   		 Text info = new Text(w/2, h-50, res.menuFont , res.activity.getResources().getString(R.string.premiumTitle), res.vbo);
	   		 // Setting x to left + width/2 places the unscaled text's left edge at 125; a text 300
	   		 // wide gets x 275.
	   		 info.setX(125+info.getWidth()/2);
	   		 info.setColor(Color.WHITE);
	   		 info.setScale(1.8f);
	   		 rct.attachChild(info);
	   		 
	   		Text info2 = new Text(w/2, h-110, res.menuFont , res.activity.getResources().getString(R.string.premiumHeading), res.vbo);
   		 	info2.setX(100+info2.getWidth()/2);
   		 	info2.setColor(0.75686276f,0.75686276f,0.75686276f);
   		 	info2.setScale(1.0f);
   		 	Text info4 = new Text(w/2, h-140, res.menuFont , res.activity.getResources().getString(R.string.premiumDesc), res.vbo);
   		 	info4.setX(75+info4.getWidth()/2);
   		 	info4.setColor(Color.WHITE);
	   		info4.setScale(1.2f);
	   		rct.attachChild(info4);
	   		 
	   		 
	   		Text info3 = new Text(w/2, h-210, res.menuFont , res.activity.getResources().getString(R.string.premiumDescItems), res.vbo);
	   		info3.setX(100+info3.getWidth()/2);
	   		info3.setColor(Color.YELLOW);
	   		info3.setScale(1.2f);
	   		rct.attachChild(info3);
	   		
	   		Text info5 = new Text(w/2, h-280, res.menuFont , res.activity.getResources().getString(R.string.premiumPriority), res.vbo);
	   		info5.setX(10+info5.getWidth()/2);
	   		info5.setColor(0.75686276f,0.75686276f,0.75686276f);
	   		info5.setScale(0.8f);
	   		rct.attachChild(info5);
	   		
    		yes =  new Rectangle(w/2, 50, 250, 100, res.vbo){
		   			@Override
		   			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY){
		   				if(pSceneTouchEvent.isActionUp()){
		   					removeSurveyAdvice();
		   					res.activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									 try {
						                Bundle buyIntentBundle = null;
						                    
						                    // In-app billing call with API version 3, the app's
						                    // package, the premium product id from the menu scene,
						                    // the in-app type and a developer payload string.
						                    buyIntentBundle = res.activity.mService.getBuyIntent(3, res.activity.getPackageName(), res.getMenuScene().premiumId,
						                    		"inapp",
						                    		"bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
						                    
						                    // The bundle's BUY_INTENT launches the purchase flow.
						                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
						                    try {
												// Request code 1001 is what the activity receives in
												// onActivityResult when the purchase flow ends.
												res.activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
												    1001,
												    new Intent(),
												    Integer.valueOf(0),
												    Integer.valueOf(0),
												    Integer.valueOf(0));
										    } catch (IntentSender.SendIntentException e) {
												e.printStackTrace();
										    }
						             } catch (RemoteException e) {
						            		e.printStackTrace();
						             }
								}
							});
		   					
		   		   			
		   					
				        }
				        return true;
		   			}
			   	};
			   	// The price label is added only once the menu scene has a price, so the button can
			   	// appear blank.
			   	if(res.getMenuScene().premiumPrice!=null){
			   			Text yesTxt = new Text(yes.getWidth()/2, yes.getHeight()/2, res.menuFont, res.getMenuScene().premiumPrice, res.vbo);
	    		 		yes.attachChild(yesTxt);
			   	}
			   	yes.setColor(1.0f,0.5f,0.0f);
			   	
			   	// Declining shows the banner again, closes the overlay and slides the premium
			   	// label back in.
			   	no =  new Rectangle(w-50, rct.getHeight()-50, 30, 30, res.vbo){
			   			@Override
			   			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY){
			   				if(pSceneTouchEvent.isActionUp()){
			   					setAdVisible();
			   					removeSurveyAdvice();
			   					startPremiumAnimation();
			   				}
			   				return true;
			   			}
			   		};
				   	Text noTxt = new Text(no.getWidth()/2, no.getHeight()/2, res.menuFont, "X", res.vbo);
				   	no.attachChild(noTxt);
				   	no.setColor(1.0f,0.5f,0.0f);
				   		
				   		
			    	
			    	attachChild(rct);
			    	attachChild(yes);
			    	attachChild(no);
			    	registerTouchArea(yes);
			    	registerTouchArea(no);
    }
    
    /**
     * Moves the premium label from x 900 to x 100 over 0.6 seconds.
     */
    private void startPremiumAnimation(){
    	MoveXModifier xmov = new MoveXModifier(0.6f,900,100);
    	premiumText.registerEntityModifier(xmov);	
	}
    
    /**
     * Rating prompt with three choices: rate, give feedback, or leave to the menu.
     */
    public void showRate(){
    	if(!promptShown){
    		promptShown = true;
    		rct = new Rectangle(400, 240, w, h, res.vbo);
	   		 rct.setColor(0, 0, 0,0.8f);
	   		 Text info = new Text(w/2, h/2, res.menuFont , res.activity.getResources().getString(R.string.rating), res.vbo);
	   		 info.setScale(1.2f);
	   		 rct.attachChild(info);
	   		 
	   		 
	   		 
	   		yes =  new Rectangle(w/2-150, 45, 250, 90, res.vbo){
		   			@Override
		   			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY){
		   				if(pSceneTouchEvent.isActionUp()){
		   					removeSurveyAdvice();
		   					res.activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
		   					    	promptShown = false;
		   					    	// Opens the store listing of this package.
		   					    	Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("market://details?id=com.es.que.prefieres"));
		   					    	res.activity.startActivity(intent);
								}
							});
		   					
		   		   			
		   					
				        }
				        return true;
		   			}
			   	};
			   	Text yesTxt = new Text(yes.getWidth()/2, yes.getHeight()/2, res.menuFont, res.activity.getResources().getString(R.string.doRate), res.vbo);
			   	yes.attachChild(yesTxt);
			   	yes.setColor(1.0f,0.5f,0.0f);
			   	
			   	// The feedback choice shows the edText3 input view after the overlay closes.
			   	hate =  new Rectangle(w/2+150, 30, 250, 60, res.vbo){
		   			@Override
		   			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY){
		   				if(pSceneTouchEvent.isActionUp()){
		   					removeSurveyAdvice();
		   					res.activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
				   					promptShown = false;
				   					resourceManager.getInstance().edText3.setVisibility(View.VISIBLE);
								}
							});
		   				}
		    			return true;
		   			}
			   	};
			   	
			   	// Positioned with the rate button's size: 90/2 - 15 = 30, which is the vertical
			   	// center of this 60-high button.
			   	Text hateTxt = new Text(yes.getWidth()/2, yes.getHeight()/2-15, res.menuFont, res.activity.getResources().getString(R.string.hate), res.vbo);
				hateTxt.setScale(0.8f);
			   	hate.attachChild(hateTxt);
			   	hate.setColor(1.0f,0.5f,0.0f);
			   		
			   	// X button in the top-left corner at (50, 430), unlike the survey prompt's
			   	// right-hand one.
			   	no =  new Rectangle(50, rct.getHeight()-50, 30, 30, res.vbo){
		   			@Override
		   			public boolean onAreaTouched(TouchEvent pSceneTouchEvent,float pTouchAreaLocalX, float pTouchAreaLocalY){
		   				if(pSceneTouchEvent.isActionUp()){
		   					promptShown = false;
		   					removeSurveyAdvice();
		   					resourceManager.getInstance().activity.runOnUiThread(new Runnable() {
					  	          @Override
					  	          public void run() {
					  	        	resourceManager.getInstance().edText.setVisibility(View.INVISIBLE);
					  	          }
					    	});
		   					// This is the path back to the menu after the back key.
		   					sceneManager.getSceneInstance().loadMenuScene();
		   				}
		   				return true;
		   			}
			   	};
			   	final Text noTxt = new Text(no.getWidth()/2, no.getHeight()/2, res.menuFont, "X", res.vbo);
			   	no.attachChild(noTxt);
			   	no.setColor(1.0f,0.5f,0.0f);
			   		
			    attachChild(rct);
			    attachChild(yes);
			    attachChild(hate);
			    attachChild(no);
			    
		    	registerTouchArea(yes);
		    	registerTouchArea(hate);
		    	registerTouchArea(no);
		    	
    	}
    }
    
    /**
     * Closes whichever overlay last filled rct, yes, no and hate, and turns voting and the menu
     * back on.
     */
    private void removeSurveyAdvice(){
    	detachChild(rct);
    	// yes is not detached. It is moved to y 636, above the 480-high scene, faded and left
    	// registered.
    	yes.setPosition(10, 636);
    	yes.setAlpha(0.6f);	
    	detachChild(no);
    	unregisterTouchArea(no);
    	detachChild(hate);
    	unregisterTouchArea(hate);
    	
    	registerTouchArea(op1_rct);
    	registerTouchArea(op2_rct);
    	registerTouchArea(report);
    } 
}
