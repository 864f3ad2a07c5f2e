/*
 * Plays whole timed grid rounds in a Robolectric app through AppHarness and the GridRound helper,
 * one test per phase: set-up with boosters, swaps and cascades, specials, scoring, hints and
 * shuffles, the clock, the end of the round and the pause menu. Each test starts a round with
 * GridRound.play, optionally with boosters, and waits with untilClock. It then places chosen pip
 * types with lay, drives input with swap, drag or taps, and advances time with run or until before
 * checking Settings and the text on screen. Settings fields are static and shared by every test,
 * so each test sets the values it relies on.
 */
package com.sytera.pippop.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipMultiplyerCircle;
import com.sytera.pippop.entity.menu.BoosterMenu;
import com.sytera.pippop.entity.menu.BuyGemMenu;
import com.sytera.pippop.entity.menu.FinishMenu;
import com.sytera.pippop.entity.menu.HelpMenu;
import com.sytera.pippop.entity.menu.PauseMenu;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.Layer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Grid rounds played from AVActivity: one test per part of the grid game. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GridRoundTest
{
    /** Row 0 holds type 0 at x 0 and 1; pip (2,1) is type 0 and makes the match moving down. */
    private static final int[][] ONE_MOVE = {{1, 0, 0}, {2, 1, 0}};

    /**
     * Owns the running app; every step of input and time goes through it, and tearDown stops it so
     * the next test starts a fresh app.
     */
    private final AppHarness m_App = new AppHarness();

    @Before
    public void setUp()
    {
        // Unlocked capsules are static and outlive a test, so clearing them stops toy bonuses such
        // as INSECT1, SPORT4 or FOREST4 from changing the scores or times of a later test.
        Arrays.fill(Settings.unlockedCapsule, 0);
    }

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    @Test
    public void boardSetUpWithBoosters()
    {
        // SIX_PIPS, BONUS_TIME, BONUS_STARTER, SUPER_PIPS and ROYAL_PIP all act on the board or
        // HUD before READY shows, which the checks below rely on.
        GridRound r = GridRound.play(m_App, Boosters.SUPER_PIPS, Boosters.BONUS_TIME, Boosters.BONUS_STARTER, Boosters.SIX_PIPS, Boosters.ROYAL_PIP);
        assertTrue(m_App.until(() -> m_App.shows("READY"), 2));
        // 65 is the starting time with BONUS_TIME, and x2 is the starting multiplier with
        // BONUS_STARTER, matching what GridRulesTest reads after resetStaticGameVariables.
        assertTrue(m_App.shows("65"));
        assertTrue(m_App.shows("x2"));
        Piece[][] p = r.pieces();
        // A new board must hold no ready-made match yet still offer at least one move.
        assertTrue(MatchFinder.findMatches(p).piecesMatched.isEmpty());
        assertNotNull(MoveSuggestor.findBestMove(p));
        assertEquals(3, r.specials());
        // Reads the static s_IgnoreType through any piece; it is the type that SIX_PIPS leaves
        // out.
        int ignored = (Integer) AppHarness.get(p[0][0], "s_IgnoreType");
        Set<Integer> colours = new HashSet<Integer>();
        for (Piece[] column : p)
        {
            for (Piece piece : column)
            {
                // Only plain pips are counted, so the colours seen are those of the ordinary pips
                // alone.
                if (piece.getSpecialType() == Piece.SpecialType.NONE)
                {
                    colours.add(piece.getType());
                }
            }
        }
        // Six of the seven types remain once the ignored one is taken out, and the royal type must
        // be among them.
        assertEquals(6, colours.size());
        assertFalse(colours.contains(ignored));
        assertTrue(colours.contains(Piece.getRoyalType()));
        assertTrue(m_App.until(() -> m_App.shows("GO!"), 3));
        // The clock has left 65 once GO! has shown.
        assertTrue(m_App.until(() -> Settings.timeRemaining < 64, 3));
    }

    @Test
    public void swapByTapAndDragPopsFallsAndCascades()
    {
        // Each triple passed to lay is {x, y, type}; cells not listed keep the types GridRound
        // gives them.
        GridRound r = GridRound.play(m_App).untilClock();
        // After the swap the fall lines up type 3 at x 1..3 of row 0: a cascade.
        r.lay(new int[] {1, 0, 0}, new int[] {2, 1, 0}, new int[] {2, 0, 3}, new int[] {1, 1, 3}, new int[] {0, 1, 5});
        // (2,1) holds type 0 and moves down into row 0 beside the type-0 pips at x 0 and 1, while
        // the type-3 pip at (2,0) moves up to (2,1). Once x 0..2 pop, that pip and the one from
        // (1,1) fall into row 0 beside (3,0). The type 5 set at (0,1) keeps the pip falling to
        // (0,0) out of that line.
        r.swap(2, 1, 2, 0);
        List<String> pops = r.pops(1);
        // "1,0" and "2,0" are listed twice because those cells pop once in the first match and
        // again in the cascade.
        GridRound.assertPopped(pops, "0,0", "1,0", "2,0", "1,0", "2,0", "3,0");
        // The first match and the cascade count as at least two combo steps, yet the single swap
        // raises the chain to 1 only.
        assertTrue(r.maxCombo >= 2);
        assertEquals(1, Settings.chainMultiplyer);
        assertTrue(m_App.shows("CHAIN 1"));
        assertTrue(Settings.score > 0);
        // The chain lapses two seconds after the board settles.
        assertTrue(m_App.until(() -> Settings.chainMultiplyer == 0, 3));
        // The refill leaves no empty cell once the chain has lapsed.
        for (Piece[] column : r.pieces())
        {
            assertFalse(Arrays.asList(column).contains(null));
        }

        r.lay(ONE_MOVE);
        // Makes the same move as ONE_MOVE's swap, but as a drag from the centre of cell (2,1) to
        // the centre of cell (2,0).
        m_App.drag((float) r.cell(2, 1).x, (float) r.cell(2, 1).y, (float) r.cell(2, 0).x, (float) r.cell(2, 0).y);
        GridRound.assertPopped(r.pops(1), "0,0", "1,0", "2,0");

        // A swap that makes no match slides back.
        Piece[][] p = r.lay();
        // The two pieces are kept so the check can prove the very same objects return to their
        // cells after the failed swap.
        Piece a = p[3][3];
        Piece b = p[4][3];
        int score = Settings.score;
        r.swap(3, 3, 4, 3);
        assertTrue(r.pops(1).isEmpty());
        assertSame(a, r.pieces()[3][3]);
        assertSame(b, r.pieces()[4][3]);
        assertEquals(score, Settings.score);

        // A tap on a cell that a special emptied, before its pips fall, selects nothing.
        p = r.lay();
        b = p[4][3];
        // The piece is taken off the grid layer and its cell nulled, so the board has an empty
        // cell as it would after a special fires.
        r.layer("m_GridHolder").removeChild(p[3][3]);
        p[3][3] = null;
        r.tapCell(3, 3);
        // If the tap on the empty cell had selected it, this second tap would swap; b staying at
        // (4,3) shows that no selection was made.
        r.tapCell(4, 3);
        assertSame(b, r.pieces()[4][3]);
    }

    @Test
    public void specialsAreMadeSetOffAndCombined()
    {
        GridRound r = GridRound.play(m_App).untilClock();
        // Specials placed by hand need this layer, the round's own power layer.
        Layer power = r.layer("m_PowerHolder");
        // Four in a row make a line pip where the swapped pip lands.
        Piece[][] p = r.lay(new int[] {1, 0, 0}, new int[] {2, 1, 0}, new int[] {3, 0, 0});
        // Kept so the check can show that the swapped pip itself turns into the line pip, at its
        // new cell (2,0).
        Piece mover = p[2][1];
        r.swap(2, 1, 2, 0);
        assertTrue(m_App.until(() -> mover.getSpecialType() == Piece.SpecialType.LINE, 1));
        assertSame(mover, r.pieces()[2][0]);

        // A line pip in a match clears its row and its column.
        p = r.lay(ONE_MOVE);
        // Makes the pip at (0,0) a line pip; ONE_MOVE's swap then takes it into a match.
        p[0][0].setSpecialType(Piece.SpecialType.LINE, power);
        r.swap(2, 1, 2, 0);
        List<String> pops = r.pops(1.5f);
        // On the 7 by 7 board, every cell of row 0 and of column 0 must pop.
        for (int i = 1; i < 7; i++)
        {
            GridRound.assertPopped(pops, "0,0", i + ",0", "0," + i);
        }

        // Line and bomb swapped together clear three rows and three columns. With SPORT4 the
        // swap takes the chain to 10, which makes a special in the power layer.
        Settings.unlockedCapsule[CapsuleReward.Prize.SPORT4.ordinal()] = 1;
        // At 9, the one chain step this swap adds reaches 10, the level at which SPORT4 makes a
        // special.
        Settings.chainMultiplyer = 9;
        p = r.lay();
        p[3][3].setSpecialType(Piece.SpecialType.LINE, power);
        p[3][4].setSpecialType(Piece.SpecialType.BOMB, power);
        // Swaps the bomb at (3,4) with the line pip at (3,3), so each lands in the other's cell.
        r.swap(3, 4, 3, 3);
        pops = r.pops(2);
        // The pops must cover rows y 3..5 and columns x 2..4 across the whole board: three rows
        // around y 4 and three columns around x 3.
        for (int i = 0; i < 7; i++)
        {
            for (int j = 2; j < 5; j++)
            {
                GridRound.assertPopped(pops, i + "," + (j + 1), j + "," + i);
            }
        }
        assertTrue(r.grid.getMaxChain() >= 10);
        assertFalse(r.strayPower);
    }

    @Test
    public void scoreUsesLuckyPipToysAndMultiplier()
    {
        // With INSECT1 unlocked, each type-0 pip scores 15 more, as the worked score below shows.
        Settings.unlockedCapsule[CapsuleReward.Prize.INSECT1.ordinal()] = 1;
        // The multiplier circle's mesh prints GL failures to System.err: capture them.
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        // The stream autoflushes, so any GL message is already in the buffer when it is read after
        // the score checks.
        System.setErr(new PrintStream(err, true));
        GridRound r = GridRound.play(m_App).untilClock();
        // Makes type 0 the lucky pip, which doubles each pip of ONE_MOVE's match.
        Settings.dailyLuckyPip = 0;
        r.lay(ONE_MOVE);
        r.swap(2, 1, 2, 0);
        assertTrue(m_App.until(() -> Settings.score > 0, 2));
        // Three type-0 pips: (100 + 15 for INSECT1) x 2 lucky, chain 1, multiplier 1, combo 1.
        assertEquals(690, Settings.score);
        // Multiplier progress is combo 1 x 3 pips = 3, well short of the 100 that would raise the
        // multiplier.
        assertEquals(3, Settings.scoreMultiplyerBase);
        assertTrue(m_App.until(() -> m_App.shows("690"), 2));
        // Reaches into the HUD by reflection, since the circle is held in a private field.
        PipMultiplyerCircle circle = (PipMultiplyerCircle) AppHarness.get(AppHarness.get(m_App.screen(), "m_Hud"), "m_MultiplyerCircle");
        assertTrue(m_App.until(() -> circle.getValue() == 3f, 1));
        // stderr is restored before the captured text is checked.
        System.setErr(stderr);
        assertFalse(err.toString().contains("No buffer allocated"));
    }

    @Test
    public void hintThenOutOfMovesShuffles()
    {
        // FOREST4 adds 3 s whenever the board is shuffled for lack of moves.
        Settings.unlockedCapsule[CapsuleReward.Prize.FOREST4.ordinal()] = 1;
        GridRound r = GridRound.play(m_App).untilClock();
        Piece[][] p = r.lay(ONE_MOVE);
        // A swap that slides back sets the hint afresh; it shows after two idle seconds.
        r.swap(4, 4, 5, 4);
        m_App.run(1);
        // One second after the failed swap the hint has not shown yet; two seconds later (3 s in
        // all) it has.
        assertFalse((Boolean) AppHarness.get(p[2][1], "m_IsSuggested"));
        m_App.run(2);
        assertTrue((Boolean) AppHarness.get(p[2][1], "m_IsSuggested"));
        // The hint marks both (2,1) and (1,1), the pair MoveSuggestor returns for ONE_MOVE in
        // GridRulesTest.
        assertTrue((Boolean) AppHarness.get(p[1][1], "m_IsSuggested"));

        // No move left once a pip lands: OUT OF MOVES, a shuffle, and 3 s more with FOREST4.
        p = r.lay();
        // Puts pip (6,6) high above its cell, so it falls and lands. The plain board from lay has
        // no move (MoveSuggestor.findBestMove returns null for it in GridRulesTest), so the round
        // finds no move once the pip lands.
        p[6][6].y = 700;
        p[6][6].setGridPosition(6, 6);
        float time = Settings.timeRemaining;
        assertTrue(m_App.until(() -> m_App.shows("OUT OF MOVES"), 2));
        // The half-second margin allows for the clock running while the round waits for the
        // message.
        assertEquals(time + 3, Settings.timeRemaining, 0.5f);
        // The shuffle must end with at least one move on the board.
        assertTrue(m_App.until(() -> MoveSuggestor.findBestMove(r.pieces()) != null, 4));
    }

    @Test
    public void timerClockPipAndCapsulePip()
    {
        GridRound r = GridRound.play(m_App).untilClock();
        m_App.run(1);
        Layer body = (Layer) AppHarness.get(AppHarness.get(m_App.screen(), "m_Hud"), "m_Body");
        // The timer bar's width is the time left over 60 s, so the bar is full at 60 s.
        assertEquals(Settings.timeRemaining / 60, body.scaleX, 0.01f);
        assertTrue(m_App.shows("" + (int) Settings.timeRemaining));

        Piece[][] p = r.lay(ONE_MOVE);
        // Makes the moving pip a clock pip, which adds time when it pops.
        AppHarness.set(p[2][1], "m_IsFlavour", true);
        // Makes (0,0), a pip in the match, a capsule pip with top and base colours, so popping it
        // adds one unopened capsule.
        AppHarness.set(p[0][0], "m_IsCapsule", true);
        AppHarness.set(p[0][0], "m_CapsuleTop", "Red");
        AppHarness.set(p[0][0], "m_CapsuleBase", "Blue");
        int capsules = Settings.unopenedCapsules.size();
        r.swap(2, 1, 2, 0);
        float time = Settings.timeRemaining;
        // The clock pip adds 3 s and less than a second passes, so the time must rise by more than
        // 2.
        assertTrue(m_App.until(() -> Settings.timeRemaining > time + 2, 2));
        assertEquals(capsules + 1, Settings.unopenedCapsules.size());
        assertEquals(1, Settings.capsulesCollectedLastGame);

        // The 10 s warning: shown at 10 s or less, hidden again above 11 s.
        r.lay();
        Layer warning = (Layer) AppHarness.get(r.grid, "m_TimeWarning");
        assertFalse(warning.visible);
        // After 0.5 s the clock is at about 9.7 s, inside the 10 s limit, so the warning shows.
        Settings.timeRemaining = 10.2f;
        m_App.run(0.5f);
        assertTrue(warning.visible);
        // At 20 s, about 19.5 after the run, the time is above 11 s and the warning hides again.
        Settings.timeRemaining = 20;
        m_App.run(0.5f);
        assertFalse(warning.visible);
    }

    @Test
    public void timeUpLastPopAndFinish()
    {
        // PERCENT_10_BONUS makes the end bonus include a tenth of the score, as the sum below
        // checks.
        GridRound r = GridRound.play(m_App, Boosters.PERCENT_10_BONUS).untilClock();
        Piece[][] p = r.lay();
        // A special still on the board when time runs out is set off during LAST POP!; none may
        // remain afterwards.
        p[5][5].setSpecialType(Piece.SpecialType.LINE, r.layer("m_PowerHolder"));
        Settings.timeRemaining = 0.3f;
        assertTrue(m_App.until(() -> m_App.shows("TIME UP!"), 2));
        assertTrue(m_App.until(() -> m_App.shows("LAST POP!"), 4));
        // A one-element array, because the lambda can only capture effectively final locals. It
        // keeps the last score seen before FinishMenu opens, which is the score before the end
        // bonus.
        int[] before = new int[1];
        assertTrue(m_App.until(() ->
        {
            if (!(r.menu() instanceof FinishMenu))
            {
                before[0] = Settings.score;
            }
            return r.menu() instanceof FinishMenu;
        }, 10));
        assertTrue(before[0] > 0);
        assertEquals(0, r.specials());
        // End bonus = pieces removed x longest chain x level + a tenth of the score before it +
        // the toy bonus.
        int bonus = r.grid.getPiecesRemoved() * r.grid.getMaxChain() * Settings.level + before[0] / 10 + GameUtility.getToyBonusScore();
        assertEquals(before[0] + bonus, Settings.score);
        assertEquals(AVSound.MENU_MUSIC, m_App.playingMusic());
    }

    @Test
    public void pauseResumeRulesAndExit()
    {
        GridRound r = GridRound.play(m_App).untilClock();
        // The pause button is a private HUD field, so it is fetched by reflection.
        Layer pause = (Layer) AppHarness.get(AppHarness.get(m_App.screen(), "m_Hud"), "m_PauseButton");
        m_App.tap(pause);
        r.waitFor(PauseMenu.class);
        float time = Settings.timeRemaining;
        m_App.run(1);
        // Zero tolerance: the clock must not move at all while paused.
        assertEquals(time, Settings.timeRemaining, 0f);
        assertTrue(m_App.shows("RESUME") && m_App.shows("RULES") && m_App.shows("EXIT"));

        m_App.tapText("RULES");
        r.waitFor(HelpMenu.class);
        // Closing the rules must return to the pause menu, not to the round.
        r.tapCentre((Layer) AppHarness.get(r.menu(), "m_CloseBtn"));
        r.waitFor(PauseMenu.class);

        m_App.tapText("RESUME");
        assertTrue(m_App.until(() -> r.menu() == null, 3));
        // Once resumed, the clock must lose more than half a second within 2 s.
        assertTrue(m_App.until(() -> Settings.timeRemaining < time - 0.5f, 2));
        assertEquals(AVSound.GAME_MUSIC, m_App.playingMusic());

        // A shop opened over the pause menu returns to the round with its music too.
        m_App.tap(pause);
        r.waitFor(PauseMenu.class);
        // m_Back2 on the top bar opens the gem shop over the pause menu.
        m_App.tap((Layer) AppHarness.get(AppHarness.get(m_App.screen(), "m_TopBar"), "m_Back2"));
        r.waitFor(BuyGemMenu.class);
        r.tapCentre((Layer) AppHarness.get(r.menu(), "m_CloseBtn"));
        assertTrue(m_App.until(() -> r.menu() == null, 3));
        assertEquals(AVSound.GAME_MUSIC, m_App.playingMusic());
        // The bar sliding away takes no shop tap while the round shows no menu.
        m_App.tap((Layer) AppHarness.get(AppHarness.get(m_App.screen(), "m_TopBar"), "m_Back2"));
        assertNull(r.menu());

        m_App.tap(pause);
        r.waitFor(PauseMenu.class);
        // Exit leaves the round for the booster menu, switches to menu music and hides the HUD.
        r.tapCentre((Layer) AppHarness.get(r.menu(), "m_ExitBtn"));
        r.waitFor(BoosterMenu.class);
        assertEquals(AVSound.MENU_MUSIC, m_App.playingMusic());
        assertFalse(((Layer) AppHarness.get(m_App.screen(), "m_Hud")).visible);
    }
}
