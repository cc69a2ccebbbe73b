/*
 * Contract every scene keeps, so MainActivity can pass the back key to whichever scene is showing.
 */
package com.es.que.prefieres;

import com.es.que.prefieres.manager.sceneManager;

import org.andengine.entity.scene.Scene;

public abstract class BaseScene extends Scene {

	public abstract void onBackKeyPressed();

	public abstract sceneManager.sceneType getSceneType();

	public abstract void disposeScene();
}
