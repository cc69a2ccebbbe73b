/*
 * Holds the one shared instance through which the activity and the scenes reach each other: the
 * activity fills the view fields and calls loadResources at startup, the menu scene registers
 * itself, the game scene is replaced for each game, and flags such as myQuestions, nativeEnabled
 * and allowPercentages carry settings between them. Nothing is synchronized, so a setter called on
 * one thread is read on another.
 */
package com.es.que.prefieres.manager;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.EditText;

import com.es.que.prefieres.MainActivity;
import com.es.que.prefieres.scenes.gameScene;
import com.es.que.prefieres.scenes.menuScene;
import com.mopub.mobileads.MoPubView;

import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** What the scenes share: the activity, textures, fonts, the activity's views and the game's state. */
public class resourceManager {
	/**
	 * Built eagerly, so getInstance never returns null; its fields stay null until the activity
	 * sets them.
	 */
	private static final resourceManager INSTANCE = new resourceManager();

	public MainActivity activity;
	public VertexBufferObjectManager vbo;
	public ITextureRegion backgroundTxte, background2Txte, orTxte, op1, op2, playTxte, askTxte, readTxte,
			p3Txte, p4Txte, p5Txte, p6Txte, p7Txte, p8Txte, p9Txte, p10Txte;
	public Font menuFont, menuFontPlay, houseAdsFont, houseAdsFont2;
	public MoPubView moPubView;
	public ViewGroup nativeAdContainer, nativeAdContainer2, nativeAdContainer3;
	public EditText edText, edText2, edText3;
	/** 1 Spanish, 2 English, 3 Portuguese, 4 German, 5 French, 6 Italian. */
	public int language;
	private menuScene menu;
	private gameScene game;
	private boolean myQuestions, nativeEnabled = true;
	private int allowPercentages = 1;
	/** Questions between two interstitials while native ads are off. */
	private int numberAds = 8;

	public static resourceManager getInstance() {
		return INSTANCE;
	}

	/** Loads the textures and fonts once, at start, for the given activity. */
	public void loadResources(MainActivity activity) {
		this.activity = activity;
		vbo = new VertexBufferObjectManager();
		// Both flags are reset here as well as in their initializers, because the static instance
		// outlives an activity, and each new activity should start with them on.
		allowPercentages = 1;
		nativeEnabled = true;
		// The asset names below are resolved under gfx/.
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		backgroundTxte = texture("background.png");
		background2Txte = texture("background2.png");
		orTxte = texture("or.png");
		op1 = texture("op1.png");
		op2 = texture("op2.png");
		playTxte = texture("play.png");
		askTxte = texture("ask.png");
		readTxte = texture("read.png");
		p3Txte = texture("p3.png");
		p4Txte = texture("p4.png");
		p5Txte = texture("p5.png");
		p6Txte = texture("p6.png");
		p7Txte = texture("p7.png");
		p8Txte = texture("p8.png");
		p9Txte = texture("p9.png");
		p10Txte = texture("p10.png");
		menuFont = new Font(Typeface.DEFAULT_BOLD, 28, Color.WHITE);
		menuFontPlay = new Font(Typeface.DEFAULT_BOLD, 56, Color.WHITE);
		houseAdsFont = new Font(Typeface.DEFAULT, 22, Color.WHITE);
		houseAdsFont2 = new Font(Typeface.DEFAULT_BOLD, 18, Color.WHITE);
	}

	private ITextureRegion texture(String name) {
		// Reads from the activity's assets, so activity must already be set, as loadResources does
		// first.
		return BitmapTextureAtlasTextureRegionFactory.createFromAsset(activity, name);
	}

	public void registerMenuScene(menuScene menu) {
		this.menu = menu;
	}

	public menuScene getMenuScene() {
		return menu;
	}

	/**
	 * Each new game scene replaces the previous one here.
	 */
	public void setGameScene(gameScene game) {
		this.game = game;
	}

	/** The current game scene. */
	public gameScene getGameScene() {
		return game;
	}

	public void registerMyQuestions(boolean myQuestions) {
		this.myQuestions = myQuestions;
	}

	public boolean getMyQuestions() {
		return myQuestions;
	}

	public void setNativeEnabled(boolean nativeEnabled) {
		this.nativeEnabled = nativeEnabled;
	}

	public boolean isNativeEnabled() {
		return nativeEnabled;
	}

	/**
	 * Fixed at 8, since nothing in this class changes it.
	 */
	public int getNumberAds() {
		return numberAds;
	}

	/** 1 lets votes be saved on the backend, 0 stops it. */
	public void setAllowSetPercentages(int allow) {
		allowPercentages = allow;
	}

	/**
	 * Only exactly 1 allows saving; 0 or any other value stops it.
	 */
	public boolean getAllowPercentages() {
		return allowPercentages == 1;
	}
}
