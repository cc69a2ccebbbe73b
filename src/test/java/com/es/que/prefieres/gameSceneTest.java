/*
 * Plays the game scene with ads off against seeded backend questions and checks what it shows and
 * writes back: the intro, the order of questions by level and priority, votes and their shares,
 * the vote-saving switch, reports, the player's own questions and the back-key prompt. question
 * seeds a row from table, two options, idQ, approval, priority and the two vote counts and returns
 * its object id; row, find and rest read and change backend rows directly.
 */
package com.es.que.prefieres;

import static com.es.que.prefieres.testApp.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.es.que.prefieres.scenes.menuScene;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The game without ads (the offer's noAds is set): options at y 320 and 160, SKIP in the middle. */
@RunWith(RobolectricTestRunner.class)
public class gameSceneTest extends testApp {
	/**
	 * The waiting text the intro blinks, compared with its spaces.
	 */
	private static final String DOTS = "   . . .   ";

	@Before
	public void setUp() {
		// Every test here runs with ads off, so taps use the ad-free positions.
		noAds();
	}

	@Test
	public void introBlinksAndHoldsTheOptionsUntilOk() throws Exception {
		question("preguntasEN", "sing", "dance", 5, 1, 0, 0, 0);
		MainActivity activity = start();
		tap(activity, 200, 430);
		waitUntil(() -> shows(activity, "sing"));
		assertFalse(texts(activity).contains(DOTS));
		// The dots are off at first, on after 2.05 and off again 2 later.
		advance(2.05);
		assertTrue(texts(activity).contains(DOTS));
		advance(2);
		assertFalse(texts(activity).contains(DOTS));
		// Tapping an option during the intro counts nothing; only after the tap at 700,100 does
		// the same tap give Votes: 1.
		tap(activity, 400, 350);
		assertFalse(shows(activity, "Votes:"));
		tap(activity, 700, 100);
		assertTrue(texts(activity).contains(DOTS));
		assertFalse(shows(activity, "Premium"));
		tap(activity, 400, 350);
		assertTrue(shows(activity, "Votes: 1"));
	}

	@Test
	public void questionsAboveTheLevelComeInOrderAndRaiseIt() throws Exception {
		// Level 3 is stored before start: the seen question at idQ 3 is not above it and never
		// shows, the unapproved idQ 7 is passed over, and the game goes to 4, then 9.
		new DataBase(RuntimeEnvironment.getApplication()) {{ open(); insertLevel(3); close(); }};
		question("preguntasEN", "seen", "seen too", 3, 1, 0, 0, 0);
		question("preguntasEN", "waiting", "for approval", 7, 0, 0, 0, 0);
		question("preguntasEN", "later", "after", 9, 1, 0, 0, 0);
		String longer = "have a very long first option that does not fit on one line of the screen at all";
		question("preguntasEN", longer, "short", 4, 1, 0, 0, 0);
		MainActivity activity = start();
		openGame(activity, 430, "have a very");
		// The long option is wrapped with a line break, and a space ends each line.
		assertTrue(texts(activity).contains("have a very long first option that does not fit on one \nline of the screen at all "));
		// Showing a question stores its idQ as a level, so getMaxLevel follows it from 3 to 4 and
		// then 9.
		assertEquals(4, db(activity).getMaxLevel());
		tap(activity, 400, 240);
		advance(0.3);
		assertTrue(shows(activity, "later"));
		assertEquals(9, db(activity).getMaxLevel());
		tap(activity, 400, 240);
		advance(0.3);
		assertTrue(shows(activity, "No more questions"));
		// With no question left, votes and report taps do nothing.
		tap(activity, 400, 350);
		assertFalse(shows(activity, "Votes:"));
		tap(activity, 740, 440);
		tap(activity, 100, 100);
		tap(activity, 400, 350);
		assertFalse(shows(activity, "Votes:"));
	}

	@Test
	public void withoutQuestionsOptionsAndReportsTakeNothing() throws Exception {
		MainActivity activity = start();
		openGame(activity, 430, "No more questions");
		tap(activity, 400, 350);
		assertFalse(shows(activity, "Votes:"));
		tap(activity, 740, 440);
		tap(activity, 650, 380);
		tap(activity, 740, 440);
		tap(activity, 650, 320);
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** 500 priority rows already shown stand above the lowest ordinary one: a load still brings it. */
	@Test
	public void aLoadTakesTheLowestIdsFirst() throws Exception {
		question("preguntasEN", "lowest", "question", 1, 1, 0, 0, 0);
		DataBase db = new DataBase(RuntimeEnvironment.getApplication());
		db.open();
		// Each of these rows is both recorded in table sound and seeded with priority 1.
		for (int idQ = 2; idQ <= 501; idQ++) {
			db.insertShownPriority(idQ);
			question("preguntasEN", "shown", "before", idQ, 1, 1, 0, 0);
		}
		db.close();
		MainActivity activity = start();
		openGame(activity, 430, "lowest");
	}

	@Test
	public void priorityQuestionsComeFirstAndOnlyOnce() throws Exception {
		// The priority questions 20 and 21 come before the ordinary idQ 1 despite its lower id,
		// and both are recorded in table sound by the time the second shows.
		question("preguntasEN", "ordinary", "question", 1, 1, 0, 0, 0);
		question("preguntasEN", "urgent", "question", 20, 1, 1, 0, 0);
		question("preguntasEN", "pressing", "question", 21, 1, 1, 0, 0);
		MainActivity activity = start();
		openGame(activity, 430, "question");
		assertFalse(shows(activity, "ordinary"));
		tap(activity, 400, 240);
		advance(0.3);
		assertFalse(shows(activity, "ordinary"));
		assertEquals(20, db(activity).getShownPriority(20));
		assertEquals(21, db(activity).getShownPriority(21));
		tap(activity, 400, 240);
		advance(0.3);
		assertTrue(shows(activity, "ordinary"));
		// After a restart the priority rows stay out because table sound lists them, and nothing
		// else is left.
		MainActivity again = restart();
		tap(again, 200, 430);
		waitUntil(() -> shows(again, "No more questions"));
		assertFalse(shows(again, "urgent"));
	}

	@Test
	public void voteShowsTheSharesSavesTheCountsAndMovesOn() throws Exception {
		String id = question("preguntasEN", "tea", "coffee", 5, 1, 0, 3, 1);
		question("preguntasEN", "cats", "dogs", 6, 1, 0, 0, 0);
		MainActivity activity = start();
		openGame(activity, 430, "tea");
		// The backend count changes after the question loaded, so the shown Votes: 4 is the local
		// 3 plus one, while the save adds one to the backend's 5, giving 6.
		rest("PUT", "classes/preguntasEN/" + id, "{\"first_nvotes\":5}");
		tap(activity, 400, 350);
		assertTrue(shows(activity, "Votes: 4") && shows(activity, "Votes: 1"));
		// 4 of 5 votes give 80.00 % and 1 gives 20.00 %, with two decimals.
		assertTrue(shows(activity, "80.00 %") && shows(activity, "20.00 %"));
		waitUntil(() -> { try { return row("preguntasEN", id).getInt("first_nvotes") == 6; } catch (Exception e) { return false; } });
		tap(activity, 400, 130);
		settle();
		assertTrue(shows(activity, "Votes: 1"));
		assertEquals(1, row("preguntasEN", id).getInt("second_nvotes"));
		advance(1);
		float width = sprite(scene(activity), res.op1).getWidth();
		// One second later the option sprite is between 630 and 640 wide, and the next question
		// comes only after 1.1 more.
		assertTrue(width <= 640 && width > 630);
		assertFalse(shows(activity, "cats"));
		advance(1.1);
		assertTrue(shows(activity, "cats") && !shows(activity, "Votes:"));
	}

	@Test
	public void noVoteIsSavedOnceSavingIsOffOrOnSkip() throws Exception {
		String id = question("preguntasEN", "sun", "moon", 5, 1, 0, 2, 2);
		question("preguntasEN", "cats", "dogs", 6, 1, 0, 0, 0);
		MainActivity activity = start();
		openGame(activity, 430, "sun");
		tap(activity, 400, 240);
		advance(0.3);
		assertTrue(shows(activity, "cats"));
		// The skip of sun left its count at 2, and with saving off the vote on cats leaves idQ 6
		// at 0.
		res.setAllowSetPercentages(0);
		tap(activity, 400, 350);
		settle();
		assertEquals(2, row("preguntasEN", id).getInt("first_nvotes"));
		assertEquals(0, find("preguntasEN", "{\"idQ\":6}").getJSONObject(0).getInt("first_nvotes"));
	}

	@Test
	public void reportsAreWrittenUntilTwentyAreUsed() throws Exception {
		String id = question("preguntasEN", "rude", "question", 5, 1, 0, 0, 0);
		MainActivity activity = start();
		openGame(activity, 430, "rude");
		// 740,440 opens the report menu, 650,380 reports as inappropriate, 650,320 as bad grammar
		// and 100,100 closes it.
		tap(activity, 740, 440);
		assertTrue(shows(activity, "Inappropriate") && shows(activity, "Bad grammar"));
		tap(activity, 100, 100);
		assertFalse(shows(activity, "Inappropriate"));
		tap(activity, 740, 440);
		tap(activity, 650, 380);
		assertEquals("Question Reported", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> { try { return row("preguntasEN", id).getInt("reported") == 1; } catch (Exception e) { return false; } });
		tap(activity, 740, 440);
		tap(activity, 650, 320);
		waitUntil(() -> { try { return row("preguntasEN", id).getInt("badgrammar") == 1; } catch (Exception e) { return false; } });
		// Two reports plus these 18 make 20, so the next one is refused with a toast.
		for (int i = 0; i < 18; i++) {
			tap(activity, 740, 440);
			tap(activity, 650, 380);
		}
		tap(activity, 740, 440);
		tap(activity, 650, 320);
		assertEquals("You can't report more questions", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void myQuestionsShowOnceAllHaveComeAndVotesAreNotCounted() throws Exception {
		String first = question("preguntasEN", "my first", "question", 8, 1, 0, 0, 0);
		String second = question("preguntasEN", "my second", "question", 3, 1, 0, 0, 0);
		MainActivity activity = start();
		DataBase db = db(activity);
		// Own questions are listed in table ranking by object id; one of them is deleted on the
		// backend first, and the others still show.
		db.setRanking(first, 1);
		String gone = question("preguntasEN", "my removed", "question", 9, 1, 0, 0, 0);
		rest("DELETE", "classes/preguntasEN/" + gone, null);
		db.setRanking(gone, 1);
		db.setRanking(second, 1);
		tap(activity, 600, 290);
		waitUntil(() -> shows(activity, "my second"));
		tap(activity, 700, 100);
		tap(activity, 400, 350);
		// A vote on an own question gets this toast and leaves the backend count at 0.
		waitUntil(() -> "Vote not counted".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, row("preguntasEN", second).getInt("first_nvotes"));
	}

	@Test
	public void backOpensTheRatePrompt() throws Exception {
		question("preguntasEN", "up", "down", 5, 1, 0, 0, 0);
		MainActivity activity = start();
		openGame(activity, 430, "up");
		// Back on the game scene opens the rate prompt; MainActivity finishes only on the menu.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shows(activity, "Do you like the game?"));
		tap(activity, 250, 45);
		Intent store = shadowOf(activity).getNextStartedActivity();
		// The rate button opens the store page of the app's package.
		assertEquals("market://details?id=com.es.que.prefieres", store.getDataString());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		tap(activity, 550, 30);
		assertEquals(View.VISIBLE, res.edText3.getVisibility());
		// type triggers edText3's editor action, which hides the field and saves a feedback
		// object.
		type(res.edText3, "more questions please");
		assertEquals(View.INVISIBLE, res.edText3.getVisibility());
		waitUntil(() -> { try { return find("feedback", "{\"text\":\"more questions please\"}").length() == 1; } catch (Exception e) { return false; } });
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A third back press and a tap at 50,430 return to the menu scene.
		tap(activity, 50, 430);
		assertTrue(scene(activity) instanceof menuScene);
	}
}
