// Stand-in for AndEngine's Entity, anchored at its centre: its position is its centre in its
// parent's space, whose origin is the parent's bottom-left corner with y up. Scale and rotation turn
// about the centre. It updates its handlers, modifiers and children, and draws with Android's Canvas.
package org.andengine.entity;

import android.graphics.Canvas;

import java.util.ArrayList;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.util.adt.color.Color;

public class Entity implements IEntity {
	protected float mX, mY, mWidth, mHeight;
	protected float mRotation, mScaleX = 1, mScaleY = 1;
	protected float mRed = 1, mGreen = 1, mBlue = 1, mAlpha = 1;
	private Entity mParent;
	private final ArrayList<Entity> mChildren = new ArrayList<Entity>();
	private final ArrayList<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final ArrayList<IEntityModifier> mEntityModifiers = new ArrayList<IEntityModifier>();

	public Entity(final float pX, final float pY, final float pWidth, final float pHeight) {
		mX = pX;
		mY = pY;
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getX() {
		return mX;
	}

	public float getY() {
		return mY;
	}

	public void setX(final float pX) {
		mX = pX;
	}

	public void setY(final float pY) {
		mY = pY;
	}

	public void setPosition(final float pX, final float pY) {
		mX = pX;
		mY = pY;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}

	public void setWidth(final float pWidth) {
		mWidth = pWidth;
	}

	public void setHeight(final float pHeight) {
		mHeight = pHeight;
	}

	public float getRotation() {
		return mRotation;
	}

	public void setRotation(final float pRotation) {
		mRotation = pRotation;
	}

	public float getScaleX() {
		return mScaleX;
	}

	public void setScale(final float pScale) {
		mScaleX = pScale;
		mScaleY = pScale;
	}

	public float getAlpha() {
		return mAlpha;
	}

	public void setAlpha(final float pAlpha) {
		mAlpha = pAlpha;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue) {
		mRed = pRed;
		mGreen = pGreen;
		mBlue = pBlue;
	}

	public void setColor(final float pRed, final float pGreen, final float pBlue, final float pAlpha) {
		setColor(pRed, pGreen, pBlue);
		mAlpha = pAlpha;
	}

	public void setColor(final Color pColor) {
		setColor(pColor.getRed(), pColor.getGreen(), pColor.getBlue(), pColor.getAlpha());
	}

	/** Takes Android's packed ARGB colours. */
	public void setColor(final int pARGB) {
		setColor(android.graphics.Color.red(pARGB) / 255f, android.graphics.Color.green(pARGB) / 255f,
				android.graphics.Color.blue(pARGB) / 255f, android.graphics.Color.alpha(pARGB) / 255f);
	}

	/** The entity's colour and alpha as Android's packed ARGB. */
	public int getARGB() {
		return android.graphics.Color.argb(Math.round(mAlpha * 255), Math.round(mRed * 255), Math.round(mGreen * 255), Math.round(mBlue * 255));
	}

	public Entity getParent() {
		return mParent;
	}

	@Override
	public boolean hasParent() {
		return mParent != null;
	}

	@Override
	public boolean detachSelf() {
		return mParent != null && mParent.detachChild(this);
	}

	public void attachChild(final IEntity pEntity) {
		final Entity child = (Entity) pEntity;
		if (child.mParent != null) {
			throw new IllegalStateException("pEntity already has a parent!");
		}
		child.mParent = this;
		mChildren.add(child);
	}

	public boolean detachChild(final IEntity pEntity) {
		final Entity child = (Entity) pEntity;
		if (child == null || child.mParent != this) {
			return false;
		}
		child.mParent = null;
		return mChildren.remove(child);
	}

	public int getChildCount() {
		return mChildren.size();
	}

	public Entity getChildByIndex(final int pIndex) {
		return mChildren.get(pIndex);
	}

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		mUpdateHandlers.add(pUpdateHandler);
	}

	public boolean unregisterUpdateHandler(final IUpdateHandler pUpdateHandler) {
		return mUpdateHandlers.remove(pUpdateHandler);
	}

	public void registerEntityModifier(final IEntityModifier pEntityModifier) {
		mEntityModifiers.add(pEntityModifier);
	}

	public final void onUpdate(final float pSecondsElapsed) {
		onManagedUpdate(pSecondsElapsed);
	}

	/** Runs this entity's update handlers, then its modifiers, then its children. */
	protected void onManagedUpdate(final float pSecondsElapsed) {
		for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(mUpdateHandlers)) {
			if (mUpdateHandlers.contains(handler)) {
				handler.onUpdate(pSecondsElapsed);
			}
		}
		for (final IEntityModifier modifier : new ArrayList<IEntityModifier>(mEntityModifiers)) {
			modifier.onUpdate(pSecondsElapsed, this);
			if (modifier.isFinished()) {
				mEntityModifiers.remove(modifier);
			}
		}
		for (final Entity child : new ArrayList<Entity>(mChildren)) {
			child.onUpdate(pSecondsElapsed);
		}
	}

	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		return false;
	}

	/** A scene point in this entity's own space (origin at its bottom-left, y up); null while scaled to 0. */
	@Override
	public float[] convertSceneToLocalCoordinates(final float pX, final float pY) {
		float x = pX, y = pY;
		if (mParent != null && !(mParent instanceof Scene)) {
			final float[] inParent = mParent.convertSceneToLocalCoordinates(pX, pY);
			if (inParent == null) {
				return null;
			}
			x = inParent[0];
			y = inParent[1];
		}
		if (mScaleX == 0 || mScaleY == 0) {
			return null;
		}
		x -= mX;
		y -= mY;
		// Turns back the clockwise rotation.
		final double r = Math.toRadians(mRotation);
		final float cos = (float) Math.cos(r), sin = (float) Math.sin(r);
		final float rx = x * cos - y * sin, ry = x * sin + y * cos;
		return new float[] { rx / mScaleX + mWidth / 2, ry / mScaleY + mHeight / 2 };
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		final float[] local = convertSceneToLocalCoordinates(pX, pY);
		return local != null && local[0] >= 0 && local[0] <= mWidth && local[1] >= 0 && local[1] <= mHeight;
	}

	/** Draws this entity and its children, in attach order; the canvas is the parent's space, y down. */
	public void draw(final Canvas pCanvas, final float pParentHeight) {
		if (mScaleX == 0 || mScaleY == 0) {
			return;
		}
		pCanvas.save();
		pCanvas.translate(mX, pParentHeight - mY);
		pCanvas.rotate(mRotation);
		pCanvas.scale(mScaleX, mScaleY);
		pCanvas.translate(-mWidth / 2, -mHeight / 2);
		onDraw(pCanvas);
		for (final Entity child : mChildren) {
			child.draw(pCanvas, mHeight);
		}
		pCanvas.restore();
	}

	/** Draws the entity itself into the rectangle (0, 0, width, height). */
	protected void onDraw(final Canvas pCanvas) {
	}
}
