// Stand-in for AndEngine's Rectangle: filled in its colour and alpha.
package org.andengine.entity.primitive;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.andengine.entity.Entity;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Rectangle extends Entity {
	private final Paint mPaint = new Paint();

	/**
	 * The vertex buffer manager is ignored here; AndEngine's Rectangle builds its vertex buffer
	 * from it.
	 */
	public Rectangle(final float pX, final float pY, final float pWidth, final float pHeight, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pWidth, pHeight);
	}

	@Override
	protected void onDraw(final Canvas pCanvas) {
		mPaint.setColor(getARGB());
		pCanvas.drawRect(0, 0, mWidth, mHeight, mPaint);
	}
}
