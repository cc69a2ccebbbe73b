/*
 * Base class and static helpers for Robolectric tests that run MainActivity against a local Parse
 * backend. Rows are written and read over Parse's REST API through rest(); resetBackend() purges
 * every class in CLASSES, loads backend/settings.json as config and resets the SDK classes' shared
 * state. JUnit runs emptyBackend before each test and closeApp after it, which stops Parse first
 * and purges again. Tests drive the UI with tap(), which maps camera coordinates to surface
 * pixels, and read it with shows(), which walks the current scene's Text entities; waitUntil and
 * settle leave the looper clock still, and advance moves it.
 */
package com.es.que.prefieres;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.android.vending.billing.IInAppBillingService;
import com.es.que.prefieres.manager.resourceManager;
import com.es.que.prefieres.scenes.menuScene;
import com.parse.ParseConfig;
import com.parse.parseReset;
import com.pollfish.main.PollFish;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.entity.text.Text;
import org.junit.After;
import org.junit.Before;
import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;

/**
 * Starts the app against the backend of backend/start.sh and plays it through the engine's surface. The
 * scene tests extend it: each starts and ends with an empty backend and stops the app it started.
 */
public class testApp {
	/**
	 * The app's resourceManager singleton; tests read and write its fields, such as language and
	 * the text boxes, directly.
	 */
	protected final resourceManager res = resourceManager.getInstance();

	@Before
	public void emptyBackend() throws Exception {
		resetBackend();
	}

	@After
	public void closeApp() throws Exception {
		// Parse is stopped first: parseReset waits until its network requests are done, so none of
		// them lands in the backend after the purge.
		stop();
		resetBackend();
	}
	/**
	 * Every backend class the tests write to; a class left out of this list keeps its rows from
	 * one test to the next.
	 */
	static final String[] CLASSES = { "preguntas", "preguntasEN", "preguntasPT", "preguntasDE", "preguntasFR", "preguntasIT", "AdNetwork", "feedback" };

	/** Empties the backend's classes and loads the shipped settings again. */
	public static void resetBackend() throws Exception {
		for (String cls : CLASSES) {
			rest("DELETE", "purge/" + cls, null);
		}
		// The file's content is placed as the params object, so backend/settings.json must hold a
		// single JSON object.
		rest("PUT", "config", "{\"params\":" + new String(Files.readAllBytes(Paths.get("backend/settings.json")), StandardCharsets.UTF_8) + "}");
		PollFish.reset();
		SupersonicFactory.reset();
		// Drops the shared billing store, so a purchase reported in one test does not show in the
		// next.
		IInAppBillingService.Stub.reset();
	}

	public static void setting(String name, Object value) throws Exception {
		// Sends only this one parameter: setting("inAppPurchaseEnabled", false) sends
		// {"params":{"inAppPurchaseEnabled":false}}.
		rest("PUT", "config", new JSONObject().put("params", new JSONObject().put(name, value)).toString());
	}

	/** A question row with the fields the app reads; returns its objectId. */
	public static String question(String cls, String first, String second, int idQ, int approved, int priority, int firstVotes, int secondVotes) throws Exception {
		JSONObject row = new JSONObject().put("first", first).put("second", second).put("idQ", idQ).put("approved", approved)
				.put("priority", priority).put("first_nvotes", firstVotes).put("second_nvotes", secondVotes).put("reported", 0).put("badgrammar", 0);
		// The POST reply holds the new row's objectId; an error reply has none, so getString
		// throws JSONException.
		return rest("POST", "classes/" + cls, row.toString()).getString("objectId");
	}

	public static JSONArray find(String cls, String where) throws Exception {
		// where is a JSON query such as {"idQ":1}, URL-encoded into the query string; an empty
		// array means that no row matched.
		return rest("GET", "classes/" + cls + "?where=" + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
	}

	public static JSONObject row(String cls, String objectId) throws Exception {
		return rest("GET", "classes/" + cls + "/" + objectId, null);
	}

	public static JSONObject rest(String method, String path, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/" + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("X-Parse-Application-Id", "queprefieres");
		c.setRequestProperty("X-Parse-Master-Key", "queprefieres-master-key");
		c.setRequestProperty("Content-Type", "application/json");
		if (body != null) {
			c.setDoOutput(true);
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
		}
		// Replies with status 400 or more are read from the error stream, so a failed request
		// still returns its JSON error body instead of throwing IOException.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Launches MainActivity and waits until the menu scene is on the engine. */
	public static MainActivity start() {
		// setup() takes the activity through create, start, resume and visible.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The menu counts as ready only once resourceManager points at this activity and the
		// engine holds a menuScene.
		waitUntil(() -> resourceManager.getInstance().activity == activity && scene(activity) instanceof menuScene);
		return activity;
	}

	/** Starts the app again on the same device. */
	public static MainActivity restart() {
		stop();
		return start();
	}

	/** The offer's "noAds" preference: no banner, no ad breaks, no premium offer after the intro. */
	public static void noAds() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("noAds", true).commit();
	}

	/** Taps a language on the menu, waits for its first question and closes the intro with OK. */
	public static void openGame(MainActivity activity, float languageY, String first) {
		tap(activity, 200, languageY);
		waitUntil(() -> shows(activity, first));
		// (700, 100) is the intro's OK button.
		tap(activity, 700, 100);
	}

	public static DataBase db(MainActivity activity) {
		DataBase db = new DataBase(activity);
		db.open();
		return db;
	}

	public static void stop() {
		parseReset.destroy();
	}

	public static Scene scene(MainActivity activity) {
		return activity.getEngine().getScene();
	}

	/** Runs what is due on the main looper until the condition holds; the game's clock stands still. */
	public static void waitUntil(BooleanSupplier condition) {
		// The limit is twenty seconds of wall-clock time, not of the looper's clock.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// idle() runs only the tasks already due, without moving the looper's clock.
			shadowOf(Looper.getMainLooper()).idle();
			SystemClock.sleep(0);
			try {
				// The real sleep gives background threads, such as Parse's network requests, time
				// to finish.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits until the remote setting inAppPurchaseEnabled has come to the menu. */
	public static void waitForInAppPurchase(boolean enabled) {
		// The default is the opposite of the wanted value, so a key not yet fetched keeps the loop
		// going: while waiting for false, the read gives true until false arrives.
		waitUntil(() -> ParseConfig.getCurrentConfig().getBoolean("inAppPurchaseEnabled", !enabled) == enabled);
		advance(0.1);
	}

	/** Types into one of the activity's text boxes and confirms. */
	public static void type(EditText box, String text) {
		box.setText(text);
		// Fires the box's editor action as the keyboard's Done key would.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	/** Lets the backend answer while the game's clock stands still. */
	public static void settle() throws Exception {
		// Twenty rounds of 25 ms give about half a second of real time, with the looper drained
		// after each.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Advances the game's clock. */
	public static void advance(double seconds) {
		// Moves the looper's clock and runs what becomes due; 1.5 seconds becomes 1500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.round(seconds * 1000)));
	}

	/** A tap on the engine's surface at camera coordinates (800x480, origin bottom-left). */
	public static void tap(MainActivity activity, float x, float y) {
		// Scales x to the surface width and flips y, since touch coordinates count from the top:
		// tap(200, 430) lands at (200, 50) on an 800x480 surface and at (400, 100) on 1600x960.
		float vx = x * activity.surfaceView.getWidth() / 800, vy = (480 - y) * activity.surfaceView.getHeight() / 480;
		long t = SystemClock.uptimeMillis();
		// Down and up share one timestamp and go straight to the surface view; each event is
		// recycled after dispatch.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			MotionEvent e = MotionEvent.obtain(t, t, action, vx, vy, 0);
			activity.surfaceView.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts that the current scene shows (attached, at any depth). */
	public static List<String> texts(MainActivity activity) {
		List<String> out = new ArrayList<String>();
		collect(scene(activity), out);
		return out;
	}

	private static void collect(Entity e, List<String> out) {
		for (int i = 0; i < e.getChildCount(); i++) {
			Entity child = e.getChildByIndex(i);
			// A Text scaled to zero on x counts as hidden and is left out, but its children are
			// still searched.
			if (child instanceof Text && child.getScaleX() != 0) {
				out.add(((Text) child).getText().toString());
			}
			collect(child, out);
		}
	}

	/** The attached sprite drawn with the texture. */
	public static Sprite sprite(Entity e, ITextureRegion texture) {
		for (int i = 0; i < e.getChildCount(); i++) {
			Entity child = e.getChildByIndex(i);
			// Depth-first: a matching Sprite is returned before its own children are searched, and
			// textures are compared by identity.
			Sprite found = child instanceof Sprite && ((Sprite) child).getTextureRegion() == texture ? (Sprite) child : sprite(child, texture);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static boolean shows(MainActivity activity, String text) {
		for (String t : texts(activity)) {
			// Substring match, so "EN first" is also found inside a longer text that contains it.
			if (t.contains(text)) {
				return true;
			}
		}
		return false;
	}
}
