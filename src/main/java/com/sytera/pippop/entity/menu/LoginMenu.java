/*
 * Shows the Facebook sign-in menu and drives a LoginManager that is given this menu as its
 * LoginHandler. The button either starts a Facebook login or, when the user is already logged in,
 * runs the login check. The LoginHandler callbacks showLoading and removeLoading swap the button
 * for a spinner panel in the same slot, and loginComplete moves on to DAILY_PIP. The login check
 * is either registered with the Facebook manager for when user data arrives or run from
 * finishedEntry, and startExit unregisters it. While the menu is shown, update spins the loader
 * and alternates the sign-in label with the reward offer.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.engine.network.LoginHandler;
import com.sytera.pippop.engine.network.LoginManager;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.translations.AVTranslation;

public class LoginMenu extends PipMenu implements LoginHandler {
	private ScaleButton m_LoginBtn;
	private LoginManager m_LoginManager;
	private AVGame m_Game;
	private Entity m_Loading;
	private AVSprite m_Circle;
	private AVTextObject m_LoginTxt;

	private float m_ToChange;
	/**
	 * Set when the user is already logged in with user data loaded at construction; finishedEntry
	 * then runs the check itself.
	 */
	private boolean m_CheckOnEntry;
	private final Entity m_Get20;

	public LoginMenu(GameScreen aScreen, float aYPos, float aMaxY,
			AVGame aGame, Menu aParentMenu, SparkleLayer sl) {
		// A null parent menu falls back to DAILY_PIP.
		super(aScreen, aYPos, aMaxY, aParentMenu == null ? Menu.DAILY_PIP
				: aParentMenu);

		// The first swap between the sign-in label and the reward offer comes after 1 second, and
		// later ones every 1.5 seconds (see update).
		m_ToChange = 1;

		sl.startFall();

		m_Game = aGame;
		m_LoginManager = new LoginManager(this, aGame);

		// title
		addTitle("facebook");

		addSubTitle("connect to facebook", null);

		m_LoginBtn = new ScaleButton(
				Assets.menu.getTextureRegion("menuButtonWide"), 15) {

			@Override
			public void onClick(float aX, float aY) {
				// When already logged in, the check runs at once; otherwise only the Facebook
				// login is started.
				if (m_Game.getBase().getFacebookManager().isLoggedIn()) {
					m_LoginManager.loginCheck();
				} else {
					m_Game.getBase().getFacebookManager().login();
				}
			}
		};

		m_LoginBtn.setTint(GameColors.FACEBOOK_BLUE);

		addChild(m_LoginBtn);

		AVSprite fb = new AVSprite(
				Assets.menu.getTextureRegion("menuFacebookLogo"));

		fb.setScale(0.5f);

		fb.setPosition(-m_LoginBtn.getWidth() / 2 + 10,
				-fb.getHeight() / 2);

		m_LoginBtn.addChild(fb);

		m_LoginTxt = new AVTextObject(Assets.font, AVTranslation.getTranslation("SIGN IN"));

		// Caps the label at 360 wide: a 450-wide label is scaled by 360/450 = 0.8 on both axes.
		if (m_LoginTxt.getWidth() > 360) {
			m_LoginTxt.setScale(360 / m_LoginTxt.getWidth(), 360 / m_LoginTxt.getWidth());
		}

		m_LoginBtn.addChild(m_LoginTxt);

		m_LoginTxt.setPosition(-m_LoginTxt.getWidth() / 2 + fb.getWidth() / 2
				- 20, -m_LoginTxt.getHeight() / 2);

		m_LoginBtn.setPosition(
				m_Back.getX() + m_Back.getWidth() / 2 - m_LoginBtn.getWidth()
						/ 2, m_Back.getY() + 85);

		// get

		m_Get20 = new Entity();

		m_Get20.setScale(0.8f, 0.8f);

		m_Get20.setPosition(10, 23);

		AVTextObject x = new AVTextObject(Assets.font, AVTranslation.getTranslation("get x",
				new String[] { "20" }));
		x.setPosition(m_LoginBtn.getX() + m_LoginBtn.getWidth() / 2
				- x.getWidth() / 2 - 30,
				m_LoginBtn.getY() + m_LoginBtn.getHeight() / 2 - x.getHeight()
						/ 2);

		AVSprite glow = new AVSprite(
				Assets.menu.getTextureRegion("capsuleWhiteGlow"));
		glow.setAlpha(0.5f);
		glow.setScale(0.25f);
		m_Get20.addChild(glow);

		AVSprite gem = new AVSprite(
				Assets.menu.getTextureRegion("iconCurrency"));

		m_Get20.addChild(gem);

		gem.setScale(0.8f);

		gem.setPosition(x.getX() + x.getWidth() + 20,
				x.getY() + x.getHeight() / 2 - gem.getHeight() / 2 + 5);

		glow.setPosition(gem.getX() + gem.getWidth() / 2 - glow.getWidth() / 2,
				gem.getY() + gem.getHeight() / 2 - glow.getHeight() / 2);

		m_Get20.addChild(x);

		addChild(m_Get20);

		// Starts hidden; update toggles it opposite m_LoginTxt so only one of the two shows at a
		// time.
		m_Get20.visible = false;

		// pic

		AVSprite pic = new AVSprite(Assets.menu.getTextureRegion("login info"));

		addChild(pic);
		pic.setPosition(
				m_Back.getX() + m_Back.getWidth() / 2 - pic.getWidth() / 2,
				m_LoginBtn.getY() + m_LoginBtn.getHeight() + 30);

		AVTextObject l1 = new AVTextObject(Assets.font, AVTranslation.getTranslation("see leaderboards"));
		AVTextObject l2 = new AVTextObject(Assets.font, AVTranslation.getTranslation("weekly leaderboards"));
		AVTextObject l3 = new AVTextObject(Assets.font, AVTranslation.getTranslation("sync across devices"));

		addChild(l1);
		addChild(l2);
		addChild(l3);

		l1.setTint(GameColors.RED);
		l2.setTint(GameColors.BLUE);
		l3.setTint(GameColors.PURPLE);

		l1.setScale(0.6f, 0.6f);
		l2.setScale(0.6f, 0.6f);
		l3.setScale(0.6f, 0.6f);

		// If any line is too wide at 0.6, all three drop to 0.5 so they keep one size; widths of
		// 400, 520 and 450 shrink all three.
		if (l1.getWidth() > 500 || l2.getWidth() > 500 || l3.getWidth() > 500) {
			l1.setScale(0.5f, 0.5f);
			l2.setScale(0.5f, 0.5f);
			l3.setScale(0.5f, 0.5f);
		}

		// Lines stack downward from near the top of the picture, each 20 below the previous one.
		l1.setPosition(
				pic.getX() + pic.getWidth() / 2 - l1.getWidth() / 2,
				pic.getY() + pic.getHeight() - l1.getHeight() - 30);
		l2.setPosition(pic.getX() + pic.getWidth() / 2 - l2.getWidth() / 2,
				l1.getY() - l2.getHeight() - 20);
		l3.setPosition(pic.getX() + pic.getWidth() / 2 - l3.getWidth() / 2,
				l2.getY() - l3.getHeight() - 20);

		m_Loading = new Entity();

		AVSprite back = new AVSprite(
				Assets.menu.getTextureRegion("menuButtonWide"));

		// Same position as the login button, so the swap in showLoading keeps the panel in the
		// button's slot.
		back.setPosition(
				m_Back.getX() + m_Back.getWidth() / 2 - back.getWidth() / 2,
				m_Back.getY() + 85);

		m_Loading.addChild(back);

		back.setTint(GameColors.FACEBOOK_BLUE);

		m_Circle = new AVSprite(
				Assets.pieces.getTextureRegion("spinny arrow"));
		// Rotating about its centre lets update spin the arrow in place.
		m_Circle.setRotationCenter(m_Circle.getWidth() / 2,
				m_Circle.getHeight() / 2);
		m_Circle.setScale(0.5f);

		m_Loading.addChild(m_Circle);

		m_Circle.setPosition(back.getX(), back.getY() + back.getHeight() / 2
				- m_Circle.getHeight());

		AVTextObject load = new AVTextObject(Assets.font, AVTranslation.getTranslation("loading"));

		m_Loading.addChild(load);

		load.setPosition(m_Circle.getX() + m_Circle.getWidth() * 2, back.getY()
				+ back.getHeight() / 2 - load.getHeight() / 2);

		// Until the user data has loaded, the check is registered to run when it arrives;
		// otherwise it runs once the menu has entered, so its answer finds the menu on screen.
		if (!m_Game.getBase().getFacebookManager().isLoggedIn()
				|| !m_Game.getBase().getFacebookManager().hasLoadedUser()) {
			m_Game.getBase().getFacebookManager()
					.addUserDataRecieved(m_LoginManager.getLoginChecker());
		} else {
			m_CheckOnEntry = true;
		}

	}

	@Override
	public Menu getReturnMenu() {
		return Menu.SIGN_IN;
	}

	@Override
	public void finishedEntry() {
		super.finishedEntry();
		m_Screen.sendScreenView("login");
		AVScreen.addTouchable(m_LoginBtn);
		// The check runs only here when it was not registered as a user-data listener in the
		// constructor.
		if (m_CheckOnEntry) {
			m_LoginManager.loginCheck();
		}
	}

	@Override
	public void startExit() {
		super.startExit();
		AVScreen.removeTouchable(m_LoginBtn);
		// A menu that has left must not answer later sign-ins, or each LoginMenu ever shown would
		// run its own login check (another user/create, another change to DAILY_PIP).
		m_Game.getBase().getFacebookManager().removeUserDataRecieved(m_LoginManager.getLoginChecker());
	}

	@Override
	public void update(float aDeltaTime, GameScreen aScreen) {
		// Turns 180 degrees per second, a full turn every 2 seconds.
		m_Circle.setRotation(m_Circle.getRotation() + 180 * aDeltaTime);

		m_ToChange -= aDeltaTime;

		// Leftover time is dropped on reset, so each interval lasts at least 1.5 seconds, rounded
		// up to whole frames.
		if (m_ToChange <= 0) {
			m_ToChange = 1.5f;

			m_Get20.visible = !m_Get20.visible;
			m_LoginTxt.visible = !m_LoginTxt.visible;
		}

	}

	@Override
	public void showLoading() {
		// Removing the button from both the scene and the touch list keeps it from taking clicks
		// while loading; removeLoading restores both.
		removeChild(m_LoginBtn);
		AVScreen.removeTouchable(m_LoginBtn);
		addChild(m_Loading);
	}

	@Override
	public void removeLoading() {
		addChild(m_LoginBtn);
		AVScreen.addTouchable(m_LoginBtn);
		removeChild(m_Loading);
	}

	@Override
	public void loginComplete() {
		// The switch to DAILY_PIP is not made directly: it is wrapped in CodeOnEndOfTransition and
		// handed to m_Game.addDelayed, and it ignores the parent menu given to the constructor.
		m_Game.addDelayed(new CodeOnEndOfTransition(new DelayedCode() {
			@Override
			public void codeToRun() {
				m_Screen.changeToMenu(Menu.DAILY_PIP);
			}
		}));

	}

}
