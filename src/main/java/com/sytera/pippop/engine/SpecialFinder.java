/*
 * Turns match shapes into special pieces and works out what a fired special clears. The processAll
 * methods read and change a MatchResults. A line of five or more becomes a rainbow, a four becomes
 * a line piece, and a horizontal and a vertical match of one type that share a cell become a bomb
 * at that cell. Each shape is scored into Settings.score through ScoreManager, and its matches,
 * along with others sharing its cells, leave the results. handleSpecial returns the cells a
 * triggered special reaches on a 7 by 7 board, each with a delay for staggered clearing.
 * findCurrentFinalPopSpecials picks which specials fire during the final pop.
 */
package com.sytera.pippop.engine;

import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.AVColor;
import com.sytera.scene.Layer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpecialFinder {

    /**
     * Horizontal matches are handled first, so a vertical five sharing a cell with a horizontal
     * five is dropped by the first pass and makes no second rainbow.
     */
    public static void processAllMatchFives(final MatchResults results, final GridPos swapper, final GridPos swappee, final Piece[][] m_Pieces, final Layer powerHolder, final Layer m_ScoreHolder, final boolean inFinalPop, final AVScreen screen) {
        processMatchFives(results, swapper, swappee, results.horizontalMatches, m_Pieces, powerHolder, m_ScoreHolder, inFinalPop, screen);
        processMatchFives(results, swapper, swappee, results.verticalMatches, m_Pieces, powerHolder, m_ScoreHolder, inFinalPop, screen);
    }

    /**
     * A horizontal match pairs with the first vertical match whose first cell has the same type
     * and that shares a cell with it. The bomb is set before scoring, so getPiecesValue prices the
     * shared cell as a bomb. Example: a row of three and a column of three meeting at one cell
     * combine into a five-cell match.
     */
    public static void processAllMatchCrosses(final MatchResults results, final Piece[][] m_Pieces, final Layer powerHolder, final Layer m_ScoreHolder, final boolean inFinalPop) {
        // Done in reverse so the correct cross is being checked for regardless of when the items were removed
        for (int i = results.horizontalMatches.size() - 1; i >= 0; i--) {
            final List<GridPos> horizontal = results.horizontalMatches.get(i);
            List<GridPos> vertical = null;
            GridPos p;

            // Types are read straight from the board, so every cell in the matches must hold a
            // piece.
            final int type = (m_Pieces[horizontal.get(0).x][horizontal.get(0).y]).getType();
            boolean containsCross = false;
            GridPos intersectingPiece = null;

            for (int v = 0; v < results.verticalMatches.size() && !containsCross; v++) {
                p = results.verticalMatches.get(v).get(0);

                if (m_Pieces[p.x][p.y].getType() == type) {
                    vertical = results.verticalMatches.get(v);

                    // check to see if these contain an overlapping piece and store it
                    for (int h = 0; h < horizontal.size() && !containsCross; h++) {
                        if (GridUtility.listContainsGridPos(vertical, horizontal.get(h))) {
                            containsCross = true;
                            intersectingPiece = horizontal.get(h);
                        }
                    }
                }
            }

            if (containsCross) {
                AVSound.getSoundPlayer().playSound(AVSound.SPECIAL_CREATED);
                m_Pieces[intersectingPiece.x][intersectingPiece.y].setSpecialType(Piece.SpecialType.BOMB, powerHolder);

                // Dropping the shared cell from piecesMatched keeps the new bomb out of the
                // matched cells.
                results.piecesMatched.remove(new GridPos(intersectingPiece.x, intersectingPiece.y));

                final AVColor color = m_Pieces[intersectingPiece.x][intersectingPiece.y].getColor();

                // crosses are scored differently. I'm going to combine the two matches and do a score for that
                final List<GridPos> match = new ArrayList<GridPos>();

                // Vertical cells go in first and horizontal ones only if absent, so the shared
                // cell is counted once.
                for (int c = 0; c < vertical.size(); c++) {
                    match.add(vertical.get(c));
                }

                for (int c = 0; c < horizontal.size(); c++) {
                    if (!match.contains(horizontal.get(c))) {
                        match.add(horizontal.get(c));
                    }
                }

                Settings.score += ScoreManager.calculateScoreForMatchThatMakesSpecial(intersectingPiece, match, m_ScoreHolder, inFinalPop, color, m_Pieces);

                // Both matches leave the results so they are not scored again. Since the loop runs
                // downward, removing this horizontal entry never shifts an entry still to be
                // visited.
                results.horizontalMatches.remove(horizontal);
                results.verticalMatches.remove(vertical);
            }
        }
    }

    public static void processAllMatchFours(final MatchResults results, final GridPos swapper, final GridPos swappee, final Piece[][] m_Pieces, final Layer powerHolder, final Layer m_ScoreHolder, final boolean inFinalPop, final AVScreen screen) {
        processMatchFours(results, swapper, swappee, results.horizontalMatches, m_Pieces, powerHolder, m_ScoreHolder, inFinalPop, screen);
        processMatchFours(results, swapper, swappee, results.verticalMatches, m_Pieces, powerHolder, m_ScoreHolder, inFinalPop, screen);
    }

    /**
     * Takes the last match of exactly four in alignment, scores it, makes one cell a line piece
     * and clears every match sharing its cells. It then calls itself on the changed list,
     * rescanning from the end. Here the score is taken before the line type is set, so the new
     * special's cell is priced as a plain piece. Every path returns false.
     */
    private static boolean processMatchFours(final MatchResults results, final GridPos swapper, final GridPos swappee, final List<List<GridPos>> alignment, final Piece[][] m_Pieces, final Layer powerHolder, final Layer m_ScoreHolder, final boolean inFinalPop, final AVScreen screen) {
        for (int i = alignment.size() - 1; i >= 0; i--) {
            if (alignment.get(i).size() == 4) {
                final List<GridPos> match = alignment.get(i);

                // Defaults to a copy of the match's last cell; the swapper is preferred over the
                // swappee when the match holds both.
                GridPos starter = new GridPos(match.get(match.size() - 1).x, match.get(match.size() - 1).y);

                // if this contains the swapper or swappee, the explosion character needs to appear on them and not the end
                if (GridUtility.listContainsGridPos(match, swapper)) {
                    starter = swapper;
                } else if (GridUtility.listContainsGridPos(match, swappee)) {
                    starter = swappee;
                }

                // Allocating the match to the player
                Settings.score += ScoreManager.calculateScoreForMatchThatMakesSpecial(starter, match, m_ScoreHolder, inFinalPop, m_Pieces[starter.x][starter.y].getColor(), m_Pieces);

                AVSound.getSoundPlayer().playSound(AVSound.SPECIAL_CREATED);

                m_Pieces[starter.x][starter.y].setSpecialType(Piece.SpecialType.LINE, powerHolder);
                results.piecesMatched.remove(starter);

                // The cell leaves match before removeMatchesContaining runs, so that call drops
                // the other matches through the new special rather than this one.
                GridUtility.removeGridPosFromList(match, starter);

                removeMatchesContaining(results, starter);

                GridPos remove;

                // Each remaining cell is taken out of match and every other match holding it is
                // dropped, so overlapping matches are not reused. match is empty after the loop
                // and is then removed from alignment.
                for (int c = match.size() - 1; c >= 0; c--) {
                    remove = match.get(c);
                    GridUtility.removeGridPosFromList(match, remove);
                    removeMatchesContaining(results, remove);
                }

                // move to find future matches
                alignment.remove(i);

                // Recursing restarts the scan, since the removals above can change the list's size
                // and indices.
                return processMatchFours(results, swapper, swappee, alignment, m_Pieces, powerHolder, m_ScoreHolder, inFinalPop, screen);
            }
        }

        return false;
    }

    /**
     * Follows processMatchFours step for step, but for matches longer than four, and it makes a
     * rainbow; the score is likewise taken before the special type is set.
     */
    private static boolean processMatchFives(final MatchResults results, final GridPos swapper, final GridPos swappee, final List<List<GridPos>> alignment, final Piece[][] m_Pieces, final Layer powerHolder, final Layer m_ScoreHolder, final boolean inFinalPop, final AVScreen screen) {
        for (int i = alignment.size() - 1; i >= 0; i--) {
            if (alignment.get(i).size() > 4) {
                final List<GridPos> match = alignment.get(i);

                GridPos starter = match.get(match.size() - 1);

                // if this contains the swapper or swappee, the explosion character needs to appear on them and not the end
                if (GridUtility.listContainsGridPos(match, swapper)) {
                    starter = swapper;
                } else if (GridUtility.listContainsGridPos(match, swappee)) {
                    starter = swappee;
                }

                Settings.score += ScoreManager.calculateScoreForMatchThatMakesSpecial(starter, match, m_ScoreHolder, inFinalPop, m_Pieces[starter.x][starter.y].getColor(), m_Pieces);

                AVSound.getSoundPlayer().playSound(AVSound.SPECIAL_CREATED);

                m_Pieces[starter.x][starter.y].setSpecialType(Piece.SpecialType.RAINBOW, powerHolder);

                results.piecesMatched.remove(starter);

                GridUtility.removeGridPosFromList(match, starter);

                removeMatchesContaining(results, starter);

                GridPos remove;

                for (int c = match.size() - 1; c >= 0; c--) {
                    remove = match.get(c);
                    GridUtility.removeGridPosFromList(match, remove);
                    removeMatchesContaining(results, remove);
                }

                // move to find future matches
                alignment.remove(i);

                return processMatchFives(results, swapper, swappee, alignment, m_Pieces, powerHolder, m_ScoreHolder, inFinalPop, screen);
            }
        }

        return false;
    }

    /**
     * Both loops run backwards so that removing by index does not skip the next entry.
     */
    private static void removeMatchesContaining(final MatchResults results, final GridPos piece) {
        int i;

        for (i = results.horizontalMatches.size() - 1; i >= 0; i--) {
            if (GridUtility.listContainsGridPos(results.horizontalMatches.get(i), piece)) {
                results.horizontalMatches.remove(i);
            }
        }

        for (i = results.verticalMatches.size() - 1; i >= 0; i--) {
            if (GridUtility.listContainsGridPos(results.verticalMatches.get(i), piece)) {
                results.verticalMatches.remove(i);
            }
        }
    }

    /**
     * Lists the cells reached when the special at toProcess fires; that cell must hold a piece. A
     * rainbow takes every piece of type trigger, all with delay 0. A line takes its row and
     * column, three wide with WIDE_LINE. A bomb takes a 3 by 3 square, or 5 by 5 with BIG_BOMB.
     * Line and bomb skip empty cells and pieces that are swapping or shuffling.
     */
    public static Set<GridPos> handleSpecial(final GridPos toProcess, final Piece[][] m_Pieces, final int trigger, final SpecialMatch specialMatch) {
        final Set<GridPos> processed = new HashSet<GridPos>();
        int c, x, y;

        Piece p = m_Pieces[toProcess.x][toProcess.y];

        if (p.getSpecialType() == Piece.SpecialType.RAINBOW) {
            for (y = 0; y < 7; y++) {
                for (x = 0; x < 7; x++) {
                    if (m_Pieces[x][y] != null && m_Pieces[x][y].getType() == trigger) {
                        final GridPos gp = new GridPos(x, y);
                        gp.delay = 0;
                        processed.add(gp);
                    }
                }
            }
        } else if (p.getSpecialType() == Piece.SpecialType.LINE) {
            boolean wideLineEnabled = false;
            if (specialMatch == SpecialMatch.WIDE_LINE) {
                wideLineEnabled = true;
            }

            // Offsets run from start up to but not including end: only 0 for a normal line, -1 to
            // 1 for a wide one.
            int start = 0;
            int end = 1;

            if (wideLineEnabled) {
                start = -1;
                end = 2;
            }

            // check the whole row, then the whole column
            for (x = 0; x < 7; x++) {
                for (c = start; c < end; c++) {
                    final GridPos gp = new GridPos(x, toProcess.y + c);

                    // The firing cell itself is left out of a line's results, and offsets that
                    // fall off the board are skipped.
                    if (GridUtility.pieceOnGrid(gp) && !toProcess.equals(gp)) {
                        final Piece p2 = m_Pieces[gp.x][gp.y];

                        if (p2 != null && !p2.isSwapping() && !p2.isShuffling()) {
                            // Delay grows with distance: a cell three columns away waits 3 *
                            // SPECIAL_DELAY, so the clear spreads outward from the special.
                            gp.delay = Math.abs(gp.x - toProcess.x) * GridManager.SPECIAL_DELAY;
                            processed.add(gp);
                        }
                    }
                }
            }

            for (y = 0; y < 7; y++) {
                for (c = start; c < end; c++) {
                    final GridPos gp = new GridPos(toProcess.x + c, y);

                    if (GridUtility.pieceOnGrid(gp) && !toProcess.equals(gp)) {
                        final Piece p2 = m_Pieces[gp.x][gp.y];

                        if (p2 != null && !p2.isSwapping() && !p2.isShuffling()) {
                            gp.delay = Math.abs(gp.y - toProcess.y) * GridManager.SPECIAL_DELAY;
                            processed.add(gp);
                        }
                    }
                }
            }
        } else if (p.getSpecialType() == Piece.SpecialType.BOMB) {
            // The square spans start to end - 1 around the bomb, so -1..1 gives 3 by 3 and -2..2
            // gives 5 by 5; unlike the line, the bomb's own cell is included.
            int start = -1;
            int end = 2;

            boolean bigBoomEnabled = false;
            if (specialMatch == SpecialMatch.BIG_BOMB) {
                bigBoomEnabled = true;
            }

            if (bigBoomEnabled) {
                start = -2;
                end = 3;
            }

            for (y = start; y < end; y++) {
                for (x = start; x < end; x++) {
                    final GridPos gp = new GridPos(toProcess.x + x, toProcess.y + y);
                    if (GridUtility.pieceOnGrid(gp)) {
                        final Piece p2 = m_Pieces[gp.x][gp.y];

                        if (p2 != null && !p2.isSwapping() && !p2.isShuffling()) {
                            // The delay starts at 0.1 and drops by 0.05 for each axis the cell
                            // shares with the bomb, so the centre goes first, then its row and
                            // column, then the corners.
                            gp.delay = 0.1f;

                            if (gp.x == toProcess.x) {
                                gp.delay -= GridManager.SPECIAL_DELAY;
                            }

                            if (gp.y == toProcess.y) {
                                gp.delay -= GridManager.SPECIAL_DELAY;
                            }

                            processed.add(gp);
                        }
                    }
                }
            }
        }

        return processed;
    }

    /**
     * Drops any horizontal or vertical match holding a special piece. Every cell in the matches
     * must hold a piece, and the inner loop stops at the first special found.
     */
    public static void removeMatchesWithSpecials(final MatchResults results, final Piece[][] m_Pieces) {
        int i, c;

        for (i = results.horizontalMatches.size() - 1; i >= 0; i--) {
            boolean containsSpecial = false;

            for (c = 0; c < results.horizontalMatches.get(i).size() && !containsSpecial; c++) {
                GridPos p = results.horizontalMatches.get(i).get(c);

                if (m_Pieces[p.x][p.y].getSpecialType() != Piece.SpecialType.NONE) {
                    containsSpecial = true;
                }
            }

            if (containsSpecial) {
                results.horizontalMatches.remove(i);
            }
        }

        for (i = results.verticalMatches.size() - 1; i >= 0; i--) {
            boolean containsSpecial = false;

            for (c = 0; c < results.verticalMatches.get(i).size() && !containsSpecial; c++) {
                GridPos p = results.verticalMatches.get(i).get(c);

                if (m_Pieces[p.x][p.y].getSpecialType() != Piece.SpecialType.NONE) {
                    containsSpecial = true;
                }
            }

            if (containsSpecial) {
                results.verticalMatches.remove(i);
            }
        }
    }

    /**
     * Only WIDE_LINE and BIG_BOMB are read in this class; in handleSpecial any other value gives
     * the plain line or bomb area.
     */
    public enum SpecialMatch {
        NONE, WIDE_LINE, LINE_COLOR, BIG_BOMB, BOMB_COLOR, CLEARER
    }

    /**
     * Returns the cells of every bomb and line piece. Rainbows are returned only when the board
     * has no other special, so an empty set means the board has no specials at all.
     */
    public static Set<GridPos> findCurrentFinalPopSpecials(final Piece[][] m_Pieces) {
        int x, y;
        final Set<GridPos> specials = new HashSet<GridPos>();

        // find all the specials that are not rainbow
        for (y = 0; y < 7; y++) {
            for (x = 0; x < 7; x++) {
                if (m_Pieces[x][y] != null && m_Pieces[x][y].getSpecialType() != Piece.SpecialType.NONE && m_Pieces[x][y].getSpecialType() != Piece.SpecialType.RAINBOW) {
                    specials.add(new GridPos(x, y));
                }
            }
        }

        // if that returned nothing, search again but this time looking for rainbows
        if (specials.size() == 0) {
            for (y = 0; y < 7; y++) {
                for (x = 0; x < 7; x++) {
                    if (m_Pieces[x][y] != null && m_Pieces[x][y].getSpecialType() == Piece.SpecialType.RAINBOW) {
                        specials.add(new GridPos(x, y));
                    }
                }
            }
        }

        return specials;
    }
}
