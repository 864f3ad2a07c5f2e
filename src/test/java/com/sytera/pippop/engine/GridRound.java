/*
 * Plays from the title through the guest login and booster menus into a grid round, and then lets
 * tests replace the round's board with a known one, tap or swap cells, and record which cells
 * popped. play must run first: it sets grid, which every other method except the static ones
 * reads. lay waits for the clock, puts a board built by board into the grid's own piece array and
 * its holder layer, and points the hint at the best move. pops runs frames and reads the splat
 * layer to list popped cells, and it also updates maxCombo and strayPower.
 */
package com.sytera.pippop.engine;

import com.sytera.core.AppHarness;
import com.sytera.math.Point;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PowerSprite;
import com.sytera.pippop.entity.menu.BoosterMenu;
import com.sytera.pippop.entity.menu.LeaderboardMenu;
import com.sytera.pippop.entity.menu.LoginMenu;
import com.sytera.pippop.entity.menu.PipMenu;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.Layer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * Test helper: plays from the title to a grid round as a player does, and lays known boards.
 * A board is the calm pattern (x + 3y) % 7, which holds no match and no move, with cells
 * overridden by {x, y, type}; cell (0, 0) is bottom left.
 */
final class GridRound
{
    final AppHarness app;
    /**
     * Set by play; null until then.
     */
    GridManager grid;
    /**
     * The highest Settings.comboMultiplyer seen during calls to pops.
     */
    int maxCombo;
    /** Set when a special's power sprite was seen among the pieces instead of in its own layer. */
    boolean strayPower;

    GridRound(AppHarness app)
    {
        this.app = app;
    }

    /** Starts the app, plays as a guest to the booster menu, taps the boosters, then PLAY. */
    static GridRound play(AppHarness app, Boosters... boosters)
    {
        GridRound r = new GridRound(app);
        // Clears boosters left from an earlier test, so only the ones passed in are chosen.
        Arrays.fill(Settings.currentBoosters, Boosters.NONE);
        // Starts with five hearts, the cap used by GameUtility's energy rules.
        Settings.energy = 5;
        Settings.toBoosterWarning = 10;
        app.start();
        Settings.lastDailyPipTime = System.currentTimeMillis();
        app.tapText("GUEST PLAY");
        r.waitFor(LoginMenu.class);
        r.tapCentre((Layer) AppHarness.get(r.menu(), "m_CloseBtn"));
        r.waitFor(LeaderboardMenu.class);
        app.tapText("PLAY");
        r.waitFor(BoosterMenu.class);
        // The booster buttons are indexed by booster position.
        Object[] buttons = (Object[]) AppHarness.get(r.menu(), "m_BoosterButtons");
        for (Boosters b : boosters)
        {
            int pos = GameUtility.getPositionFromBooster(b);
            // One in stock for each booster tapped, so it is owned and costs no gems.
            Settings.boosterAmount[pos] = 1;
            app.tap((Layer) buttons[pos]);
        }
        app.tapText("PLAY");
        // An empty current menu means the round screen is up; otherwise the failure lists the
        // texts on screen.
        if (!app.until(() -> r.menu() == null, 5))
        {
            throw new AssertionError("no round: " + app.texts());
        }
        r.grid = (GridManager) AppHarness.get(app.screen(), "m_GridManager");
        return r;
    }

    Object menu()
    {
        return AppHarness.get(app.screen(), "m_CurrentMenu");
    }

    void waitFor(Class<?> menu)
    {
        // Waits for the menu to be the right type and on screen, so taps are not lost while it is
        // still sliding in.
        if (!app.until(() -> menu.isInstance(menu()) && ((PipMenu) menu()).isOnScreen(), 10))
        {
            throw new AssertionError("no " + menu.getSimpleName() + ": " + app.texts());
        }
    }

    /** Taps a layer drawn centred on its origin, as scale buttons are. */
    void tapCentre(Layer l)
    {
        Point p = l.getGlobal(new Point(0, 0));
        app.tap((float) p.x, (float) p.y);
    }

    /** Runs until READY has gone and the clock runs. */
    GridRound untilClock()
    {
        // Waits until the only message left is GO, then runs two frames so the clock is running.
        app.until(() -> grid.doMessagesOnlyHaveGo(), 5);
        app.frames(2);
        return this;
    }

    Piece[][] pieces()
    {
        return (Piece[][]) AppHarness.get(grid, "m_Pieces");
    }

    Layer layer(String name)
    {
        return (Layer) AppHarness.get(grid, name);
    }

    /**
     * Once the clock runs (an OUT OF MOVES stops it), replaces the round's pieces by a known board
     * and points the hint at its best move.
     */
    Piece[][] lay(int[]... overrides)
    {
        untilClock();
        Piece[][] pieces = pieces();
        Layer holder = layer("m_GridHolder");
        Piece[][] fresh = board(overrides);
        for (int x = 0; x < 7; x++)
        {
            for (int y = 0; y < 7; y++)
            {
                // Cells can be empty; for a piece that exists, its powers are removed before the
                // piece leaves the holder.
                if (pieces[x][y] != null)
                {
                    pieces[x][y].removePowers();
                    holder.removeChild(pieces[x][y]);
                }
                // Writes into the grid's own array object, so the grid plays on the new board.
                pieces[x][y] = fresh[x][y];
                holder.addChild(fresh[x][y]);
            }
        }
        // The calm board has no move, so best can be null, and the second hint is then null too.
        Piece best = MoveSuggestor.findBestMove(pieces);
        AppHarness.set(grid, "m_NextSuggestion1", best);
        AppHarness.set(grid, "m_NextSuggestion2", best == null ? null : MoveSuggestor.findPieceMove(best, pieces));
        AppHarness.set(grid, "m_ToSuggestion", 2f);
        return pieces;
    }

    /** A calm board with overrides; needs the app started for the pieces' art. */
    static Piece[][] board(int[]... overrides)
    {
        int[][] types = new int[7][7];
        for (int x = 0; x < 7; x++)
        {
            for (int y = 0; y < 7; y++)
            {
                // Neighbours always differ: moving one step in x changes the type by 1 and one
                // step in y changes it by 3, modulo 7, so (0,0)=0, (1,0)=1, (0,1)=3.
                types[x][y] = (x + 3 * y) % 7;
            }
        }
        for (int[] o : overrides)
        {
            // Each override is {x, y, type}; when two share a cell, the later one wins.
            types[o[0]][o[1]] = o[2];
        }
        Piece[][] pieces = new Piece[7][7];
        for (int x = 0; x < 7; x++)
        {
            for (int y = 0; y < 7; y++)
            {
                pieces[x][y] = new Piece(x, y, types[x][y], true);
            }
        }
        return pieces;
    }

    /** The game-space centre of a cell. */
    Point cell(int x, int y)
    {
        // Cells are 100 units square, so cell (2, 3) has its centre at (250, 350) in grid space
        // before the conversion to global.
        return grid.getGlobal(new Point(x * 100 + 50, y * 100 + 50));
    }

    void tapCell(int x, int y)
    {
        Point p = cell(x, y);
        app.tap((float) p.x, (float) p.y);
    }

    /** Tap one pip, then its neighbour. */
    void swap(int x1, int y1, int x2, int y2)
    {
        tapCell(x1, y1);
        tapCell(x2, y2);
    }

    /** Runs the round for a while and lists the cells that popped, "x,y" once per pop. */
    @SuppressWarnings("unchecked")
    List<String> pops(float seconds)
    {
        List<String> cells = new ArrayList<String>();
        // Splats are compared by identity, so each one is counted once even though it stays in the
        // layer over many frames.
        Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
        // The loop runs seconds / FRAME frames; for example, at 60 fps, 2 seconds is about 120
        // frames.
        for (int i = 0; i < seconds / AppHarness.FRAME; i++)
        {
            app.frame();
            maxCombo = Math.max(maxCombo, Settings.comboMultiplyer);
            for (Layer l : (List<Layer>) AppHarness.get(layer("m_GridHolder"), "m_Children"))
            {
                // Once set it stays set for the rest of the round.
                strayPower |= l instanceof PowerSprite;
            }
            for (Layer splat : (List<Layer>) AppHarness.get(layer("m_SplatHolder"), "m_Children"))
            {
                if (seen.add(splat))
                {
                    Layer f = (Layer) ((Object[]) AppHarness.get(splat, "m_Frames"))[0];
                    // The cell comes from the centre of the splat's first frame, with 10 added to
                    // y; a centre of (250, 345) gives 355 in y and "2,3".
                    cells.add((int) ((f.getX() + f.getWidth() / 2) / 100) + "," + (int) ((f.getY() + f.getHeight() / 2 + 10) / 100));
                }
            }
        }
        return cells;
    }

    /** Fails unless every cell given popped, as often as it is given. */
    static void assertPopped(List<String> pops, String... cells)
    {
        // Works on a copy, so each given cell uses up one pop: a cell given twice must pop twice,
        // while extra pops do not fail.
        List<String> left = new ArrayList<String>(pops);
        for (String c : cells)
        {
            if (!left.remove(c))
            {
                throw new AssertionError(c + " did not pop: " + pops);
            }
        }
    }

    /** Number of pieces on the board with a special type. */
    int specials()
    {
        int n = 0;
        for (Piece[] column : pieces())
        {
            for (Piece p : column)
            {
                // Empty cells are skipped, and only pieces whose special type is not NONE are
                // counted.
                n += p != null && p.getSpecialType() != Piece.SpecialType.NONE ? 1 : 0;
            }
        }
        return n;
    }
}
