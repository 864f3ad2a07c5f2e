/*
 * Builds the weekly results menu. It ranks the player's friends by previous score and finds the
 * player's place, then turns that place into a currency prize. It shows the place, the prize and
 * one rival next to NEXT and SHARE buttons. The constructor does all of this work, including the
 * layout, and ends by pushing to the cloud manager. The prize held in m_Prize is credited only in
 * finishedEntry, which also registers both buttons as touchable; startExit unregisters them, so
 * the buttons take touches only between entry and exit.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.facebook.FacebookInterface;
import com.sytera.facebook.FacebookUser;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.text.AVGlowTextObject;
import com.sytera.scene.text.AVText;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.text.AVWrappingTextObject;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.texture.AVTextureRegion;
import com.sytera.translations.AVTranslation;

import java.util.Arrays;
import java.util.Comparator;

public class WeeklyPrizeMenu extends PipMenu {

    /**
     * Set in the constructor from the player's place and never left below 5; added to
     * Settings.money in finishedEntry.
     */
    private int m_Prize = 0;
    private FacebookInterface m_Facebook;
    private PipButtonNarrow m_PlayBtn;

    private final PipButtonNarrow m_ShareBtn;

    public WeeklyPrizeMenu(final GameScreen screen, float startY, float endY, final FacebookInterface inter, SparkleLayer sparkles, AVGame m_Game) {
        super(screen, startY, endY);

        m_Facebook = inter;
        sparkles.startFall();

        addTitle("results");

        // getFriends may return null; t is then built with a single entry for the player, holding
        // Settings.bestWeeklyScore and the id "0".
        FacebookUser[] t = m_Facebook.getFriends();
        final String myID = inter.getUserId();
        if (t == null) {
            t = new FacebookUser[1];
            t[0] = new FacebookUser(AVTranslation.getTranslation("you"), Settings.bestWeeklyScore, "0");
        }

        // Sorts descending by prevScore, so index 0 holds the highest previous score. On a tie,
        // the entry whose id equals myID goes first.
        Arrays.sort(t, new Comparator<FacebookUser>() {
            @Override
            public int compare(FacebookUser o1, FacebookUser o2) {

                if (o1.prevScore > o2.prevScore) {
                    return -1;
                } else if (o1.prevScore < o2.prevScore) {
                    return 1;
                } else {
                    if (o1.id != null) {
                        if (o1.id.equals(myID)) {
                            return -1;
                        }
                    }
                    if (o2.id != null) {
                        if (o2.id.equals(myID)) {
                            return 1;
                        }
                    }

                }
                return 0;
            }
        });

        //get my position
        //count people
        //3 GOLD, SILVER, BRONZE, (% 5) rounded

        int first = (t.length > 0 ?  t.length : 1) *5;
        // first is 5 per entry in t, capped here at 25. The divisions by 10 are integer divisions,
        // so Math.round gets a whole number. With 4 entries this gives 20, 10, 5; with 5 or more,
        // 25, 10, 5; with 3, 15, 5, 0; with 2, 10, 5, 0; with 1, 5, 0, 0.
        if(first > 25) first = 25;
        int second = Math.round(first/10) *5;
        int third = Math.round(second/10) *5;
        // The loop sets position to the 1-based index of the entry whose id equals myID. If
        // several entries match, the last one wins; if none matches, position stays 0.
        int position = 0;
        for (int i = 0; i < t.length; i++) {
            if (t[i].id.equals(myID)) {
                position = i + 1;
            }
        }

        m_Prize = 0;

        // A position of 0 also lands here and gets the first-place prize. Places 4 and lower get 0
        // here and are raised to the floor of 5 below.
        if (position <= 1) {
            m_Prize = first;
        } else if (position == 2) {
            m_Prize = second;
        } else if (position == 3) {
            m_Prize = third;
        }

        // The place shown is at least 1, so a player missing from the list is displayed as 1.
        if (position < 1) {
            position = 1;
        }
        // Keeps the player's own place for the share button, because position is reused below to
        // hold the rival's place.
        int yourPosition = position;

        if (m_Prize < 5) {
            m_Prize = 5;
        }

        addSubTitle("your position", null);

        AVSprite banner = new AVSprite(Assets.menu.getTextureRegion("menuLevelUpRibbon"));
        addChild(banner);
        // Centred horizontally on m_Back and placed 15 past the subtitle's y. The place number
        // goes 50 above the banner's y.
        banner.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - banner.getWidth() / 2, m_SubTitle.getY() - banner.getHeight() - 15);

        AVGlowTextObject pos = new AVGlowTextObject(Assets.messageFont, Assets.messageGlowFont, "" + (position));
        addChild(pos);
        pos.setTint(GameColors.YELLOW);
        pos.setScale(0.8f, 0.8f);
        pos.setPosition(banner.getX() + banner.getWidth() / 2 - pos.getWidth() / 2, banner.getY() + 50);

        // The half-scale box is centred on m_Back, 40 beyond the banner; the currency icon and the
        // prize text are laid out relative to it.
        AVSprite gemDisplay = new AVSprite(Assets.menu.getTextureRegion("menuStatusDisplay")); //DISPLAY BOX FOR GEM REWARD ON WEEKLY PRIZE MENU
        gemDisplay.setScale(0.5f);
        gemDisplay.setTint(GameColors.LIGHT_GREY);
        gemDisplay.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - gemDisplay.getWidth() / 2, banner.getY() - gemDisplay.getHeight() - 40);
        addChild(gemDisplay);

        AVSprite xp = new AVSprite(Assets.menu.getTextureRegion("iconCurrency"));
        addChild(xp);
        xp.setScale(1);
        xp.setRotation(10);
        xp.setPosition(gemDisplay.getX() - 10, gemDisplay.getY() + gemDisplay.getHeight() / 2 - xp.getHeight() / 2 - 4);

        // Shows the prize after the floor of 5, e.g. "+25" for first place with five or more
        // entries.
        AVTextObject xpTxt = new AVTextObject(Assets.font, "+" + m_Prize);
        addChild(xpTxt);
        xpTxt.setScale(0.5f, 0.5f);
        xpTxt.setPosition(xp.getX() + xp.getWidth() - 10, gemDisplay.getY() + gemDisplay.getHeight() / 2 - xpTxt.getHeight() / 2);

        m_PlayBtn = new PipButtonNarrow("NEXT", GameColors.RED, 0.8f) { //NEXT BUTTON ON WEEKLY PRIZE MENU
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);

                m_Screen.changeToMenu(Menu.LEADERBOARD);
                m_Screen.showTopBar();
            }
        };
        // Both buttons sit at m_Back.getY() + 85. NEXT starts 10 right of the centre and SHARE
        // ends 10 left of it, sized from NEXT's width.
        m_PlayBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 10, m_Back.getY() + 85);
        addChild(m_PlayBtn);

        String rivalName = null;
        // With only one entry in t there is nobody else to show as a rival, so an invitation text
        // is shown instead of the rival panel, and rivalName stays null.
        if (t.length == 1) {

            //FORCE FRIENDS
            float tScale = 0.5f;
            // The wrap width is divided by the 0.5 scale, so the text is still no wider than
            // m_Back's width minus 250 once drawn at that scale.
            AVWrappingTextObject invite = new AVWrappingTextObject(Assets.font, AVTranslation.getTranslation("share and invite"), (m_Back.getWidth() - 250) / tScale);
            invite.setLineSpacing(20);
            invite.setScale(tScale, tScale);
            invite.setJustification(AVText.Justification.CENTER);
            addChild(invite);
            invite.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - invite.getWidth() / 2, m_PlayBtn.getY() + m_PlayBtn.getHeight() + 60);
        } else {
            FacebookUser toShow;
            // When the player is first, the rival is t[1], labelled position 2. Otherwise it is
            // the entry ranked just above the player, t[position - 2], labelled position - 1.
            if (position <= 1) {
                toShow = t[1];
                position = 2;
            } else {
                // Example: a player at position 4 gets t[2], shown as position 3.
                toShow = t[position - 2];
                position--;
            }

            // Corner of a 90 by 90 picture box, 250 left of m_Back's centre and at the button
            // row's y plus 160.
            final int PIC_X = (int) (m_Back.getX() + m_Back.getWidth() / 2 - 250);
            final int PIC_Y = (int) (m_Back.getY() + 85 + 160);

            final Entity picHold = new Entity();
            // picHold is added before the cover, so a picture that loads later is still inserted
            // at that earlier child position and not after the cover.
            addChild(picHold);


            AVTextureRegion coverReg = Assets.menu.getTextureRegion("cover").copy();
            // The one-pixel shrink is applied to a copy() of the atlas region, not to the region
            // held by Assets.menu.
            coverReg.shrinkOnePixel();
            AVSprite cover = new AVSprite(coverReg);
            addChild(cover);
            // Centres the cover on the 90 by 90 box, at PIC_X + 45 and PIC_Y + 45.
            cover.setPosition(PIC_X + 90 / 2 - cover.getWidth() / 2, PIC_Y + 90 / 2 - cover.getHeight() / 2);


            if (toShow.picture != null) {
                AVSprite s = new AVSprite(toShow.picture);
                s.setPosition(PIC_X, PIC_Y);
                // Scales any picture to fill 90 by 90; a 50 by 50 picture gets a scale of 1.8.
                s.setScale(90f / s.getWidth(), 90f / s.getHeight());
                picHold.addChild(s);

            } else {
                // This placeholder holds the box until the picture arrives. The load callback then
                // removes it and adds the real picture to picHold, scaled to the same box.
                final AVSprite m_Temp = new AVSprite(Assets.menu.getTextureRegion("pipGreen"));
                addChild(m_Temp);
                m_Temp.setPosition(PIC_X, PIC_Y);

                toShow.setOnPictureLoaded(new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        removeChild(m_Temp);
                        AVSprite s = new AVSprite(toShow.picture);
                        s.setPosition(PIC_X, PIC_Y);
                        s.setScale(90f / s.getWidth(), 90f / s.getHeight());
                        picHold.addChild(s);
                    }
                });
            }

            String nameStr = toShow.name.toUpperCase();
            // rivalName keeps the full uppercase name for the share text; only the name shown on
            // screen is trimmed.
            rivalName = nameStr;
            // Names longer than 10 characters keep their first 10 and get "..." added, so
            // "ABCDEFGHIJKL" shows as "ABCDEFGHIJ...".
            if (toShow.name.length() > 10) {
                nameStr = nameStr.substring(0, 10);
                nameStr += "...";
            }
            AVTextObject name = new AVTextObject(Assets.font, nameStr);
            name.setScale(0.7f, 0.7f);
            addChild(name);
            name.setPosition(cover.getX() + cover.getWidth(), cover.getY() + cover.getHeight() / 2 + 5);

            // position now holds the rival's place, not the player's.
            AVTextObject posTxt = new AVTextObject(Assets.font, AVTranslation.getTranslation("got position", "" + (position)));
            addChild(posTxt);
            posTxt.setTint(GameColors.YELLOW);
            posTxt.setScale(0.5f, 0.5f);
            posTxt.setPosition(name.getX(), name.getY() - posTxt.getHeight() - 10);
        }

        // A final copy of rivalName, needed by the anonymous share button; it is null when the
        // invitation text is shown.
        final String rival = rivalName;

        m_ShareBtn = new PipButtonNarrow("SHARE", GameColors.FACEBOOK_BLUE, 0.8f) { //SHARE CURRENT WEEK SCORE BUTTON
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                // When the user is not logged in, a click only starts login and posts nothing.
                if (inter.isLoggedIn()) {
                    // With fewer than two friends, or no list yet, the generic post is used, which
                    // has no rival name.
                    if (m_Facebook.getFriends() == null || m_Facebook.getFriends().length < 2) {
                        inter.postMessage(AVTranslation.getTranslation("weekly prize post title 0"), AVTranslation.getTranslation("weekly prize post message 0"), null, "http://share.example/game");
                    } else {
                        // yourPosition below 2 means the player came first, or was not found in
                        // the list.
                        if (yourPosition < 2) {
                            inter.postMessage(AVTranslation.getTranslation("weekly prize post title 1"), AVTranslation.getTranslation("weekly prize post message 1", rival), null, "http://share.example/game");
                        } else {
                            inter.postMessage(AVTranslation.getTranslation("weekly prize post title 2"), AVTranslation.getTranslation("weekly prize post message 2", rival), null, "http://share.example/game");
                        }
                    }
                } else {
                    inter.login();
                }
            }
        };
        m_ShareBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_PlayBtn.getWidth() - 10, m_Back.getY() + 85);
        addChild(m_ShareBtn);

        // Re-sorts t by FacebookUser's own ordering once the rival has been picked.
        Arrays.sort(t);

        m_Game.getBase().getCloudManager().pushToCloud();

    }

    @Override
    public void update(float deltaTime, GameScreen gameScreen) {

    }

    @Override
    public Menu getReturnMenu() {
        return Menu.WEEKLY_PRIZE;
    }

    @Override
    public void finishedEntry() {
        super.finishedEntry();

        AVSound.getSoundPlayer().startMusic(AVSound.FANFARE_MUSIC);

        // Credited only while the reset is unclaimed, so a menu rebuilt on return from a shop
        // does not pay the prize again.
        if (Settings.hasReset) {
            Settings.money += m_Prize;
        }
        Settings.hasReset = false;
        m_Screen.sendScreenView("weekly results");

        // The buttons start taking touches only once the entry has finished.
        AVScreen.addTouchable(m_PlayBtn);
        AVScreen.addTouchable(m_ShareBtn);
    }

    @Override
    public void startExit() {
        super.startExit();

        AVScreen.removeTouchable(m_PlayBtn);
        AVScreen.removeTouchable(m_ShareBtn);
    }
}
