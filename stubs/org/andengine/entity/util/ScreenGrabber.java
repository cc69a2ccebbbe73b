// Stand-in for AndEngine's ScreenGrabber: draws the scene it is attached to into a bitmap and hands
// on the part asked for.
package org.andengine.entity.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import org.andengine.entity.Entity;
import org.andengine.entity.scene.Scene;

public class ScreenGrabber extends Entity {
	public interface IScreenGrabberCallback {
		void onScreenGrabbed(Bitmap pBitmap);

		void onScreenGrabFailed(Exception pException);
	}

	public ScreenGrabber() {
		super(0, 0, 0, 0);
	}

	/**
	 * This stub draws the scene and calls the callback before grab returns, whereas AndEngine's
	 * ScreenGrabber only sets up a pending grab and calls back during the next draw.
	 */
	public void grab(final int pGrabX, final int pGrabY, final int pGrabWidth, final int pGrabHeight, final IScreenGrabberCallback pCallback) {
		try {
			Entity root = this;
			while (root.getParent() != null) {
				root = root.getParent();
			}
			final Bitmap bitmap = Bitmap.createBitmap(pGrabWidth, pGrabHeight, Bitmap.Config.ARGB_8888);
			final Canvas canvas = new Canvas(bitmap);
			canvas.translate(-pGrabX, -pGrabY);
			((Scene) root).draw(canvas, pGrabHeight);
			pCallback.onScreenGrabbed(bitmap);
		} catch (final RuntimeException e) {
			pCallback.onScreenGrabFailed(e);
		}
	}
}
