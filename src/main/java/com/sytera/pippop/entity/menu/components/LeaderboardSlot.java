/*
 * Builds one row of a leaderboard. With a null user, the row is a sign-in or invite entry.
 * Otherwise it shows the user's picture, name, score and rank badge. A sign-in row swaps its text
 * for a "get 20" reward every 1.5 s through update. Taps are measured from onPress to onRelease,
 * and only login or invite rows act on them.
 */
package com.sytera.pippop.entity.menu.components;

import com.sytera.core.AVGame;
import com.sytera.facebook.FacebookUser;
import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.entity.menu.PipMenu;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Touchable;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

public class LeaderboardSlot extends Entity implements Touchable {

	private static final int PIC_X = 23;
	private static final int PIC_Y = 22;
	private static final int PIC_WIDTH = 90;
	private static final int PIC_HEIGHT = 90;
	/**
	 * The badge tint, placeholder picture and badge rotation are each picked by position modulo
	 * the array length. For position 8 that is tint 1 (GREEN), name 2 ("pipPink") and rotation 1
	 * (-5).
	 */
	private static AVColor[] m_Tints = { GameColors.BLUE, GameColors.GREEN, GameColors.ORANGE, GameColors.PINK, GameColors.PURPLE, GameColors.RED, GameColors.YELLOW };
	private static String[] m_TempNames = { "pipGreen", "pipOrange", "pipPink", "pipPurple", "pipRed", "pipYellow" };
	private static int[] m_Rotation = { 10, -5, 0, 15, -10, 0, 5 };

	private float m_StartY;
	private final AVGame m_Game;
	private final AVSprite m_Back;
	private final GameScreen m_Screen;

	/**
	 * True only for sign-in rows, which are the only rows that build m_Get20, so update never
	 * touches a null m_Get20.
	 */
	private boolean m_CanChange = false;
	private Entity m_SignIn;
	private Entity m_Get20;
	/**
	 * True for every row built with a null user; only these rows react in onRelease.
	 */
	private boolean m_Login = false;
	/**
	 * The first swap comes after 1 s and each later one after 1.5 s.
	 */
	private float m_ToChange = 1;
	private AVSprite m_Temp;
	private final boolean m_Invite;

	public LeaderboardSlot(final FacebookUser user, final int position, AVGame game, GameScreen screen, boolean invite) {

		m_Game = game;
		m_Screen = screen;
		m_Invite = invite;

		if (user == null) {
			m_Login = true;

			m_Back = new AVSprite(Assets.menu.getTextureRegion("fb lb"));
			addChild(m_Back);

			AVSprite fbLogo = new AVSprite(Assets.menu.getTextureRegion("menuFacebookF"));
			addChild(fbLogo);
			fbLogo.setPosition(68 - fbLogo.getWidth() / 2, m_Back.getY() + m_Back.getHeight() / 2 - fbLogo.getHeight() / 2);

			if (!invite) {
				m_SignIn = new AVTextObject(Assets.font, AVTranslation.getTranslation("SIGN IN"));

				// Scales the label down to fit 430 wide; a width of 516 gives a scale of about
				// 0.83.
				if (m_SignIn.getWidth() > 430) {
					float sc = 430 / m_SignIn.getWidth();
					m_SignIn.setScale(sc, sc);
				}

				m_Get20 = new Entity();

				AVTextObject getX = new AVTextObject(Assets.font, AVTranslation.getTranslation("get x", "20"));
				// The text is centred on m_Back and shifted 30 left to make room for the gem,
				// which sits 20 past its right edge.
				getX.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - getX.getWidth() / 2 - 30, m_Back.getY() + m_Back.getHeight() / 2 - getX.getHeight() / 2);
				AVSprite glow = new AVSprite(Assets.menu.getTextureRegion("capsuleWhiteGlow"));
				glow.setAlpha(0.5f);
				glow.setScale(0.25f);
				m_Get20.addChild(glow);
				AVSprite gem = new AVSprite(Assets.menu.getTextureRegion("iconCurrency"));
				m_Get20.addChild(gem);
				gem.setScale(0.8f);
				gem.setPosition(getX.getX() + getX.getWidth() + 20, getX.getY() + getX.getHeight() / 2 - gem.getHeight() / 2 + 5);

				glow.setPosition(gem.getX() + gem.getWidth() / 2 - glow.getWidth() / 2, gem.getY() + gem.getHeight() / 2 - glow.getHeight() / 2);
				m_Get20.addChild(getX);
				addChild(m_Get20);
				// Hidden at the start; update then flips it and m_SignIn together.
				m_Get20.visible = false;

				m_CanChange = true;
			} else {
				m_SignIn = new AVTextObject(Assets.font, AVTranslation.getTranslation("invite friends"));
				m_SignIn.setScale(0.6f, 0.6f);
			}

			addChild(m_SignIn);
			m_SignIn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_SignIn.getWidth() / 2, m_Back.getY() + m_Back.getHeight() / 2 - m_SignIn.getHeight() / 2);
		} else {

			m_Back = new AVSprite(Assets.menu.getTextureRegion("menuScoreBreakdown"));
			addChild(m_Back);

			final Entity picHold = new Entity();
			addChild(picHold);

			AVTextureRegion cover = Assets.menu.getTextureRegion("menuLeaderboardPictureMask").copy();
			cover.setRegionWidth(cover.getRegionWidth() - 1);
			AVSprite top = new AVSprite(cover);
			top.setPosition(0, 4);
			addChild(top);


			if (user.picture != null) {
				AVSprite s = new AVSprite(user.picture);
				s.setPosition(PIC_X, PIC_Y);
				// Fills a 90 by 90 box; a 45-wide picture gets a scale of 2.
				s.setScale((PIC_WIDTH / s.getWidth()), (PIC_HEIGHT / s.getHeight()));
				picHold.addChild(s);
			} else {

				m_Temp = new AVSprite(Assets.menu.getTextureRegion(m_TempNames[position % m_TempNames.length]));
				addChild(m_Temp);
				// The placeholder is centred on x = 65 until the load callback swaps in the real
				// picture.
				m_Temp.setPosition(65 - m_Temp.getWidth() / 2, PIC_Y);

				user.setOnPictureLoaded(new DelayedCode() {
					@Override
					public void codeToRun() {
						removeChild(m_Temp);
						AVSprite s = new AVSprite(user.picture);
						s.setPosition(PIC_X, PIC_Y);
						s.setScale((PIC_WIDTH / s.getWidth()), (PIC_HEIGHT / s.getHeight()));
						picHold.addChild(s);
					}
				});
			}

			String nameStr = user.name.toUpperCase();
			if (user.name.length() > 10) {
				nameStr = nameStr.substring(0, 10);
				nameStr += "...";
			}
			AVTextObject name = new AVTextObject(Assets.font, nameStr);
			addChild(name);
			name.setScale(0.8f, 0.8f);
			name.setPosition(top.getX() + top.getWidth(), m_Back.getY() + m_Back.getHeight() / 2 + 10);

			AVTextObject score = new AVTextObject(Assets.font, AVMathFunctions.commaCoder(user.score));
			addChild(score);
			score.setScale(0.7f, 0.7f);
			score.setPosition(top.getX() + top.getWidth(), m_Back.getY() + m_Back.getHeight() / 2 - 10 - score.getHeight());
			score.setTint(GameColors.YELLOW);

			AVSprite circ = new AVSprite(Assets.menu.getTextureRegion("menuButtonRound"));
			addChild(circ);
			circ.setScale(0.7f);
			circ.setPosition(m_Back.getX() + m_Back.getWidth() - circ.getWidth() - 10, m_Back.getY() + m_Back.getHeight() / 2 - circ.getHeight() / 2);

			// position is zero-based, so position 0 is shown as "1".
			AVTextObject pos = new AVTextObject(Assets.font, "" + (position + 1));
			addChild(pos);
			pos.setTint(m_Tints[position % m_Tints.length]);
			pos.setRotation(m_Rotation[position % m_Rotation.length]);

			// The text's half-size offset is rotated by its own rotation; subtracting the result
			// from the circle's centre puts the rotated text's centre there.
			Point p = new Point(pos.getWidth() / 2, pos.getHeight() / 2);
			p = AVMathFunctions.rotatePoint(p, new Point(), pos.getRotation());

			pos.setPosition((float) (circ.getX() + circ.getWidth() / 2 - p.x), (float) (circ.getY() + circ.getHeight() / 2 - p.y));
		}
	}

	@Override
	public float getHeight() {
		// The extra 5 is the gap between stacked rows.
		return m_Back.getHeight() + 5;
	}

	public void update(float deltaTime) {
		if (m_CanChange) {
			m_ToChange -= deltaTime;
			if (m_ToChange <= 0) {
				m_ToChange = 1.5f;
				m_Get20.visible = !m_Get20.visible;
				m_SignIn.visible = (m_SignIn.visible) ? false : true;
			}
		}
	}

	@Override
	public void sendTouchInfo(float tX, float tY) {

	}

	@Override
	public void onPress(float tX, float tY) {
		// The press y is stored so onRelease can tell a tap from a vertical drag.
		m_StartY = tY;
	}

	@Override
	public void onRelease(float tX, float tY) {

		if (m_Login) {
			// A release within 10 of the press y counts as a tap; a longer vertical move is
			// ignored. The action runs through m_Game.addDelayed, not inside the touch handler.
			if (Math.abs(tY - m_StartY) < 10) {
				m_Game.addDelayed(new CodeOnEndOfTransition(new DelayedCode() {
					@Override
					public void codeToRun() {
						// Invite rows open the invite dialog. Sign-in rows start login and switch
						// to the SIGN_IN menu.
						if (m_Invite) {
							m_Game.getBase().getFacebookManager().inviteFriends(AVTranslation.getTranslation("invite f title"), AVTranslation.getTranslation("invite f message"));
						} else {
							m_Game.getBase().getFacebookManager().login();
							m_Screen.changeToMenu(PipMenu.Menu.SIGN_IN);
						}
					}
				}));

			}
		}
	}

	@Override
	public void onClick(float tX, float tY) {

	}

	@Override
	public void onTouchUp(float x, float y) {

	}

}
