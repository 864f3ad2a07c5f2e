/*
 * Checks the after-round menus by building them directly on the live game screen instead of
 * playing. setUp signs in with two friends, reaches the game screen and resets the static Settings
 * fields the rules read. finish() then builds a FinishMenu, whose construction applies the round's
 * bonus, exp, bests and uploads. click() installs a menu as the screen's current one and fires a
 * button's onClick, then reads where the screen would go next. Further tests cover overtaking
 * friends, the NEXT priority order, and the tower's friend labels with its failed upload.
 */
package com.sytera.pippop.entity.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sytera.core.AppHarness;
import com.sytera.facebook.FacebookInterface;
import com.sytera.pippop.PipPopGame;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Boosters;
import com.sytera.pippop.engine.Capsule;
import com.sytera.pippop.entity.SparkleLayer;
import com.sytera.pippop.entity.menu.PipMenu.Menu;
import com.sytera.pippop.entity.menu.piptower.PipTower;
import com.sytera.pippop.screens.GameScreen;
import com.sytera.scene.buttons.ScaleButton;
import com.sytera.scene.renderer.Renderer;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules the after-round menus rest on: finish bonus, exp and bests, NEXT routing, tower names and upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AfterRoundRulesTest
{
    private final AppHarness m_App = new AppHarness();
    private GameScreen m_Screen;
    private FacebookInterface m_Facebook;

    @Before
    public void setUp()
    {
        AfterRound.signIn();
        m_App.start();
        m_Screen = AfterRound.toGame(m_App);
        m_Facebook = m_App.game().getBase().getFacebookManager();
        // Settings fields are static, so each test starts from this baseline. It has no boosters,
        // no toys or capsules from the last game, level 1 with no exp or bests, no failed upload,
        // tower level 3 and no pending flags.
        Settings.currentBoosters = new Boosters[] { Boosters.NONE, Boosters.NONE, Boosters.NONE, Boosters.NONE, Boosters.NONE };
        Arrays.fill(Settings.unlockedCapsule, 0);
        Settings.capsulesCollectedLastGame = 0;
        Settings.level = 1;
        Settings.exp = 0;
        Settings.bestEverScore = 0;
        Settings.bestWeeklyScore = 0;
        Settings.failedUpload = 0;
        Settings.towerLevel = 3;
        Settings.hasNewTowerLevel = false;
        Settings.overTakenSomeOne = false;
        // The weekly reset is placed one day ahead (86,400,000 ms is 24 hours), so it does not
        // fall during the test.
        Settings.nextReset = System.currentTimeMillis() + 86400000L;
    }

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    /**
     * Building the menu is enough to apply the round's results, as the assertions after each call
     * show. The score is set first because the menu reads it from Settings.
     */
    private FinishMenu finish(int score, int pieces, int chain)
    {
        Settings.score = score;
        return new FinishMenu(m_Screen, 0, 0, pieces, chain, m_Facebook, (SparkleLayer) AppHarness.get(m_Screen, "m_Sparkles"),
                m_App.game().getBase().getAnalyticsManager());
    }

    @Test
    public void finishBonusExpBestsAndUpload()
    {
        // Bonus: 4 x 3 x level 5 + 10% of 10,000 + 100 per toy (2) = 1,260. Exp: 250 + 100 for four
        // boosters + 50 for a capsule. The weekly best of 50,000 (the server's) stands and lifts the
        // best ever.
        Settings.level = 5;
        Settings.bestWeeklyScore = 50000;
        Settings.currentBoosters = new Boosters[] { Boosters.PERCENT_10_BONUS, Boosters.BONUS_TIME, Boosters.SIX_PIPS, Boosters.SUPER_PIPS, Boosters.NONE };
        Settings.unlockedCapsule[0] = 2;
        Settings.capsulesCollectedLastGame = 1;
        finish(10000, 4, 3);
        // The round's 10,000 plus the 1,260 bonus gives 11,260.
        assertEquals(11260, Settings.score);
        // 11,260 is below the weekly best of 50,000, so the weekly best stays and the best ever
        // rises from 0 to 50,000.
        assertEquals(50000, Settings.bestEverScore);
        assertEquals(50000, Settings.bestWeeklyScore);
        assertEquals(400, Settings.exp);
        // 11,260 is short of the 50,000 tower target, so no new tower level is set.
        assertFalse(Settings.hasNewTowerLevel);

        // From level 101 no exp is added.
        Settings.level = 101;
        Settings.exp = 0;
        finish(100, 0, 0);
        assertEquals(0, Settings.exp);

        // A higher failed upload is sent in place of the new weekly best; the tower target
        // (getTowerValue(3) = 50,000) counts when met exactly.
        Settings.level = 1;
        Settings.bestWeeklyScore = 0;
        Settings.failedUpload = 70000;
        finish(50000, 0, 0);
        // The failed upload is cleared once it is sent. The wait gives the background post up to 2
        // to reach the server.
        assertEquals(0, Settings.failedUpload);
        assertTrue(Settings.hasNewTowerLevel);
        assertTrue(m_App.until(() -> AfterRound.received(m_App, "_f", "score/post", "s", "70000"), 2));
        assertFalse(AfterRound.received(m_App, "_f", "score/post", "s", "50000"));
    }

    @Test
    public void friendPassedOnlyFromAboveTheOldBest()
    {
        // The first round moves the best from 10,000 to 20,000. Ann at 30,000 stays above it, and
        // Bob at 5,000 was already below the old best, so passing him does not count.
        Settings.bestWeeklyScore = 10000;
        AfterRound.friend(m_App, "ann").score = 30000;
        AfterRound.friend(m_App, "bob").score = 5000;
        finish(20000, 0, 0);
        assertFalse(Settings.overTakenSomeOne);

        // The second round of 28,000 passes Ann at 25,000, who was above the old best of 20,000,
        // so a friend is overtaken.
        AfterRound.friend(m_App, "ann").score = 25000;
        finish(28000, 0, 0);
        assertTrue(Settings.overTakenSomeOne);
        // The player's own entry took the new score and the list is sorted, highest first.
        assertEquals("me", m_Facebook.getFriends()[0].id);
        assertEquals(28000, m_Facebook.getFriends()[0].score);
    }

    /** Clicks the menu's NEXT (or another button) as the screen's shown menu; returns where it leads. */
    private Menu click(PipMenu menu, String button)
    {
        // The menu is made the screen's current one and marked on screen before the button's
        // onClick runs at (0, 0). The result is the screen's next menu.
        AppHarness.set(m_Screen, "m_CurrentMenu", menu);
        AppHarness.set(menu, "m_IsOnScreen", true);
        ((ScaleButton) AppHarness.get(menu, button)).onClick(0, 0);
        return AfterRound.next(m_App);
    }

    @Test
    public void nextLeadsToTheFirstMatch()
    {
        // Every condition starts true, and each is cleared in turn, so each result shows the next
        // rule in the order. Exp of 501 at level 1 triggers LEVEL_UP, and the unplayed daily drop
        // triggers MINI_GAME. Three unopened capsules lead to CAPSULE, while two do not.
        PipMenu f = finish(100, 0, 0);
        Settings.hasNewTowerLevel = true;
        Settings.overTakenSomeOne = true;
        Settings.playedDailyDrop = false;
        Settings.unopenedCapsules = new ArrayList<Capsule>(Arrays.asList(new Capsule(), new Capsule(), new Capsule()));
        Settings.exp = 501;
        assertEquals(Menu.LEVEL_UP, click(f, "m_PlayBtn"));
        Settings.exp = 0;
        assertEquals(Menu.NEW_WEEKLY_BEST, click(f, "m_PlayBtn"));
        Settings.overTakenSomeOne = false;
        assertEquals(Menu.TOWER, click(f, "m_PlayBtn"));
        Settings.hasNewTowerLevel = false;
        assertEquals(Menu.MINI_GAME, click(f, "m_PlayBtn"));
        Settings.playedDailyDrop = true;
        assertEquals(Menu.CAPSULE, click(f, "m_PlayBtn"));
        Settings.unopenedCapsules.remove(0);
        assertEquals(Menu.BOOSTERS, click(f, "m_PlayBtn"));

        // Level up adds the rate prompt before the boosters; its own rewards add capsules.
        Settings.exp = 600;
        // LevelUp is built with exp at 600. The capsules its rewards add are cleared afterwards so
        // that CAPSULE does not win the routing.
        PipMenu l = new LevelUp(m_Screen, 0, 0, m_Facebook, new SparkleLayer(), m_App.game().getBase().getAnalyticsManager());
        Settings.unopenedCapsules.clear();
        Settings.hasRated = false;
        assertEquals(Menu.RATE, click(l, "m_PlayBtn"));
        Settings.hasRated = true;
        assertEquals(Menu.BOOSTERS, click(l, "m_PlayBtn"));
        Settings.hasNewTowerLevel = true;
        // A pending tower level outranks both the rate prompt and the boosters after a level up.
        assertEquals(Menu.TOWER, click(l, "m_PlayBtn"));

        // Weekly best's X without a new tower level, and the rate prompt's "no": boosters.
        Settings.hasNewTowerLevel = false;
        assertEquals(Menu.BOOSTERS, click(new WeeklyBest(m_Screen, 0, 0, m_Facebook, new SparkleLayer()), "m_CloseBtn"));
        Settings.hasRated = false;
        // Started activities are drained first, so the null check after NO sees only what NO
        // itself started and shows that it opens nothing.
        while (shadowOf(m_App.activity).getNextStartedActivity() != null)
        {
            // earlier starts (the start's permission request) are not the rate prompt's
        }
        assertEquals(Menu.BOOSTERS, click(new RateMenu(m_Screen, 0, 0, (PipPopGame) m_App.game(), new SparkleLayer()), "m_NoBtn"));
        // Answering NO still marks the game as rated.
        assertTrue(Settings.hasRated);
        assertNull(shadowOf(m_App.activity).getNextStartedActivity());
    }

    @Test
    public void towerNamesFriendsNearItAndKeepsAFailedUpload()
    {
        // Three tower pips make a tower of 3 levels.
        Settings.towerPips = new ArrayList<Integer>(Arrays.asList(0, 1, 2));
        AfterRound.friend(m_App, "ann").level = 2;
        // Bob at level 14 is past the 3 + 10 = 13 levels covered, so he is not shown. The player's
        // own "me" entry at level 1 is left out.
        AfterRound.friend(m_App, "bob").level = 14;
        AfterRound.friend(m_App, "me").level = 1;
        Renderer renderer = (Renderer) AppHarness.get(m_Screen, "m_Renderer");
        ((com.sytera.scene.Layer) AppHarness.get(m_Screen, "m_Scene")).addChild(new PipTower(renderer, m_Facebook, m_Screen, m_App.game().getBase().getAnalyticsManager()));
        // Friends on the tower's 3 levels and the next 10; the player's own entry is left out.
        assertTrue(m_App.shows("ANN FRIEND"));
        assertTrue(m_App.shows("LEVEL 2"));
        assertFalse(m_App.shows("BOB"));
        assertFalse(m_App.shows("LEVEL 1"));
        assertTrue(m_App.shows("LEVEL 4"));
        assertTrue(m_App.shows("50,000 PTS"));

        // With the server answering errors, the tower's upload fails.
        m_App.server.setAnswerError(true);
        Settings.hasNewTowerLevel = true;
        Settings.failedUploadTower = 0;
        // Building a tower while a new tower level is pending raises the level from 3 to 4. The
        // failed upload is recorded as 4 within the 2-unit wait.
        new PipTower(renderer, m_Facebook, m_Screen, m_App.game().getBase().getAnalyticsManager());
        assertEquals(4, Settings.towerLevel);
        assertTrue(m_App.until(() -> Settings.failedUploadTower == 4, 2));
    }
}
