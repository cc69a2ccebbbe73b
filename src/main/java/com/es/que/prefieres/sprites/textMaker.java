/*
 * A Text that starts empty, draws with the shared vertex buffer manager and carries a changeable
 * flag that scenes can reset.
 */
package com.es.que.prefieres.sprites;

import com.es.que.prefieres.manager.resourceManager;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.opengl.font.Font;

/** A text that a scene places and sets; changeable tells whether the player may still change it. */
public class textMaker extends Text {
	private boolean changeable;

	public textMaker(float x, float y, Scene scene, int index, boolean changeable, Font font) {
		super(x, y, font, "", resourceManager.getInstance().vbo);
		this.changeable = changeable;
	}

	public void setChangeable(boolean changeable) {
		this.changeable = changeable;
	}
}
