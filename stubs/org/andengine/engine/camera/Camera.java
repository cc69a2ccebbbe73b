// Stand-in for AndEngine's Camera: the visible rectangle of the scene, in scene units.
package org.andengine.engine.camera;

public class Camera {
	private final float mWidth, mHeight;

	/** The scene's rectangle from (pX, pY); this stand-in draws and touches from the scene's origin. */
	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		mWidth = pWidth;
		mHeight = pHeight;
	}

	public float getWidth() {
		return mWidth;
	}

	public float getHeight() {
		return mHeight;
	}
}
