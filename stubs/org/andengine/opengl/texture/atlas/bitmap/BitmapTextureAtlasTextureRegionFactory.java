// Stand-in for AndEngine's BitmapTextureAtlasTextureRegionFactory: texture regions from the PNGs in
// assets/, each as large as its picture.
package org.andengine.opengl.texture.atlas.bitmap;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TextureRegion;

public class BitmapTextureAtlasTextureRegionFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	/**
	 * AndEngine's version places the picture in a given BitmapTextureAtlas at a given position;
	 * this one takes no atlas.
	 */
	public static ITextureRegion createFromAsset(final Context pContext, final String pAssetPath) {
		try (InputStream in = pContext.getAssets().open(sAssetBasePath + pAssetPath)) {
			return new TextureRegion(BitmapFactory.decodeStream(in));
		} catch (final IOException e) {
			throw new IllegalArgumentException("Missing asset: " + sAssetBasePath + pAssetPath, e);
		}
	}
}
