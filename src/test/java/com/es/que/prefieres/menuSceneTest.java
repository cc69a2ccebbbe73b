/*
 * Robolectric tests of the menu scene that tap camera coordinates on the engine's surface, then
 * check the scene's texts, toasts, dialogs, the local DataBase and rows read back from the
 * backend. Each test seeds the backend with testApp's REST helpers before start(), and testApp
 * purges the backend before and after every test, so rows never carry over. Language indices in
 * resourceManager show up as plain numbers: 1 after the Spanish area and 4 for German, and 6 is
 * set by hand to send into preguntasIT.
 */
package com.es.que.prefieres;

import static com.es.que.prefieres.testApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;

import com.es.que.prefieres.manager.sceneManager;
import com.es.que.prefieres.scenes.gameScene;
import com.es.que.prefieres.scenes.menuScene;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class menuSceneTest extends testApp {

	@After
	public void tearDown() {
		// Locale.setDefault is process-wide, so the German default set by one test would otherwise
		// reach every later test.
		Locale.setDefault(Locale.US);
	}

	@Test
	public void startShowsTheMenuInTheDeviceLanguage() {
		Locale.setDefault(Locale.GERMANY);
		MainActivity activity = start();
		assertTrue(scene(activity) instanceof menuScene);
		assertTrue(shows(activity, "Deutsch") && shows(activity, "Suggest a question") && shows(activity, "My questions"));
		// Index 4 is also what the German play area sets, as the next test checks after opening
		// the German game.
		assertEquals(4, res.language);
	}

	@Test
	public void eachLanguagePlaysItsOwnClass() throws Exception {
		question("preguntasEN", "EN first", "EN second", 5, 1, 0, 0, 0);
		// The level reached is one for all languages: the next class's questions stand above it.
		question("preguntasDE", "DE first", "DE second", 9, 1, 0, 0, 0);
		MainActivity activity = start();
		// (200, 430) lies near the top, since camera y grows upward, and opens the English game.
		tap(activity, 200, 430);
		waitUntil(() -> shows(activity, "EN first"));
		assertTrue(scene(activity) instanceof gameScene);
		// Returns to the menu through the scene manager rather than by a tap, so the German area
		// can be reached next.
		sceneManager.getSceneInstance().loadMenuScene();
		tap(activity, 200, 270);
		waitUntil(() -> shows(activity, "DE first"));
		assertEquals(4, res.language);
	}

	@Test
	public void playAreasWorkOnceAnOverlayHasClosed() throws Exception {
		question("preguntasEN", "EN first", "EN second", 5, 1, 0, 0, 0);
		question("preguntas", "ES primero", "ES segundo", 9, 1, 0, 0, 0);
		MainActivity activity = start();
		// Before any overlay, a tap here must leave the menu up; the same point is tapped again
		// once the suggest overlay has opened at (600, 420) and been closed at (750, 430).
		tap(activity, 380, 300);
		assertTrue(scene(activity) instanceof menuScene);
		tap(activity, 600, 420);
		tap(activity, 750, 430);
		tap(activity, 380, 300);
		waitUntil(() -> shows(activity, "EN first"));
		sceneManager.getSceneInstance().loadMenuScene();
		// (380, 100), lower on the screen, opens the Spanish class, which sets language index 1.
		tap(activity, 380, 100);
		waitUntil(() -> shows(activity, "ES primero"));
		assertEquals(1, res.language);
	}

	@Test
	public void suggestChecksBothChoicesAndSendsWithoutPriority() throws Exception {
		question("preguntasEN", "a", "b", 7, 1, 0, 0, 0);
		// Turns the remote in-app purchase setting off; waitForInAppPurchase then holds until the
		// app's config carries it.
		setting("inAppPurchaseEnabled", false);
		MainActivity activity = start();
		waitForInAppPurchase(false);
		tap(activity, 600, 420);
		assertTrue(shows(activity, "Insert first") && shows(activity, "Insert second"));
		// (150, 43) sends; with the first choice still empty it only shows a toast.
		tap(activity, 150, 43);
		assertEquals("Fill the first choice", ShadowToast.getTextOfLatestToast());
		// Opening a choice shows its text box; confirming with type() hides it again, as the next
		// assert shows.
		tap(activity, 400, 380);
		assertEquals(View.VISIBLE, res.edText.getVisibility());
		// The box accepts 61 characters, but the toast after sending shows that this is more than
		// the first choice may hold.
		type(res.edText, "x".repeat(61));
		assertEquals(View.INVISIBLE, res.edText.getVisibility());
		tap(activity, 400, 170);
		type(res.edText2, "be invisible");
		tap(activity, 150, 43);
		assertEquals("First choice too long", ShadowToast.getTextOfLatestToast());
		tap(activity, 400, 380);
		type(res.edText, "fly");
		tap(activity, 150, 43);
		assertTrue(shows(activity, "Send it with priority?"));
		// (630, 77) answers the priority question so that the question goes without priority.
		tap(activity, 630, 77);
		// Sending ends with a row in the local ranking table; its first column is the objectId of
		// the new backend row.
		waitUntil(() -> { Cursor c = db(activity).getRanking(); return c.moveToNext(); });
		Cursor sent = db(activity).getRanking();
		sent.moveToNext();
		JSONObject row = row("preguntasEN", sent.getString(0));
		assertEquals("fly", row.getString("first"));
		assertEquals("be invisible", row.getString("second"));
		// The only stored question has idQ 7, so the new one takes 7 + 1 = 8.
		assertEquals(8, row.getInt("idQ"));
		assertEquals(0, row.getInt("priority"));
		assertFalse(row.has("approved"));
	}

	@Test
	public void aPriorityLeftSendsApprovedWithPriority() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit().putInt("currentAvailablePriority", 1).commit();
		MainActivity activity = start();
		// Index 6 sends into preguntasIT, as the find below shows.
		res.language = 6;
		tap(activity, 600, 420);
		tap(activity, 400, 380);
		type(res.edText, "pizza");
		tap(activity, 400, 170);
		type(res.edText2, "pasta");
		tap(activity, 150, 43);
		waitUntil(() -> db(activity).getRanking().moveToNext());
		// preguntasIT starts empty, so the first question sent there gets idQ 1.
		JSONObject row = find("preguntasIT", "{\"idQ\":1}").getJSONObject(0);
		assertEquals(1, row.getInt("priority"));
		assertEquals(1, row.getInt("approved"));
		// Sending with priority spends it: the stored 1 becomes 0.
		assertEquals(0, activity.getCurrentAvailablePriority());
	}

	@Test
	public void myQuestionsNeedsSentQuestions() throws Exception {
		String id = question("preguntasEN", "mine first", "mine second", 5, 1, 0, 0, 0);
		MainActivity activity = start();
		// (600, 290) is My questions; with no row in the local ranking it only toasts and stays on
		// the menu.
		tap(activity, 600, 290);
		assertEquals("You do not have questions", ShadowToast.getTextOfLatestToast());
		assertTrue(scene(activity) instanceof menuScene);
		// Records the seeded backend row in the local ranking table as sent by this player.
		db(activity).setRanking(id, 1);
		tap(activity, 600, 290);
		waitUntil(() -> shows(activity, "mine first"));
		assertTrue(res.getMyQuestions());
	}

	@Test
	public void agreementAcceptedOnceOrDeclinedToPlay() {
		MainActivity activity = start();
		Dialog eula = ShadowDialog.getLatestDialog();
		assertTrue(eula.isShowing());
		eula.findViewById(R.id.accept_).performClick();
		// Accepting starts an activity for a result with request code 1 and closes the dialog.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, chooser.requestCode);
		assertFalse(eula.isShowing());
		assertEquals(999, db(activity).getEULA());
		// showEULA opens the dialog again on demand; declining it moves to the game scene.
		res.getMenuScene().showEULA();
		ShadowDialog.getLatestDialog().findViewById(R.id.decline_).performClick();
		assertTrue(scene(activity) instanceof gameScene);
	}

	@Test
	public void agreementIsNotShownOnceAccepted() {
		start();
		ShadowDialog.getLatestDialog().findViewById(R.id.accept_).performClick();
		// Clears the latest dialog, so a null after restart() shows that no new agreement dialog
		// was opened.
		ShadowDialog.reset();
		restart();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backClosesTheApp() {
		MainActivity activity = start();
		// Back on the menu shows the closing text and finishes the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shows(activity, "closing . . ."));
		assertTrue(activity.isFinishing());
	}
}
