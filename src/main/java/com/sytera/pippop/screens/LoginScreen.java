/*
 * Title screen that offers Facebook login or guest play over four animated title pips. It acts as
 * the LoginHandler for its LoginManager, which calls showLoading, removeLoading and loginComplete
 * while a login check runs. The Facebook path either runs loginCheck directly or waits for user
 * data through the registered login checker. Every exit to GameScreen unregisters that checker so
 * later user-data events cannot repeat the login. A self-rescheduling chain of delayed transitions
 * plays greeting sounds while the screen is open.
 */
package com.sytera.pippop.screens;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.pippop.engine.network.LoginHandler;
import com.sytera.pippop.engine.network.LoginManager;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.title.TitlePip;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.renderer.BaseRenderer;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

public class LoginScreen extends AVScreen implements LoginHandler {

    private ScaleButton m_FbBtn;
    private PipButtonNarrow m_PlayBtn;
    private TitlePip[] m_TitlePips;

    /**
     * Counts triggerSpeech rounds and also serves as the delay for the next round.
     */
    private int m_TalkTime = 0;
    /**
     * Copied before Settings.firstOpen is cleared, so only the first title screen after launch
     * treats the player as new.
     */
    private final boolean m_FirstOpen;
    private Entity m_Loading;
    private AVSprite m_Circle;
    private LoginManager m_LoginManager;
    protected final static String TAG = "LoginScreen";


    public LoginScreen(final AVGame game) {
        super(game);

        boolean smallScreen = GameUtility.isSmallScreen();

        game.getBase().getAnalyticsManager().sendScreenView("title");

        m_FirstOpen = Settings.firstOpen;
        Settings.firstOpen = false;

        m_LoginManager = new LoginManager(this, m_Game);

        m_Renderer = new BaseRenderer();

        m_Renderer.setClearColor(new AVColor(1f, 1f, 1f));

        AVSprite logo = new AVSprite(Assets.pieces.getTextureRegion("logoPipPop"));

        // Subtracting half the width centres the logo horizontally, and the top edge sits 80 below
        // half the screen height.
        logo.setPosition(-logo.getWidth() / 2, AVGame.getScreenHeight() / 2 - logo.getHeight() - 80);

        m_Scene.addChild(logo);

        if(smallScreen) {
            logo.setScale(0.8f, 0.8f);
            // Small screens shrink the logo and move it to 25 below the top instead of 80.
            logo.setPosition(-logo.getWidth() / 2, AVGame.getScreenHeight() / 2 - logo.getHeight() - 25);
        }

        AVTextureRegion fbLogin = Assets.pieces.getTextureRegion("buttonFacebookBig");

        m_FbBtn = new ScaleButton(fbLogin, 10) {
            @Override
            public void onClick(float tX, float tY) {
                // An existing session skips the login dialog; otherwise login is started and the
                // checker added at the end of the constructor takes over when user data arrives.
                if(m_Game.getBase().getFacebookManager().isLoggedIn()){
                    m_LoginManager.loginCheck();
                } else {
                    m_Game.getBase().getFacebookManager().login();
                }
            }
        };
        m_FbBtn.setTint(GameColors.FACEBOOK_BLUE);

        if(smallScreen){
            m_FbBtn.setScale(0.85f, 0.85f);
        }

        AVWrappingTextObject fbTxt = new AVWrappingTextObject(Assets.font,
                                                            AVTranslation.getTranslation("play with friends"),
                                                            m_FbBtn.getWidth() - 40);
        fbTxt.setLineSpacing(10);
        fbTxt.setJustification(AVText.Justification.CENTER);
        fbTxt.setPosition(-fbTxt.getWidth() / 2, - fbTxt.getHeight() / 2 + 10);
        m_FbBtn.addChild(fbTxt);

        m_Scene.addChild(m_FbBtn);

        m_PlayBtn = new PipButtonNarrow("GUEST PLAY", GameColors.GREEN, 0.5f) {
            @Override
            public void onClick(float tX, float tY) {
                // This screen is left without loginComplete, so its checker goes now; otherwise a
                // later sign-in from the game's LoginMenu would also run it, creating the user a
                // second time and rebuilding the game screen.
                m_Game.getBase().getFacebookManager().removeUserDataRecieved(m_LoginManager.getLoginChecker());
                GridUtility.testWeeklyReset();
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);
                m_Game.setScreen(new GameScreen(m_Game));
            }
        };

        // Guest play sits 20 above the bottom edge.
        m_PlayBtn.setPosition(-m_PlayBtn.getWidth() / 2, -AVGame.getScreenHeight() / 2 + 20);

        m_Scene.addChild(m_PlayBtn);

        m_TitlePips = new TitlePip[4];
        int[] excludes = new int[m_TitlePips.length];

        // Pips are built from index 3 down to 0, and each one's type goes into excludes so later
        // pips can avoid it; slots not yet filled still hold 0.
        for (int i = m_TitlePips.length - 1; i >= 0; i--) {
            m_TitlePips[i] = new TitlePip(i, excludes, smallScreen);
            m_Scene.addChild(m_TitlePips[i]);
            excludes[i] = m_TitlePips[i].getType();
        }

        // By now excludes holds all four types. A coin flip picks pip 3 or pip 2 as the one that
        // changes, and the other three bounce.
        if (Math.random() < 0.5) {
            m_TitlePips[3].setChanges(excludes);
            m_TitlePips[2].setBounces();
            m_TitlePips[1].setBounces();
            m_TitlePips[0].setBounces();
        } else {
            m_TitlePips[0].setBounces();
            m_TitlePips[1].setBounces();
            m_TitlePips[3].setBounces();
            m_TitlePips[2].setChanges(excludes);
        }

        // place the login button midway between the logo and the top title pip
        float max = logo.getY() - m_FbBtn.getHeight();
        // min is the top edge of pip 3. For example, max 300 and min 100 give 200; if min is 400
        // the midpoint 350 is clamped down to 300 so the button never overlaps the logo.
        float min = m_TitlePips[3].getY() + m_TitlePips[3].getHeight();
        float loginBtnY = (min + max)/2;

        if(loginBtnY > max){
            loginBtnY = max;
        }

        if(smallScreen){
            loginBtnY -= 30;
        }

        m_FbBtn.setPosition(-m_FbBtn.getWidth() / 2, loginBtnY);

        // These touch registrations are removed and restored by showLoading and removeLoading.
        addTouchable(m_PlayBtn);
        addTouchable(m_FbBtn);

        // The loading panel is built now but enters the scene only in showLoading, taking the
        // Facebook button's place.
        m_Loading = new Entity();

        // Same texture, tint and position as the Facebook button, so the swap looks like the
        // button changing its label.
        AVSprite bubble = new AVSprite( Assets.pieces.getTextureRegion("buttonFacebookBig"));
        bubble.setTint(GameColors.FACEBOOK_BLUE);
        bubble.setPosition(m_FbBtn.getX(), m_FbBtn.getY());

        m_Loading.addChild(bubble);

        AVTextObject load = new AVTextObject( Assets.font, AVTranslation.getTranslation("loading"));
        m_Loading.addChild(load);
        load.setPosition(bubble.getX() + bubble.getWidth() / 2 - load.getWidth() / 2, bubble.getY() + 55);

        m_Circle = new AVSprite(Assets.pieces.getTextureRegion("spinny arrow"));
        // Rotating about the centre lets update spin the arrow in place.
        m_Circle.setRotationCenter(m_Circle.getWidth() / 2, m_Circle.getHeight() / 2);
        m_Loading.addChild(m_Circle);
        m_Circle.setPosition(bubble.getX() + bubble.getWidth() / 2 - m_Circle.getWidth() / 2, load.getY() + load.getHeight() + 30);

        if(smallScreen){
            // Widths change after scaling to the button's 0.85, so the label and spinner are
            // re-centred, with a 20 gap instead of 30.
            bubble.setScale(m_FbBtn.scaleX, m_FbBtn.scaleY);
            load.setScale(m_FbBtn.scaleX, m_FbBtn.scaleY);
            m_Circle.setScale(m_FbBtn.scaleX, m_FbBtn.scaleY);
            load.setPosition(bubble.getX() + bubble.getWidth() / 2 - load.getWidth() / 2, bubble.getY() + 55);
            m_Circle.setPosition(bubble.getX() + bubble.getWidth() / 2 - m_Circle.getWidth() / 2, load.getY() + load.getHeight() + 20);
        }

        // If the user data is already loaded, no callback will come, so the check runs now.
        // Otherwise the checker waits for user data and is removed in loginComplete or by GUEST PLAY.
        if(m_Game.getBase().getFacebookManager().isLoggedIn() && m_Game.getBase().getFacebookManager().hasLoadedUser()){
            m_LoginManager.loginCheck();
        } else {
            m_Game.getBase().getFacebookManager().addUserDataRecieved(m_LoginManager.getLoginChecker());
        }

        // Starts the speech chain at m_TalkTime 0.
        triggerSpeech();
        m_Game.getBase().getCloudManager().pushToCloud();
    }

    /**
     * Runs 11 times, with m_TalkTime 0 through 10. Rounds 0 and 1 stay silent, rounds 2 through 10
     * play a sound, and only rounds below 10 schedule another, each delay one longer than the last
     * (1, 2 … 10).
     */
    private void triggerSpeech() {

        if (m_TalkTime > 1) {
            // A first open always plays WELCOME; otherwise RETURN plays about 30% of the time and
            // WELCOME the rest.
            if(m_FirstOpen) {
                AVSound.getSoundPlayer().playSound(AVSound.WELCOME);
            } else if(Math.random() < 0.3){
                AVSound.getSoundPlayer().playSound(AVSound.RETURN);
            } else {
                AVSound.getSoundPlayer().playSound(AVSound.WELCOME);
            }
            // Math.random is below 1, so the index ranges over 0 to 3.
            m_TitlePips[(int) (Math.random() * m_TitlePips.length)].triggerSpeech();
        }

        if (m_TalkTime < 10) {

            CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
                @Override
                public void codeToRun() {
                    triggerSpeech();
                }
            });

            // Incrementing before setDuration makes the first delay 1 rather than 0.
            m_TalkTime++;
            cd.setDuration(m_TalkTime);
            AVScreen.addTransition(cd);

        }

    }

    @Override
    public void loginComplete() {
        // The screen change runs through addDelayed rather than immediately, and the checker is
        // unregistered after it.
        m_Game.addDelayed(new CodeOnEndOfTransition(new DelayedCode() {
            @Override
            public void codeToRun() {
                m_Game.setScreen(new GameScreen(m_Game));
                m_Game.getBase().getFacebookManager().removeUserDataRecieved(m_LoginManager.getLoginChecker());
            }
        }));
    }

    @Override
    public void showLoading() {
        // Removing both buttons and their touch handling prevents a second login or a guest press
        // while a check is running.
        m_Scene.removeChild(m_FbBtn);
        m_Scene.removeChild(m_PlayBtn);
        AVScreen.removeTouchable(m_FbBtn);
        AVScreen.removeTouchable(m_PlayBtn);
        m_Scene.addChild(m_Loading);
    }

    @Override
    public void removeLoading() {
        m_Scene.addChild(m_FbBtn);
        m_Scene.addChild(m_PlayBtn);
        AVScreen.addTouchable(m_FbBtn);
        AVScreen.addTouchable(m_PlayBtn);
        m_Scene.removeChild(m_Loading);
    }

    @Override
    public void update(float deltaTime) {
        // Scaling by deltaTime keeps the spin speed independent of frame rate; the arrow keeps
        // turning even while the panel is hidden.
        m_Circle.setRotation(m_Circle.getRotation() + 180 * deltaTime);
        for (int i = 0; i < m_TitlePips.length; i++) {
            m_TitlePips[i].update(deltaTime, m_Renderer.getCamera());
        }

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void backPressed() {

    }

}
