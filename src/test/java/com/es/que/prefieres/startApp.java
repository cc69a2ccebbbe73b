/*
 * Renders the menu and then the English game to PNG files by drawing the window's decor view into
 * a bitmap. It calls testApp's static helpers without extending testApp, so no backend purge runs
 * before or after it, and it stops Parse itself at the end.
 */
package com.es.que.prefieres;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the app in Robolectric, its host here, against the running backend, and saves
 * what the screen shows: the menu (target/screen.png), then the game in English (target/screen-game.png).
 * Run: bash backend/start.sh && mvn -B test -Dtest=startApp
 */
@RunWith(RobolectricTestRunner.class)
public class startApp {
	@Test
	public void start() throws Exception {
		MainActivity activity = testApp.start();
		testApp.advance(1);
		save(activity, "target/screen.png");
		testApp.tap(activity, 200, 430);
		// settle() lets the backend's questions arrive before advance moves the game's clock three
		// seconds.
		testApp.settle();
		testApp.advance(3);
		save(activity, "target/screen-game.png");
		testApp.stop();
	}

	private static void save(MainActivity activity, String file) throws Exception {
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
