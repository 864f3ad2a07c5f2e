/*
 * Checks the grid rules directly on Piece[][] boards from GridRound.board, without playing a
 * round. The tests call MatchFinder, SpecialFinder, MoveSuggestor, BoardShuffler, GridManager,
 * ScoreManager and GridUtility and read the static Settings and Piece state these calls use. setUp
 * clears that state before each test: no boosters, no unlocked capsules, no ignored or royal type,
 * and lucky pip 6, so the type-0, type-1 and type-4 pips scored below are not lucky. The boards
 * are 7 by 7, and the counts below rest on that size.
 */
package com.sytera.pippop.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sytera.core.AppHarness;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.pippop.entity.pieces.Piece.SpecialType;
import com.sytera.scene.Layer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Rules of the grid game on boards built in a started app (the pieces need its art). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GridRulesTest
{
    private final AppHarness m_App = new AppHarness();
    /**
     * A detached Layer, passed wherever a call asks for the grid, power or effect layers.
     */
    private final Layer m_Layer = new Layer();

    @Before
    public void setUp()
    {
        Arrays.fill(Settings.currentBoosters, Boosters.NONE);
        Arrays.fill(Settings.unlockedCapsule, 0);
        m_App.start();
        // -1 leaves no type ignored or royal, so Piece.getRandomType and the score factors take
        // their plain path unless a test sets them.
        Piece.setIgnoreType(-1);
        Piece.setRoyalType(-1);
        Settings.dailyLuckyPip = 6;
    }

    @After
    public void tearDown()
    {
        m_App.stop();
    }

    /** The match, special and scoring passes of a swap onto (2, 0). */
    private MatchResults settle(Piece[][] p)
    {
        MatchResults m = MatchFinder.findMatches(p);
        // The swap is always treated as landing on (2,0), so any new special appears there.
        GridPos swapper = new GridPos(2, 0);
        SpecialFinder.removeMatchesWithSpecials(m, p);
        SpecialFinder.processAllMatchFives(m, swapper, null, p, m_Layer, m_Layer, false, m_App.screen());
        SpecialFinder.processAllMatchCrosses(m, p, m_Layer, m_Layer, false);
        SpecialFinder.processAllMatchFours(m, swapper, null, p, m_Layer, m_Layer, false, m_App.screen());
        return m;
    }

    @Test
    public void matchesMakeLineRainbowAndBomb()
    {
        // (0,0) is already type 0, so setting x 1..3 gives four in a row: piecesMatched drops from
        // 4 to 3 because (2,0) becomes the line pip.
        Piece[][] p = GridRound.board(new int[] {1, 0, 0}, new int[] {2, 0, 0}, new int[] {3, 0, 0});
        MatchResults m = MatchFinder.findMatches(p);
        assertEquals(1, m.horizontalMatches.size());
        assertEquals(4, m.horizontalMatches.get(0).size());
        assertTrue(m.verticalMatches.isEmpty());
        assertEquals(3, settle(p).piecesMatched.size());
        assertEquals(SpecialType.LINE, p[2][0].getSpecialType());

        // Five in a row, x 0..4: one pip becomes a rainbow and 4 are cleared.
        p = GridRound.board(new int[] {1, 0, 0}, new int[] {2, 0, 0}, new int[] {3, 0, 0}, new int[] {4, 0, 0});
        assertEquals(4, settle(p).piecesMatched.size());
        assertEquals(SpecialType.RAINBOW, p[2][0].getSpecialType());

        // The cross that makes a bomb scores, as the lines of four and five do.
        Settings.score = 0;
        // Row 0 x 0..2 and column 2 y 0..2 cross at (2,0): five pips, one becomes the bomb and 4
        // are cleared.
        p = GridRound.board(new int[] {1, 0, 0}, new int[] {2, 0, 0}, new int[] {2, 1, 0}, new int[] {2, 2, 0});
        assertEquals(4, settle(p).piecesMatched.size());
        assertEquals(SpecialType.BOMB, p[2][0].getSpecialType());
        assertTrue(Settings.score > 0);

        // A falling pip takes no part in a match.
        p = GridRound.board(new int[] {1, 0, 0}, new int[] {2, 0, 0}, new int[] {3, 0, 0});
        p[1][0].setFalling(true);
        assertTrue(MatchFinder.findMatches(p).piecesMatched.isEmpty());

        // A line of three that ends at an empty cell still matches, across and up.
        p = GridRound.board(new int[] {1, 0, 0}, new int[] {2, 0, 0}, new int[] {0, 1, 0}, new int[] {0, 2, 0});
        // Row 0 x 0..2 and column 0 y 0..2 are type 0 and share (0,0); nulling (3,0) and (0,3)
        // makes each line end at an empty cell.
        p[3][0] = null;
        p[0][3] = null;
        m = MatchFinder.findMatches(p);
        assertEquals(1, m.horizontalMatches.size());
        assertEquals(1, m.verticalMatches.size());
    }

    @Test
    public void specialsClearTheirCells()
    {
        Piece[][] p = GridRound.board();
        GridPos centre = new GridPos(3, 3);
        p[3][3].setSpecialType(SpecialType.LINE, m_Layer);
        // 12 and 32 are each one short of the full cross on a 7 by 7 board (7 + 7 - 1 = 13, and 21
        // + 21 - 9 = 33 for three rows and three columns), so the special's own cell is not in
        // these sets.
        assertEquals(12, SpecialFinder.handleSpecial(centre, p, 0, SpecialFinder.SpecialMatch.NONE).size());
        assertEquals(32, SpecialFinder.handleSpecial(centre, p, 0, SpecialFinder.SpecialMatch.WIDE_LINE).size());
        p[5][5].setSpecialType(SpecialType.RAINBOW, m_Layer);
        // The rainbow collects every type-2 pip on the board, seven here, and nothing else.
        Set<GridPos> cells = SpecialFinder.handleSpecial(new GridPos(5, 5), p, 2, SpecialFinder.SpecialMatch.NONE);
        assertEquals(7, cells.size());
        for (GridPos gp : cells)
        {
            assertEquals(2, p[gp.x][gp.y].getType());
        }

        p = GridRound.board();
        p[3][3].setSpecialType(SpecialType.BOMB, m_Layer);
        // BIG_BOMB covers the 5 by 5 square around the centre; a plain bomb covers the 3 by 3
        // square, its own cell included.
        assertEquals(25, SpecialFinder.handleSpecial(centre, p, 0, SpecialFinder.SpecialMatch.BIG_BOMB).size());
        cells = SpecialFinder.handleSpecial(centre, p, 0, SpecialFinder.SpecialMatch.NONE);
        assertEquals(9, cells.size());
        // The bomb ripples out: its own cell, then its row and column, then the corners.
        for (GridPos gp : cells)
        {
            // Delay is 0.05 s per step of Manhattan distance: 0 at the centre, 0.05 beside it, 0.1
            // at the corners.
            assertEquals(0.05f * (Math.abs(gp.x - 3) + Math.abs(gp.y - 3)), gp.delay, 0.001f);
        }
    }

    @Test
    public void hintPicksLongestLineAndShuffleLeavesAMove()
    {
        // The plain board has no move at all, so no hint is found.
        assertNull(MoveSuggestor.findBestMove(GridRound.board()));
        Piece[][] p = GridRound.board(new int[] {1, 0, 0}, new int[] {2, 1, 0});
        // (2,1) is the hinted pip, and (1,1) is the pip it swaps with.
        assertSame(p[2][1], MoveSuggestor.findBestMove(p));
        assertSame(p[1][1], MoveSuggestor.findPieceMove(p[2][1], p));
        // Moving down now makes four, more than the three moving left.
        p = GridRound.board(new int[] {1, 0, 0}, new int[] {2, 1, 0}, new int[] {3, 0, 0});
        assertSame(p[2][0], MoveSuggestor.findPieceMove(MoveSuggestor.findBestMove(p), p));
        // An emptied cell elsewhere leaves the hint as it was.
        p = GridRound.board(new int[] {1, 0, 0}, new int[] {2, 1, 0});
        // Nulling a cell far from the move must not change which pip is hinted.
        p[6][6] = null;
        assertSame(p[2][1], MoveSuggestor.findBestMove(p));

        for (int i = 0; i < 5; i++)
        {
            p = GridRound.board();
            BoardShuffler.shuffleBoard(p, m_App.screen());
            for (Piece[] column : p)
            {
                for (Piece piece : column)
                {
                    // Every pip is marked settled before the search, since a falling pip is left
                    // out of matches.
                    piece.setFalling(false);
                }
            }
            assertNotNull(MoveSuggestor.findBestMove(p));
        }
        // Specials pin rows 0 to 5, so no layout fits the freed row: it is dealt at random.
        p = GridRound.board(new int[] {2, 6, 4}, new int[] {4, 6, 4});
        for (int x = 0; x < 7; x++)
        {
            for (int y = 0; y < 6; y++)
            {
                p[x][y].setSpecialType(SpecialType.LINE, m_Layer);
            }
        }
        BoardShuffler.shuffleBoard(p, m_App.screen());
        for (Piece[] column : p)
        {
            // Even when no pattern fits, the shuffle must fill every cell.
            assertFalse(Arrays.asList(column).contains(null));
        }
        Set<String> patterns = new HashSet<String>();
        for (GridPos[] pattern : (GridPos[][]) AppHarness.get(new BoardShuffler(), "m_FutureMatchCombinations"))
        {
            // Each pattern is compared as a set of its cells, so two patterns holding the same
            // cells in another order count once.
            patterns.add(new HashSet<GridPos>(Arrays.asList(pattern)).toString());
        }
        assertEquals(12, patterns.size());
    }

    @Test
    public void newBoardsHoldNoMatchAndCrazyStartHasItsPattern()
    {
        Settings.currentBoosters[0] = Boosters.CRAZY_START;
        for (int i = 0; i < 6; i++)
        {
            // Reads the board that a new GridManager deals, through its private m_Pieces field.
            Piece[][] p = (Piece[][]) AppHarness.get(new GridManager(m_App.screen()), "m_Pieces");
            int[] counts = new int[4];
            for (Piece[] column : p)
            {
                for (Piece piece : column)
                {
                    // Indexed by SpecialType ordinal; slots 1..3 count the three kinds of special.
                    counts[piece.getSpecialType().ordinal()]++;
                }
            }
            int total = counts[1] + counts[2] + counts[3];
            // CRAZY_START must give either exactly 13 specials, all of ordinal 1, or exactly 24,
            // all of ordinal 2 or all of ordinal 3.
            assertTrue(Arrays.toString(counts), total == 13 && counts[1] == 13 || total == 24 && (counts[2] == 24 || counts[3] == 24));
            // The booster is switched off to check a plain board in the same pass, then switched
            // back on for the next.
            Settings.currentBoosters[0] = Boosters.NONE;
            p = (Piece[][]) AppHarness.get(new GridManager(m_App.screen()), "m_Pieces");
            assertTrue(MatchFinder.findMatches(p).piecesMatched.isEmpty());
            assertNotNull(MoveSuggestor.findBestMove(p));
            Settings.currentBoosters[0] = Boosters.CRAZY_START;
        }
    }

    /** The score of the pips in the given cells scored as one line. */
    private int score(Piece[][] p, GridPos... cells)
    {
        MatchResults m = new MatchResults();
        m.horizontalMatches.add(Arrays.asList(cells));
        // Each call starts its multiplier progress at 0, so earlier calls never push it past 100
        // and raise the multiplier in the middle of the test.
        Settings.scoreMultiplyerBase = 0;
        return ScoreManager.calculateScoreForMatches(m, false, m_Layer, p, null, null);
    }

    @Test
    public void scoreRulesAndToys()
    {
        Settings.chainMultiplyer = 2;
        Settings.scoreMultiplyer = 3;
        Settings.comboMultiplyer = 1;
        Piece[][] p = GridRound.board();
        GridPos type0 = new GridPos(0, 0);
        GridPos type1 = new GridPos(1, 0);
        GridPos type4 = new GridPos(4, 0);
        // 2 pips x 100 x chain 2 x multiplier 3 x combo 1 = 1200.
        assertEquals(1200, score(p, type0, type1));
        Settings.dailyLuckyPip = 0;
        Piece.setRoyalType(0);
        // One pip alone would score 600; being both lucky and royal makes it ten times that.
        assertEquals(6000, score(p, type0));
        Settings.dailyLuckyPip = 6;
        Piece.setRoyalType(-1);
        Settings.unlockedCapsule[CapsuleReward.Prize.SPORT1.ordinal()] = 1;
        // SPORT1 adds 15 to the type-1 pip, giving 115 x 6 = 690; the type-4 pip stays at 600.
        assertEquals(690 + 600, score(p, type1, type4));
        Settings.unlockedCapsule[CapsuleReward.Prize.SPORT2.ordinal()] = 1;
        // With SPORT2 also unlocked, the type-4 pip alone scores 115 x 6 = 690.
        assertEquals(690, score(p, type4));

        // Multiplier progress is combo x pips, x1.1 with BONUS_FILLER; past 100 it raises the multiplier.
        Settings.scoreMultiplyerBase = 90;
        ScoreManager.calculateScoreForSpecial(10, false, m_Layer, type0, Piece.getTypeColor(0));
        // 90 + combo 1 x 10 pips = 100, not past 100, so the multiplier stays 3.
        assertEquals(100, Settings.scoreMultiplyerBase);
        assertEquals(3, Settings.scoreMultiplyer);
        Settings.currentBoosters[0] = Boosters.BONUS_FILLER;
        Settings.currentBoosters[1] = Boosters.FINAL_DOUBLER;
        Settings.scoreMultiplyerBase = 90;
        // With BONUS_FILLER the progress is 10 x 1.1 = 11, so 90 + 11 = 101. That passes 100, so
        // the multiplier goes to 4 and the progress keeps the 1 left over. The score is 10 pips x
        // 100 x chain 2 x 4, doubled again with FINAL_DOUBLER set and the second argument true.
        assertEquals(10 * 100 * 2 * 4 * 2, ScoreManager.calculateScoreForSpecial(10, true, m_Layer, type0, Piece.getTypeColor(0)));
        assertEquals(1, Settings.scoreMultiplyerBase);

        // SPORT4: reaching a chain of 10 makes a special.
        Settings.unlockedCapsule[CapsuleReward.Prize.SPORT4.ordinal()] = 1;
        Settings.chainMultiplyer = 9;
        // From 9 the chain reaches 10, and with SPORT4 a special is placed on the board.
        ScoreManager.increaseChain(p, m_Layer);
        assertTrue(GridUtility.specialOnBoard(p));
    }

    @Test
    public void pipsBoostersAndRemoval()
    {
        Piece.setIgnoreType(0);
        Settings.currentBoosters[0] = Boosters.SIX_PIPS;
        int[] types = new int[7];
        int[] specials = new int[4];
        // 3000 draws give about 500 for each of the six types left and about 1000 for each kind of
        // special; the bounds allow for chance.
        for (int i = 0; i < 3000; i++)
        {
            types[Piece.getRandomType()]++;
            specials[Piece.getRandomSpecial().ordinal()]++;
        }
        assertEquals(0, types[0]);
        assertTrue(Arrays.toString(types), Arrays.stream(types, 1, 7).allMatch(n -> n > 350));
        assertTrue(Arrays.toString(specials), Arrays.stream(specials, 1, 4).allMatch(n -> n > 800 && n < 1200));

        Settings.currentBoosters[0] = Boosters.FLAVOUR_PIP;
        Settings.currentBoosters[1] = Boosters.BONUS_TIME;
        Settings.currentBoosters[2] = Boosters.BONUS_STARTER;
        // Applies the boosters above: 65 s from BONUS_TIME and multiplier 2 from BONUS_STARTER.
        GridUtility.resetStaticGameVariables();
        assertEquals(65, Settings.timeRemaining, 0f);
        assertEquals(2, Settings.scoreMultiplyer);
        Settings.timeElapsed = 20;
        Piece[][] p = new Piece[7][7];
        int flavour = 0;
        for (int i = 0; i < 100; i++)
        {
            p[0][0] = new Piece(0, 0, 1, false);
            flavour += p[0][0].isFlavour() ? 1 : 0;
        }
        // With FLAVOUR_PIP and 20 s elapsed, exactly 3 of 100 new pieces come out as clock pips.
        assertEquals(3, flavour);

        // A clock pip adds 3 s (4 with PET5), up to 70; a capsule pip is collected.
        Settings.unlockedCapsule[CapsuleReward.Prize.PET5.ordinal()] = 1;
        // 50 + 3 + 1 with PET5 = 54.
        Settings.timeRemaining = 50;
        AppHarness.set(p[0][0], "m_IsCapsule", true);
        AppHarness.set(p[0][0], "m_IsFlavour", true);
        int capsules = Settings.unopenedCapsules.size();
        // The removed piece goes into this pool, from which it can be reused.
        Stack<Piece> pool = new Stack<Piece>();
        assertNotNull(GridUtility.removePieceFromGrid(0, 0, m_Layer, p, m_Layer, pool));
        assertEquals(54, Settings.timeRemaining, 0f);
        assertEquals(capsules + 1, Settings.unopenedCapsules.size());
        assertNull(p[0][0]);
        assertEquals(1, pool.size());
        // 68 + 4 would be 72, but the time is capped at 70.
        Settings.timeRemaining = 68;
        p[0][0] = pool.pop();
        GridUtility.removePieceFromGrid(0, 0, m_Layer, p, m_Layer, pool);
        assertEquals(70, Settings.timeRemaining, 0f);
    }
}
