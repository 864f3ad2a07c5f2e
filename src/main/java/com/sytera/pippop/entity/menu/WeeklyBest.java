/*
 * Builds a popup titled NEW WEEKLY BEST that shows the player and the friend ranked just after
 * them in the list from getFriends, each with a picture and a name on a ribbon sprite, plus share
 * and close buttons. Pictures not loaded yet are added later through load callbacks into the
 * m_Pics layer. That layer is added before the ribbon, so pictures stay under it whenever they
 * arrive. The constructor also starts the sparkle fall and clears Settings.overTakenSomeOne. The
 * share button is touchable only between finishedEntry and startExit.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.facebook.FacebookInterface;
import com.sytera.facebook.FacebookUser;
import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipButtonWide;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;
import com.badlogic.gdx.graphics.Texture;

public class WeeklyBest extends PipMenu {

    private PipButtonWide m_ShareBtn;
    private Entity        m_Pics;
    /**
     * Ribbon sprite that serves as the anchor for every picture and name position below.
     */
    private AVSprite      m_Move;

    public WeeklyBest(GameScreen tScreen, float tYPos, float tMaxY, final FacebookInterface facebookInterface, SparkleLayer tSparkles) {
        super(tScreen, tYPos, tMaxY);

        // Background for the close button, placed behind the menu back
        AVSprite closeBack = new AVSprite(Assets.menu.getTextureRegion("menuCrossButtonBackground"));
        m_Base.addChild(closeBack);
        m_Base.addChild(m_Back);
        closeBack.setPosition(m_Back.getX() + m_Back.getWidth() - closeBack.getWidth() - 2f, m_Back.getY() + m_Back.getHeight() - closeBack.getHeight() - 5f);

        AVTextureRegion crossRegion = Assets.menu.getTextureRegion("buttonCross");
        // Closing leads to the tower menu when Settings.hasNewTowerLevel is set, and to the
        // boosters menu otherwise.
        m_CloseBtn = new ScaleButton(crossRegion, 15f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                AVSound.getSoundPlayer().playSound(AVSound.BUTTON_PRESS);

                if (Settings.hasNewTowerLevel) {
                    m_Screen.changeToMenu(Menu.TOWER);
                } else {
                    m_Screen.changeToMenu(Menu.BOOSTERS);
                }
            }
        };
        m_CloseBtn.setScale(0.65f, 0.65f);
        m_CloseBtn.setPosition(m_Back.getX() + m_Back.getWidth() - m_CloseBtn.getWidth() - 12, m_Back.getY() + m_Back.getHeight() - m_CloseBtn.getHeight() - 15);
        m_Top.addChild(m_CloseBtn);

        tSparkles.startFall();
        Settings.overTakenSomeOne = false;
        addTitle("NEW WEEKLY BEST");

        m_ShareBtn = new PipButtonWide("SHARE", GameColors.FACEBOOK_BLUE, 0.8f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                // When not logged in, a press only starts login; nothing is posted until the
                // button is pressed again.
                if (facebookInterface.isLoggedIn()) {
                    facebookInterface.postMessage(AVTranslation.getTranslation("weekly best post title"), AVTranslation.getTranslation("weekly best post message"), null, "http://link.example/share");
                } else {
                    facebookInterface.login();
                }
            }
        };

        // Positioned before the ribbon because the ribbon's height is computed from this button's
        // top edge, 30 above it.
        m_ShareBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2.f - m_ShareBtn.getWidth() / 2.f, m_Back.getY() + 100);
        addChild(m_ShareBtn);

        FacebookUser player = null;
        FacebookUser overtaken = null;

        // The friend ranked right after the player is the one just overtaken
        FacebookUser[] scores = facebookInterface.getFriends();
        if (scores != null) {
            String playerId = facebookInterface.getUserId();

            // The loop stops one short of the end so each match has a successor: for a ranking A,
            // P, B with P as the player, i = 1 matches and B becomes the overtaken friend. If the
            // player is last or absent, or the array is empty, both stay null and nothing is drawn
            // for them.
            for (int i = 0; i < scores.length - 1; i++) {

                if (scores[i].id.equals(playerId)) {

                    player = scores[i];
                    overtaken = scores[i + 1];

                }
            }
        }

        m_Pics = new Entity();
        addChild(m_Pics);

        Entity names = new Entity();

        m_Move = new AVSprite(Assets.menu.getTextureRegion("menuPositionChangeRibbon"));
        m_Move.setPosition(m_Back.getX() + m_Back.getWidth() / 2.f - m_Move.getWidth() / 2.f, m_ShareBtn.getY() + m_ShareBtn.getHeight() + 30f);

        if (player != null) {
            // A final copy lets the load callback read the picture once it arrives.
            final FacebookUser user = player;

            // A loaded picture is shown at once; otherwise showPicture runs from the load callback
            // with the same 100 by 100 box at offset 120, 276 from the ribbon.
            if (player.picture != null) {
                showPicture(user.picture, m_Move.getX() + 120f, m_Move.getY() + 276f, 100f, 100f);
            } else {
                player.setOnPictureLoaded(new DelayedCode() {

                    @Override
                    public void codeToRun() {
                        showPicture(user.picture, m_Move.getX() + 120, m_Move.getY() + 276, 100, 100);
                    }
                });
            }

            // Names are upper-cased and cut to 10 characters plus an ellipsis, so ABCDEFGHIJKL
            // becomes ABCDEFGHIJ... while names of 10 or fewer characters are kept whole.
            String name = user.name.toUpperCase();

            if (name.length() > 10) {
                name = name.substring(0, 10);
                name += "...";
            }

            AVTextObject yourName = new AVTextObject(Assets.font, name);
            yourName.setRotation(-2);
            yourName.setScale(0.6f, 0.6f);
            names.addChild(yourName);

            // The label's half-size offset is rotated by the label's own rotation and then
            // subtracted from the anchor, so the tilted label's centre rather than its corner
            // lands at offset 360, 280 on the ribbon.
            Point center = new Point(yourName.getWidth() / 2f, yourName.getHeight() / 2f);

            center = AVMathFunctions.rotatePoint(center, new Point(), yourName.getRotation());

            yourName.setPosition(m_Move.getX() + 360f - (float)center.x, m_Move.getY() + 280 - (float)center.y);
        }

        if (overtaken != null) {

            final FacebookUser user = overtaken;

            // Same scheme as for the player, with a smaller 80 by 80 box at offset 158, 69.
            if (overtaken.picture != null) {
                showPicture(user.picture, m_Move.getX() + 158, m_Move.getY() + 69f, 80f, 80f);
            } else {
                overtaken.setOnPictureLoaded(new DelayedCode() {

                    @Override
                    public void codeToRun() {
                        showPicture(user.picture, m_Move.getX() + 158, m_Move.getY() + 69, 80, 80);
                    }
                });
            }

            String name = user.name.toUpperCase();
            if (name.length() > 10) {
                name = name.substring(0, 10);
                name += "...";
            }
            AVTextObject friendName = new AVTextObject(Assets.font, name);
            // Tilted the opposite way from the player's name and centred at offset 340, 155 by the
            // same rotated-offset method.
            friendName.setRotation(8);
            friendName.setScale(0.5f, 0.5f);
            names.addChild(friendName);

            Point centerFr = new Point(friendName.getWidth() / 2f, friendName.getHeight() / 2f);

            centerFr = AVMathFunctions.rotatePoint(centerFr, new Point(), friendName.getRotation());

            friendName.setPosition(m_Move.getX() + 340f - (float)centerFr.x, m_Move.getY() + 155 - (float)centerFr.y);

        }

        // Added last so the ribbon covers the picture layer and the names draw on top of the
        // ribbon.
        addChild(m_Move);
        addChild(names);
    }

    /**
     * Scales the sprite so it fills exactly wid by hei whatever the texture size; a 200 by 200
     * picture with wid and hei of 100 gets a scale of 0.5 on both axes.
     */
    private void showPicture(Texture pic, float tX, float tY, float wid, float hei) {
        AVSprite playerPic = new AVSprite(pic);
        playerPic.setScale(wid / playerPic.getWidth(), hei / playerPic.getHeight());
        m_Pics.addChild(playerPic);
        playerPic.setPosition(tX, tY);
    }

    @Override
    public void update(float deltaTime, GameScreen gameScreen) {

    }

    @Override
    public Menu getReturnMenu() {
        return Menu.NEW_WEEKLY_BEST;
    }

    /**
     * Once the entry transition ends, records a position change screen view, enables the share
     * button and starts the fanfare music.
     */
    @Override
    public void finishedEntry() {
        super.finishedEntry();
        m_Screen.sendScreenView("position change");

        AVScreen.addTouchable(m_ShareBtn);

        AVSound.getSoundPlayer().startMusic(AVSound.FANFARE_MUSIC);
    }

    /**
     * Disables the share button as soon as the exit begins, matching finishedEntry.
     */
    @Override
    public void startExit() {
        super.startExit();
        AVScreen.removeTouchable(m_ShareBtn);
    }
}
