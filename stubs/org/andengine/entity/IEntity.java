// Stand-in for AndEngine's IEntity: what scenes attach, detach and touch.
package org.andengine.entity;

import org.andengine.input.touch.TouchEvent;

public interface IEntity {
	boolean hasParent();

	boolean detachSelf();

	boolean contains(float pX, float pY);

	float[] convertSceneToLocalCoordinates(float pX, float pY);

	boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
}
