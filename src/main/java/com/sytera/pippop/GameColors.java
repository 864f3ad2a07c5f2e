/*
 * Shared palette of named colours, each an AVColor with red, green and blue parts from 0 to 1.
 */
package com.sytera.pippop;

import com.sytera.scene.AVColor;

public class GameColors {

	/**
	 * Each part is an 8-bit value over 255: DARK_GREY's 0.6f is 153/255. FACEBOOK_BLUE matches
	 * DARK_BLUE, and FACEBOOK_LIGHT_BLUE matches PALE_BLUE.
	 */
	public static final AVColor WHITE = new AVColor(1, 1, 1), DARK_GREY = new AVColor(
			0.6f, 0.53333336f, 0.43137255f), LIGHT_GREY = new AVColor(0.8666667f, 0.8f,
			0.68235296f), RED = new AVColor(0.8980392f, 0.078431375f, 0), GREEN = new AVColor(
			0.6431373f, 0.76862746f, 0), BLUE = new AVColor(0.105882354f, 0.6313726f, 0.8862745f),
			ORANGE = new AVColor(0.9411765f, 0.5882353f, 0), YELLOW = new AVColor(1,
					0.89411765f, 0), PINK = new AVColor(0.8784314f, 0.22745098f, 0.62352943f),
			PURPLE = new AVColor(0.6666667f, 0, 1), DARK_BLUE = new AVColor(0.21568628f,
					0.34117648f, 0.5803922f), PALE_BLUE = new AVColor(0.52156866f, 0.6392157f,
					0.8352941f), GREY = new AVColor(0.49803922f, 0.49803922f, 0.49803922f),
			FACEBOOK_BLUE = new AVColor(0.21568628f, 0.34117648f, 0.5803922f),
			FACEBOOK_LIGHT_BLUE = new AVColor(0.52156866f, 0.6392157f, 0.8352941f);

}
