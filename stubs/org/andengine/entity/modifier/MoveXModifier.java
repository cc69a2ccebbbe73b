// Stand-in for AndEngine's MoveXModifier: moves X from its start to its end over its duration.
package org.andengine.entity.modifier;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;

public class MoveXModifier implements IEntityModifier {
	private final float mDuration, mFromX, mToX;
	private float mSecondsElapsed;

	public MoveXModifier(final float pDuration, final float pFromX, final float pToX) {
		mDuration = pDuration;
		mFromX = pFromX;
		mToX = pToX;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed, final IEntity pItem) {
		mSecondsElapsed = Math.min(mDuration, mSecondsElapsed + pSecondsElapsed);
		((Entity) pItem).setX(mFromX + (mToX - mFromX) * (mDuration == 0 ? 1 : mSecondsElapsed / mDuration));
	}

	@Override
	public boolean isFinished() {
		return mSecondsElapsed >= mDuration;
	}
}
