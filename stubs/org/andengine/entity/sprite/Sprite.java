// Stand-in for AndEngine's Sprite: its texture's bitmap, tinted by its colour.
package org.andengine.entity.sprite;

import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import org.andengine.entity.Entity;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Sprite extends Entity {
	private final ITextureRegion mTextureRegion;
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	/**
	 * The vertex buffer manager is ignored here; AndEngine's Sprite builds its vertex buffer from
	 * it.
	 */
	public Sprite(final float pX, final float pY, final ITextureRegion pTextureRegion, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTextureRegion.getWidth(), pTextureRegion.getHeight());
		mTextureRegion = pTextureRegion;
	}

	public ITextureRegion getTextureRegion() {
		return mTextureRegion;
	}

	@Override
	protected void onDraw(final Canvas pCanvas) {
		mPaint.setColorFilter(new LightingColorFilter(getARGB() & 0xFFFFFF, 0));
		mPaint.setAlpha(Math.round(mAlpha * 255));
		pCanvas.drawBitmap(mTextureRegion.getBitmap(), null, new RectF(0, 0, mWidth, mHeight), mPaint);
	}
}
