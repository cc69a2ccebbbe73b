// Stand-in for AndEngine's Scene: the root entity. A touch goes to the registered touch areas that
// contain it, in the order they were registered, until one takes it; else to the scene's listener.
package org.andengine.entity.scene;

import android.graphics.Canvas;

import java.util.ArrayList;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.background.SpriteBackground;
import org.andengine.input.touch.TouchEvent;

public class Scene extends Entity {
	private final ArrayList<IEntity> mTouchAreas = new ArrayList<IEntity>();
	private SpriteBackground mBackground;
	private IOnSceneTouchListener mOnSceneTouchListener;

	public Scene() {
		super(0, 0, 0, 0);
	}

	public void setBackground(final SpriteBackground pBackground) {
		mBackground = pBackground;
	}

	public void registerTouchArea(final IEntity pTouchArea) {
		mTouchAreas.add(pTouchArea);
	}

	public boolean unregisterTouchArea(final IEntity pTouchArea) {
		return mTouchAreas.remove(pTouchArea);
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public boolean onSceneTouchEvent(final TouchEvent pSceneTouchEvent) {
		final float x = pSceneTouchEvent.getX(), y = pSceneTouchEvent.getY();
		for (final IEntity area : new ArrayList<IEntity>(mTouchAreas)) {
			if (area != null && area.contains(x, y)) {
				final float[] local = area.convertSceneToLocalCoordinates(x, y);
				if (area.onAreaTouched(pSceneTouchEvent, local[0], local[1])) {
					return true;
				}
			}
		}
		return mOnSceneTouchListener != null && mOnSceneTouchListener.onSceneTouchEvent(this, pSceneTouchEvent);
	}

	/** Draws the background, then every attached entity in attach order. */
	public void draw(final Canvas pCanvas, final float pCameraHeight) {
		if (mBackground != null) {
			mBackground.draw(pCanvas, pCameraHeight);
		}
		for (int i = 0; i < getChildCount(); i++) {
			getChildByIndex(i).draw(pCanvas, pCameraHeight);
		}
	}
}
