/*
 * Switches the engine between the single menu scene and a new game scene for each level, reaching
 * the engine through resourceManager's activity, so loadResources must have set that activity
 * first.
 */
package com.es.que.prefieres.manager;

import com.es.que.prefieres.scenes.gameScene;
import com.es.que.prefieres.scenes.menuScene;

/** Builds the scenes and puts them on the engine. */
public class sceneManager {
	private static final sceneManager INSTANCE = new sceneManager();
	private String nameScene;

	public enum sceneType {
		SCENE_MENU,
		SCENE_GAME,
	}

	public static sceneManager getSceneInstance() {
		return INSTANCE;
	}

	public void setNameScene(String name) {
		nameScene = name;
	}

	public String getNameScene() {
		return nameScene;
	}

	/** Builds the menu scene, which registers itself with the resourceManager, and shows it. */
	public void createMenuScene() {
		// The scene is not kept here; loadMenuScene finds it through resourceManager, so its
		// constructor must register it.
		new menuScene();
		loadMenuScene();
	}

	public void loadMenuScene() {
		resourceManager.getInstance().activity.getEngine().setScene(resourceManager.getInstance().getMenuScene());
	}

	public void loadAndCreateGameScene(int level) {
		resourceManager.getInstance().activity.getEngine().setScene(new gameScene(level));
	}
}
