/*
 * Builds the end-of-round results panel. The constructor adds a bonus to the play score and raises
 * the best-ever and weekly bests. On a new weekly best it submits the score to the server and
 * checks the player's Facebook friends' scores. It then adds earned experience and lays out the
 * score, bests, score breakdown and reward counters. Its results are written into static Settings
 * fields, which the NEXT button reads to pick the next menu in priority order. The two buttons
 * take touches only between finishedEntry and startExit, and a new weekly best starts a repeating
 * pulse on the score holder.
 */
package com.sytera.pippop.entity.menu;

import com.sytera.core.AVScreen;
import com.sytera.core.AnalyticsControl;
import com.sytera.facebook.FacebookInterface;
import com.sytera.facebook.FacebookUser;
import com.sytera.math.AVMathFunctions;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Boosters;
import com.sytera.pippop.engine.GameUtility;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.pippop.engine.network.ServerManager;
import com.sytera.pippop.entity.PipButtonNarrow;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.text.AVGlowTextObject;
import com.sytera.scene.text.AVTextObject;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.translations.AVTranslation;

import java.util.Arrays;

public class FinishMenu extends PipMenu {

    private PipButtonNarrow m_PlayBtn;
    private PipButtonNarrow m_ShareBtn;
    private boolean m_SetWeeklyBest = false;
    /**
     * Holds the large score text, which is offset by minus half its own size so the holder's
     * position marks the text's centre; pulseScore scales this holder.
     */
    private final Entity m_ScoreHold;

    public FinishMenu(final GameScreen screen, float yPos, float maxY, int piecesPoppedInARow, int chainLength, final FacebookInterface facebookInterface, SparkleLayer sparkles, AnalyticsControl analytics) {
        super(screen, yPos, maxY);

        // The raw play score, read before the bonus is added, so the breakdown panel can show play
        // score and bonus as separate lines.
        int score = Settings.score;
        // Base bonus, e.g. 12 pieces popped in a row, a chain of 4 and level 3 give 12 * 4 * 3 =
        // 144.
        int bonus = piecesPoppedInARow * chainLength * Settings.level;

        if (GridUtility.boostEnabled(Boosters.PERCENT_10_BONUS)) {
            // Ten percent of the raw score by integer division, e.g. 5,005 adds 500.
            bonus += score / 10;
        }

        bonus += GameUtility.getToyBonusScore();

        // From here on Settings.score is the total of play score plus bonus, and every later check
        // and display uses that total.
        Settings.score += bonus;

        if (Settings.score > Settings.bestEverScore) {
            Settings.bestEverScore = Settings.score;
        }

        // A weekly best the server holds (a round on another device) also lifts the best ever.
        if (Settings.bestWeeklyScore > Settings.bestEverScore) {
            Settings.bestEverScore = Settings.bestWeeklyScore;
        }

        // Base experience of 250. A booster count of 3, 4 or 5 adds 50, 100 or 150, and any other
        // count adds nothing, so 4 boosters give 350.
        int exp = 250;

        int boosterCount = GridUtility.getBoosterCount();

        if(boosterCount == 3){
            exp += 50;
        } else if (boosterCount == 4){
            exp += 100;
        } else if(boosterCount == 5){
            exp += 150;
        }

        // Created before the weekly-best branch because pulseScore, called inside it, animates
        // this holder.
        m_ScoreHold = new Entity();
        addChild(m_ScoreHold);

        if (Settings.score > Settings.bestWeeklyScore) {
            // The weekly best before this round, kept so the friend loop can tell which friends
            // were ahead before and are behind now.
            int preScore = Settings.bestWeeklyScore;
            Settings.bestWeeklyScore = Settings.score;
            exp += 50;


            // a previously failed upload with a higher score is resent instead
            if (Settings.score < Settings.failedUpload) {
                ServerManager.submitScore(Settings.failedUpload);
                // Cleared and saved right after resending so the same stored score is not
                // submitted again on a later round.
                Settings.failedUpload = 0;
                Settings.save();
            } else {
                ServerManager.submitScore(Settings.score);
            }
            // The friend list can be null, and then the friend comparison and sorting are skipped.
            FacebookUser[] scores = facebookInterface.getFriends();
            if (scores != null) {
                String myID = facebookInterface.getUserId();
                for (int i = 0; i < scores.length; i++) {
                    // The player's own entry takes the new score. A friend counts as overtaken
                    // when the old weekly best was below their score and the new total is above
                    // it, e.g. old 800, friend 1,000, new 1,200 sets the flag. Nothing in this
                    // class clears the flag.
                    if (scores[i].id.equals(myID)) {
                        scores[i].score = Settings.score;
                    } else {
                        if(preScore < scores[i].score){
                            if(Settings.score > scores[i].score){
                                Settings.overTakenSomeOne = true;
                            }
                        }
                    }

                }
                // Sorts the array in place by FacebookUser's natural ordering; Arrays.sort needs
                // the elements to be Comparable.
                Arrays.sort(scores);
            }

            AVSound.getSoundPlayer().playSound(AVSound.HIGH_SCORE);
            pulseScore();
            sparkles.startFall();

        }

        if (Settings.capsulesCollectedLastGame > 0) {
            exp += 50;
            analytics.trackEvent("collected capsule ingame", "", "", Settings.capsulesCollectedLastGame);
        }

        // Experience is added only below level 101, but xpTxt further down still shows the amount
        // earned this round.
        if (Settings.level < 101) {
            Settings.exp += exp;
        }
        //update rank and exp ui
        m_Screen.updateTopBar();

        addTitle("YOUR SCORE!");

        // Horizontal centre of the background, used as the anchor for both buttons and every label
        // and value pair below.
        float xPos = m_Back.getX() + m_Back.getWidth() / 2;

        // Sets the tower flag that the NEXT button checks; nothing in this class clears it.
        if (Settings.score >= GameValues.getTowerValue(Settings.towerLevel)) {
            Settings.hasNewTowerLevel = true;
        }

        m_PlayBtn = new PipButtonNarrow("NEXT", GameColors.RED, 0.8f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                // One menu is chosen per click, in fixed priority: level up, overtaking a friend,
                // new tower level, daily drop not yet played, three or more unopened capsules, and
                // otherwise boosters. Settings.level is used as an index into LEVEL_XP.
                if (Settings.exp > GameValues.LEVEL_XP[Settings.level]) {
                    m_Screen.changeToMenu(Menu.LEVEL_UP);
                } else if (Settings.overTakenSomeOne) {
                    m_Screen.changeToMenu(Menu.NEW_WEEKLY_BEST);
                } else if (Settings.hasNewTowerLevel) {
                    m_Screen.changeToMenu(Menu.TOWER);
                } else if(!Settings.playedDailyDrop){
                    m_Screen.changeToMenu(Menu.MINI_GAME);
                }
                else if (Settings.unopenedCapsules.size() >= 3) {
                    m_Screen.changeToMenu(Menu.CAPSULE);
                } else {
                    m_Screen.changeToMenu(Menu.BOOSTERS);
                }
            }
        };
        // The two buttons sit 10 units to either side of the centre, NEXT on the right and SHARE
        // on the left.
        m_PlayBtn.setPosition(xPos + 10, m_Back.getY() + 100);
        addChild(m_PlayBtn);


        m_ShareBtn = new PipButtonNarrow("SHARE", GameColors.FACEBOOK_BLUE, 0.8f) {
            @Override
            public void onClick(float tX, float tY) {
                super.onClick(tX, tY);
                if (facebookInterface.isLoggedIn()) {
                    facebookInterface.postMessage(AVTranslation.getTranslation("finish post title"), AVTranslation.getTranslation("finish post message", new String[]{AVMathFunctions.commaCoder(Settings.score)}), null, "http://link.example/share");
                } else {
                    facebookInterface.login();
                }
            }
        };
        m_ShareBtn.setPosition(xPos - m_ShareBtn.getWidth() - 10, m_Back.getY() + 100);
        addChild(m_ShareBtn);

        AVGlowTextObject scoreTxt = new AVGlowTextObject(Assets.messageFont, Assets.messageGlowFont, AVMathFunctions.commaCoder(Settings.score));
        scoreTxt.setScale(0.5f, 0.5f);
        m_ScoreHold.addChild(scoreTxt);
        scoreTxt.setTint(GameColors.YELLOW);

        // Totals above 10,000,000 are drawn slightly smaller, and the centring below uses the
        // width after this rescale.
        if (Settings.score > 10000000) {
            scoreTxt.setScale(0.45f, 0.45f);
        }

        scoreTxt.setPosition(-scoreTxt.getWidth() / 2, -scoreTxt.getHeight() / 2);
        m_ScoreHold.setPosition(xPos, m_Title.getY() - scoreTxt.getHeight() / 2 - 15);




        AVTextObject weeklyBest = new AVTextObject(Assets.font, AVTranslation.getTranslation("WEEKLY BEST"));
        addChild(weeklyBest);
        weeklyBest.setScale(0.6f, 0.6f);
        // Labels end 10 units left of centre and values start at label end plus 20, which is 10
        // units right of centre; the best-ever row follows the same pattern.
        weeklyBest.setPosition(xPos - weeklyBest.getWidth() - 10, m_ScoreHold.getY() - scoreTxt.getHeight() / 2 - weeklyBest.getHeight() - 30);

        AVTextObject weeklyScore = new AVTextObject(Assets.font, AVMathFunctions.commaCoder(Settings.bestWeeklyScore));
        addChild(weeklyScore);
        weeklyScore.setScale(0.6f, 0.6f);
        weeklyScore.setTint(GameColors.YELLOW);
        weeklyScore.setPosition(weeklyBest.getX() + weeklyBest.getWidth() + 20, weeklyBest.getY());


        AVTextObject bestEver = new AVTextObject(Assets.font, AVTranslation.getTranslation("BEST EVER"));
        addChild(bestEver);
        bestEver.setScale(0.6f, 0.6f);
        bestEver.setPosition(xPos - bestEver.getWidth() - 10, weeklyBest.getY() - bestEver.getHeight() - 30);

        AVTextObject bestEverScore = new AVTextObject(Assets.font, AVMathFunctions.commaCoder(Settings.bestEverScore));
        addChild(bestEverScore);
        bestEverScore.setScale(0.6f, 0.6f);
        bestEverScore.setPosition(bestEver.getX() + bestEver.getWidth() + 20, bestEver.getY());
        bestEverScore.setTint(GameColors.YELLOW);

        AVSprite panel = new AVSprite(Assets.menu.getTextureRegion("menuScoreBreakdown"));
        panel.setScale(0.95f);
        panel.setPosition(xPos - panel.getWidth()/2, bestEver.getY() - panel.getHeight()- 30);
        addChild(panel);

        AVSprite m_Back1 = new AVSprite(Assets.menu.getTextureRegion("menuStatusDisplay"));
        m_Back1.setScale(0.5f);
        m_Back1.setTint(GameColors.LIGHT_GREY);
        addChild(m_Back1);

        AVSprite m_Back2 = new AVSprite(Assets.menu.getTextureRegion("menuStatusDisplay"));
        m_Back2.setScale(0.5f);
        m_Back2.setTint(GameColors.LIGHT_GREY);
        addChild(m_Back2);

        m_Back1.setPosition(m_ShareBtn.getX() + m_ShareBtn.getWidth() / 2 - m_Back1.getWidth()/2, m_ShareBtn.getY() + m_ShareBtn.getHeight() + 50);

        // Uses m_Back1's width, which equals m_Back2's because both use the same texture at the
        // same scale.
        m_Back2.setPosition(m_PlayBtn.getX() + m_PlayBtn.getWidth() / 2 - m_Back1.getWidth()/2, m_PlayBtn.getY() + m_PlayBtn.getHeight() + 50);

        AVSprite capsule = new AVSprite(Assets.menu.getTextureRegion("menuCapsuleIcon"));
        addChild(capsule);
        capsule.setScale(0.93f);
        capsule.setRotation(10);
        capsule.setPosition(m_Back1.getX() - 7, m_Back1.getY() + m_Back1.getHeight() / 2 - capsule.getHeight() / 2 - 8);

        AVTextObject capsuleTxt = new AVTextObject(Assets.font, Settings.capsulesCollectedLastGame + "");
        addChild(capsuleTxt);
        capsuleTxt.setScale(0.5f, 0.5f);
        capsuleTxt.setPosition(capsule.getX() + capsule.getWidth() + 5, m_Back1.getY() + m_Back1.getHeight() / 2 - capsuleTxt.getHeight() / 2);

        AVSprite xp = new AVSprite(Assets.menu.getTextureRegion("iconXP"));
        xp.setScale(0.9f, 0.9f);
        addChild(xp);
        xp.setRotation(10);
        xp.setPosition(m_Back2.getX() - 10, m_Back2.getY() + m_Back2.getHeight() / 2 - xp.getHeight() / 2 - 4);

        // Shows all experience earned this round, including the weekly-best and capsule parts.
        AVTextObject xpTxt = new AVTextObject(Assets.font, exp + "");
        addChild(xpTxt);
        xpTxt.setScale(0.5f, 0.5f);
        xpTxt.setPosition(xp.getX() + xp.getWidth(), m_Back2.getY() + m_Back2.getHeight() / 2 - xpTxt.getHeight() / 2);


        AVTextObject playScore = new AVTextObject(Assets.font, AVTranslation.getTranslation("play score"));
        addChild(playScore);
        playScore.setScale(0.6f, 0.6f);
        playScore.setPosition(panel.getX() + panel.getWidth()/2 - playScore.getWidth() - 10, panel.getY() + panel.getHeight()/2 + 10);

        // Breakdown rows: raw play score above the panel's middle, bonus below it, so the two add
        // up to the total shown at the top.
        AVTextObject playScoreRight = new AVTextObject(Assets.font, AVMathFunctions.commaCoder(score));
        addChild(playScoreRight);
        playScoreRight.setScale(0.6f, 0.6f);
        playScoreRight.setPosition(panel.getX() + panel.getWidth()/2 + 10, playScore.getY());
        playScoreRight.setTint(GameColors.YELLOW);

        AVTextObject popScore = new AVTextObject(Assets.font, AVTranslation.getTranslation("pip pop bonus"));
        addChild(popScore);
        popScore.setScale(0.6f, 0.6f);
        popScore.setPosition(panel.getX() + panel.getWidth()/2 - popScore.getWidth() - 10, panel.getY() + panel.getHeight()/2 - 10 - popScore.getHeight());

        AVTextObject popScoreRight = new AVTextObject(Assets.font, AVMathFunctions.commaCoder(bonus));
        addChild(popScoreRight);
        popScoreRight.setScale(0.6f, 0.6f);
        popScoreRight.setPosition(panel.getX() + panel.getWidth()/2 + 10,popScore.getY());
        popScoreRight.setTint(GameColors.YELLOW);

        // Reports the total score including the bonus, with the level and boosters used.
        analytics.trackEvent("finish game", "level " + Settings.level, "" + GameUtility.getBoostersUsed(), Settings.score);
    }

    @Override
    public void update(float dt, GameScreen screen) {

    }

    /**
     * Scales the holder from 1 to 1.1 over a duration of 0.6, then back to 1 over 0.6, and then
     * calls itself again. The loop repeats for as long as the transitions run, and nothing in this
     * class stops it.
     */
    private void pulseScore() {
        final ScaleTransition st = new ScaleTransition(m_ScoreHold);
        st.setStart(1, 1);
        st.setEnd(1.1f, 1.1f);
        st.setDuration(0.6f);
        st.setOnComplete(new DelayedCode() {
            @Override
            public void codeToRun() {
                ScaleTransition st = new ScaleTransition(m_ScoreHold);
                st.setStart(1.1f, 1.1f);
                st.setEnd(1f, 1f);
                st.setDuration(0.6f);
                st.setOnComplete(new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        pulseScore();
                    }
                });
                AVScreen.addTransition(st);
            }
        });
        AVScreen.addTransition(st);

    }

    @Override
    public Menu getReturnMenu() {
        // Backing out of the results always leads to the boosters menu.
        return Menu.BOOSTERS;
    }

    @Override
    public void finishedEntry() {
        // The buttons are registered only after the entry animation, so touches during the
        // slide-in are not handled.
        AVScreen.addTouchable(m_PlayBtn);
        AVScreen.addTouchable(m_ShareBtn);
    }

    @Override
    public void startExit() {
        AVScreen.removeTouchable(m_PlayBtn);
        AVScreen.removeTouchable(m_ShareBtn);
    }
}
