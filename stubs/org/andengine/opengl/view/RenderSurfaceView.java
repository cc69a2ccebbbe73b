// Stand-in for AndEngine's RenderSurfaceView: draws the engine's current scene with Android's Canvas,
// scaled from the camera to the view, and hands taps to the scene in camera coordinates (origin
// bottom-left, y up).
package org.andengine.opengl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.input.touch.TouchEvent;

public class RenderSurfaceView extends View {
	private Engine mEngine;

	public RenderSurfaceView(final Context pContext) {
		super(pContext);
	}

	public RenderSurfaceView(final Context pContext, final AttributeSet pAttrs) {
		super(pContext, pAttrs);
	}

	public void setRenderer(final Engine pEngine) {
		mEngine = pEngine;
		pEngine.setView(this);
	}

	@Override
	protected void onDraw(final Canvas pCanvas) {
		if (mEngine == null || mEngine.getScene() == null || getWidth() == 0) {
			return;
		}
		final Camera camera = mEngine.getCamera();
		pCanvas.save();
		pCanvas.scale(getWidth() / camera.getWidth(), getHeight() / camera.getHeight());
		mEngine.getScene().draw(pCanvas, camera.getHeight());
		pCanvas.restore();
	}

	@Override
	public boolean onTouchEvent(final MotionEvent pEvent) {
		if (mEngine == null || getWidth() == 0) {
			return false;
		}
		final Camera camera = mEngine.getCamera();
		final float x = pEvent.getX() * camera.getWidth() / getWidth();
		final float y = camera.getHeight() - pEvent.getY() * camera.getHeight() / getHeight();
		mEngine.onTouchEvent(new TouchEvent(pEvent.getActionMasked(), x, y));
		return true;
	}
}
