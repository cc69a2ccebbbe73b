// Stand-in for AndEngine's Text: measured and drawn with its font, a line for each line break, the
// block centred on its position. It takes text of any length.
package org.andengine.entity.text;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.andengine.entity.Entity;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class Text extends Entity {
	private final Font mFont;
	private CharSequence mText;
	private String[] mLines;

	/**
	 * The vertex buffer manager is ignored here; AndEngine's Text builds its buffers from it.
	 */
	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0);
		mFont = pFont;
		setText(pText);
	}

	public CharSequence getText() {
		return mText;
	}

	public void setText(final CharSequence pText) {
		mText = pText;
		mLines = pText.toString().split("\n", -1);
		float width = 0;
		for (final String line : mLines) {
			width = Math.max(width, mFont.getPaint().measureText(line));
		}
		setWidth(width);
		setHeight(mLines.length * mFont.getPaint().getFontSpacing());
	}

	@Override
	protected void onDraw(final Canvas pCanvas) {
		final Paint paint = new Paint(mFont.getPaint());
		final int font = paint.getColor();
		paint.setARGB(Math.round(android.graphics.Color.alpha(font) * mAlpha), Math.round(android.graphics.Color.red(font) * mRed),
				Math.round(android.graphics.Color.green(font) * mGreen), Math.round(android.graphics.Color.blue(font) * mBlue));
		final float spacing = paint.getFontSpacing();
		for (int i = 0; i < mLines.length; i++) {
			pCanvas.drawText(mLines[i], 0, i * spacing - paint.ascent(), paint);
		}
	}
}
