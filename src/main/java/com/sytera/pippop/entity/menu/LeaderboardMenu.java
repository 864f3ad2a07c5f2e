/*
 * Builds the weekly rankings panel: a countdown to Settings.nextReset, a vertical scroll of
 * LeaderboardSlot rows, and play and invite buttons. Rows come from the Facebook friends list.
 * With no list, four rows are made up around the player's best weekly score; a one-friend list is
 * padded to two rows. The constructor sizes the scroll from the row count and registers it as an
 * updateable. finishedEntry and startExit add and remove the touch handlers, and update forwards
 * time to each slot.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.facebook.FacebookInterface;
import com.sytera.facebook.FacebookUser;
import com.sytera.math.Rectangle;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.menu.components.LeaderboardSlot;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.scroll.AVVerticalScroll;
import com.sytera.translations.AVTranslation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class LeaderboardMenu extends PipMenu
{
    private FacebookInterface m_Facebook;
    private Entity m_CoverLayer, m_ScrollLayer;
    private AVVerticalScroll m_Scroll;
    private final List<LeaderboardSlot> m_Slots;

    private PipButtonNarrow m_PlayBtn;
    private final PipButtonNarrow m_InviteBtn;


    @Override
    public Menu getReturnMenu()
    {
        return Menu.LEADERBOARD;
    }


    public LeaderboardMenu(GameScreen screen, float yPos, float maxY, final FacebookInterface facebook, AVGame game)
    {
        super(screen, yPos, maxY);

        m_Facebook = facebook;

        m_CoverLayer = new Entity();
        m_ScrollLayer = new Entity();

        // Scroll layer is added before the cover layer and the top and bottom mask sprites, so
        // those draw over rows scrolling past the panel edges.
        addChild(m_ScrollLayer);
        addChild(m_CoverLayer);


        AVSprite top = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskTop"));
        addChild(top);
        top.setPosition(m_Back.getX(), m_Back.getY() + m_Back.getHeight() - top.getHeight());

        AVSprite base = new AVSprite(Assets.menu.getTextureRegion("menuSpeechBubbleMaskBottom"));
        addChild(base);
        base.setPosition(m_Back.getX(), m_Back.getY());


        addTitle("WEEKLY RANKINGS!");

        Calendar c = Calendar.getInstance();

        c.setTimeInMillis(Settings.nextReset - System.currentTimeMillis());

        // hours until the weekly reset, split into days and remaining hours
        int hoursLeft = (int) (Settings.nextReset - System.currentTimeMillis()) / 1000 / 60 / 60;
        // For example, 50 hours left gives days 2 and hoursLeft 2.
        final int days = hoursLeft / 24;
        hoursLeft -= days * 24;


        addSubTitle("days left", new String[]{
                days + "",
                hoursLeft + ""
        });


        FacebookUser[] scores = m_Facebook.getFriends();
                if(scores == null)
        {
            // no friends available: fill the board with computer rivals around the player's score
            scores = new FacebookUser[4];
            // The green rival gets 110% to 130% of the player's best weekly score, and the purple
            // rival gets 80%.
            scores[0] = new FacebookUser(AVTranslation.getTranslation("green pip"), (int) (Settings.bestWeeklyScore * (1.1 + Math.random() * 0.2)), "0");
            scores[1] = new FacebookUser(AVTranslation.getTranslation("you"), Settings.bestWeeklyScore, "0");
            scores[2] = null;
            scores[3] = new FacebookUser(AVTranslation.getTranslation("purple pip"), (int) (Settings.bestWeeklyScore*0.8f), "0");

            // For low scores (5000 or less) the rivals are fixed at 20000 and 0 instead.
            if(Settings.bestWeeklyScore <= 5000)
            {
                scores[0].score = 20000;
                scores[3].score = 0;
            }

            // round rival scores down to the nearest hundred
            scores[0].score /= 100;
            scores[3].score /= 100;
            scores[0].score *= 100;
            scores[3].score *= 100;


        }
        else if(scores.length == 1)
        {
            // Padding to two entries leaves a null second row.
            FacebookUser user =  scores[0];
            scores = new FacebookUser[2];
            scores[0] = user;
            scores[1] = null;
        }





        // Visible height between the bottom of the top mask and the top of the bottom mask.
        final float colHeight = top.getY() - (base.getY() + base.getHeight());
        // Scroll range is total row height (134 per row) minus the visible height. For example, 4
        // rows and a visible height of 400 give 536 - 400 = 136. Lists shorter than the window
        // give a negative value, which is clamped to 0.
        int scrollHeight = (int) (scores.length * 134 - colHeight);


        if(scrollHeight < 0)
        {
            scrollHeight = 0;
        }

        // The clip rectangle runs from -colHeight up to 0 around the scroll's origin, which is
        // later placed at the top mask's bottom edge, centred on the panel.
        m_Scroll = new AVVerticalScroll(scrollHeight, new Rectangle(-m_Back.getWidth() / 2, -colHeight, m_Back.getWidth(), colHeight));
        m_ScrollLayer.addChild(m_Scroll);

        m_Slots = new ArrayList<>();
        for (int i = 0; i < scores.length; i++)
        {

            // The last argument marks an empty row as an invite row. Only the one-entry list has
            // its empty row at index 1; the fallback list's empty row (index 2) is a sign-in row.
            LeaderboardSlot sb = new LeaderboardSlot(scores[i], i, game, m_Screen, i == 1);
            m_Slots.add(sb);
            m_Scroll.addChild(sb);
            // Rows stack downward from the scroll origin: row i's top edge is at -i times the row
            // height.
            sb.setPosition(-sb.getWidth() / 2, -(i+1) * sb.getHeight());
        }








        // Registered as an updateable here and removed only in startExit.
        AVScreen.addUpdateable(m_Scroll);

        m_Scroll.setPosition(m_Back.getX() + m_Back.getWidth() / 2, top.getY());


        m_PlayBtn = new PipButtonNarrow("PLAY", GameColors.RED, 0.8f)
        {
            @Override
            public void onClick(float tX, float tY)
            {
                super.onClick(tX, tY);

                // Play switches to the BOOSTERS menu.
                LeaderboardMenu.this.m_Screen.changeToMenu(Menu.BOOSTERS);
            }
        };
        m_PlayBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 + 10, m_Back.getY()+85);
        addChild(m_PlayBtn);




        m_InviteBtn = new PipButtonNarrow("invite", GameColors.FACEBOOK_BLUE, 0.8f)
        {
            @Override
            public void onClick(float tX, float tY)
            {
                super.onClick(tX, tY);

                // When logged out, the button only starts login; no invite is sent on that click.
                if(facebook.isLoggedIn())
                {
                    facebook.inviteFriends(AVTranslation.getTranslation("invite f title"), AVTranslation.getTranslation("invite f message"));
                }
                else
                {
                    facebook.login();
                }
            }
        };
        m_InviteBtn.setPosition(m_Back.getX() + m_Back.getWidth() / 2 - m_InviteBtn.getWidth()-10, m_Back.getY()+85);
        addChild(m_InviteBtn);
    }

    /**
     * Touch input starts only once the entry animation has finished, and startExit removes it
     * again.
     */
    @Override
    public void finishedEntry()
    {

        AVScreen.addTouchable(m_PlayBtn);
        AVScreen.addTouchable(m_InviteBtn);
        AVScreen.addTouchable(m_Scroll);
    }

    @Override
    public void startExit()
    {
        AVScreen.removeTouchable(m_PlayBtn);
        AVScreen.removeTouchable(m_InviteBtn);
        AVScreen.removeTouchable(m_Scroll);
        AVScreen.removeUpdateable(m_Scroll);
    }

    /**
     * Forwards the frame time to each slot.
     */
    @Override
    public void update(float deltaTime, GameScreen gameScreen)
    {
        for (int i = 0; i < m_Slots.size(); i++)
        {
            m_Slots.get(i).update(deltaTime);
        }
    }


}
