// Stand-in for AndEngine's SpriteBackground: a sprite drawn behind the scene.
package org.andengine.entity.scene.background;

import android.graphics.Canvas;

import org.andengine.entity.sprite.Sprite;

public class SpriteBackground {
	private final Sprite mSprite;

	public SpriteBackground(final Sprite pSprite) {
		mSprite = pSprite;
	}

	public void draw(final Canvas pCanvas, final float pCameraHeight) {
		mSprite.draw(pCanvas, pCameraHeight);
	}
}
