/*
 * Static holder for texture atlases and bitmap fonts, each built from a PNG and XML pair under
 * data/. On iOS, load() skips menu2, and testLoadCapsule loads or disposes it according to
 * inCapsuleArea.
 */
package com.sytera.pippop;

import com.sytera.core.AVGame;
import com.sytera.scene.text.AVFont;
import com.sytera.texture.TextureManager;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;

public class Assets {
	public static TextureManager menu, menu2, pieces;
	public static AVFont font, scoreFont, scoreGlowFont, messageFont,
			messageGlowFont;
	/**
	 * Read only by testLoadCapsule to decide whether menu2 should be resident on iOS.
	 */
	public static boolean inCapsuleArea = false;
	/**
	 * True while testLoadCapsule holds menu2, so repeated calls with an unchanged flag do nothing.
	 */
	private static boolean loadedCapsules = false;

	public static Texture loadTexture(String file) {
		return new Texture(Gdx.files.internal(file));
	}

	public static void load() {
		menu = new TextureManager("data/graphics/png/menu.png",
				"data/graphics/xml/menu.xml", true);

		if (AVGame.getPlatform() != AVGame.Platform.IOS) {
			menu2 = new TextureManager("data/graphics/png/menu2.png",
					"data/graphics/xml/menu2.xml", true);
		}

		pieces = new TextureManager("data/graphics/png/pieces.png",
				"data/graphics/xml/pieces.xml", true);
		font = new AVFont("data/fonts/font.png", "data/fonts/font.xml", 3);

		scoreFont = new AVFont("data/fonts/score font.png",
				"data/fonts/score font.xml", 3);
		scoreGlowFont = new AVFont("data/fonts/score font glow.png",
				"data/fonts/score font glow.xml", 3);

		messageFont = new AVFont("data/fonts/message font.png",
				"data/fonts/message font.xml", 3);
		messageGlowFont = new AVFont("data/fonts/message font glow.png",
				"data/fonts/message font glow.xml", 3);

	}

	public static void testLoadCapsule() {
		if (AVGame.getPlatform() == AVGame.Platform.IOS) {

			// Example: the flag is true and nothing is loaded, so menu2 is loaded; the flag is
			// false and menu2 is loaded, so it is freed; the other two cases leave everything as
			// is.
			if (inCapsuleArea && !loadedCapsules) {
				menu2 = new TextureManager("data/graphics/png/menu2.png",
						"data/graphics/xml/menu2.xml", true);
				loadedCapsules = true;
			} else if (!inCapsuleArea && loadedCapsules) {
				// Frees the texture before the reference is dropped, and menu2 stays null until
				// the flag turns true again.
				menu2.getTexture().dispose();
				menu2 = null;
				loadedCapsules = false;

			}

		}
	}

}
