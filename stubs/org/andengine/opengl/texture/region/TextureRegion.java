// Stand-in for AndEngine's TextureRegion: a whole bitmap.
package org.andengine.opengl.texture.region;

import android.graphics.Bitmap;

public class TextureRegion implements ITextureRegion {
	private final Bitmap mBitmap;

	public TextureRegion(final Bitmap pBitmap) {
		mBitmap = pBitmap;
	}

	@Override
	public float getWidth() {
		return mBitmap.getWidth();
	}

	@Override
	public float getHeight() {
		return mBitmap.getHeight();
	}

	/**
	 * AndEngine's texture regions have no such accessor.
	 */
	@Override
	public Bitmap getBitmap() {
		return mBitmap;
	}
}
