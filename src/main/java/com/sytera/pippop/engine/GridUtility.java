/*
 * Static helpers over the 7x7 grid of Piece objects and the shared Settings state. Grid methods
 * read and change the caller's array in place. removePieceFromGrid takes a piece off the board,
 * pools non-special pieces, updates time and capsules, and spaces out pop sounds through the
 * static s_LastPop. For boosters, clearBoosters trims the selection to what Settings.money covers,
 * chargeForBoosters then takes money and owned units, and resetStaticGameVariables applies
 * starting boosters after clearing per-game values.
 */
package com.sytera.pippop.engine;

import com.sytera.core.AVScreen;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.pippop.entity.pieces.PieceSplatter;
import com.sytera.pippop.entity.pieces.Splatter;
import com.sytera.scene.Layer;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class GridUtility {

    public static boolean listContainsGridPos(List<GridPos> list, GridPos search) {
        for (int x = 0; x < list.size(); x++) {
            if (list.get(x).equals(search)) return true;
        }
        return false;
    }

    /**
     * Walks backwards so a removal does not shift entries still to be visited; every equal entry
     * goes, not just the first.
     */
    public static void removeGridPosFromList(List<GridPos> list, GridPos search) {
        for (int x = list.size() - 1; x >= 0; x--) {
            if (list.get(x).equals(search)) list.remove(x);
        }
    }

    /**
     * True only for 0..6 on both axes, the bounds of the board used throughout.
     */
    public static boolean pieceOnGrid(GridPos gp) {
        return gp.x >= 0 && gp.y >= 0 && gp.x < 7 && gp.y < 7;
    }

    /**
     * Checks the four edge neighbours (left, right, y-1, y+1) before the four diagonals and
     * returns the first special one found, or null. Each bound test comes first because
     * pieceIsSpecial indexes the array unchecked; from (0,3), for example, left and both left
     * diagonals are skipped.
     */
    public static GridPos getAdjacentSpecial(Piece[][] m_Pieces, GridPos gridPos) {

        return gridPos.x > 0 && pieceIsSpecial(new GridPos(gridPos.x - 1, gridPos.y), m_Pieces) ? new GridPos(gridPos.x - 1, gridPos.y)
                : gridPos.x < 6 && pieceIsSpecial(new GridPos(gridPos.x + 1, gridPos.y), m_Pieces) ? new GridPos(gridPos.x + 1, gridPos.y)
                : gridPos.y > 0 && pieceIsSpecial(new GridPos(gridPos.x, gridPos.y - 1), m_Pieces) ? new GridPos(gridPos.x, gridPos.y - 1)
                : gridPos.y < 6 && pieceIsSpecial(new GridPos(gridPos.x, gridPos.y + 1), m_Pieces) ? new GridPos(gridPos.x, gridPos.y + 1)
                : gridPos.x > 0 && gridPos.y > 0 && pieceIsSpecial(new GridPos(gridPos.x - 1, gridPos.y - 1), m_Pieces) ? new GridPos(gridPos.x - 1, gridPos.y - 1)
                : gridPos.x > 0 && gridPos.y < 6 && pieceIsSpecial(new GridPos(gridPos.x - 1, gridPos.y + 1), m_Pieces) ? new GridPos(gridPos.x - 1, gridPos.y + 1)
                : gridPos.x < 6 && gridPos.y > 0 && pieceIsSpecial(new GridPos(gridPos.x + 1, gridPos.y - 1), m_Pieces) ? new GridPos(gridPos.x + 1, gridPos.y - 1)
                : gridPos.x < 6 && gridPos.y < 6 && pieceIsSpecial(new GridPos(gridPos.x + 1, gridPos.y + 1), m_Pieces) ? new GridPos(gridPos.x + 1, gridPos.y + 1)
                : null;
    }

    private static boolean pieceIsSpecial(GridPos pos, Piece[][] m_Pieces) {
        Piece p = m_Pieces[pos.x][pos.y];

        if (p == null) return false;
        if (p.getSpecialType() != Piece.SpecialType.NONE) return true;
        return false;
    }

    public static boolean specialOnBoard(Piece[][] m_Pieces) {
        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 7; x++) {
                if (m_Pieces[x][y] != null) {
                    if (m_Pieces[x][y].getSpecialType() != Piece.SpecialType.NONE) return true;
                }
            }
        }
        return false;
    }

    /**
     * Picks one non-special piece uniformly and makes it BOMB, LINE or RAINBOW, about a third
     * each. Here the array is indexed [y][x], storing GridPos(x, y) and reading it back the same
     * way. It does nothing if no non-special piece exists.
     */
    public static void makeRandomPieceASpecial(final Piece[][] m_Pieces, Layer powerHolder) {
        List<GridPos> possibles = new ArrayList<GridPos>();
        for (int y = 0; y < m_Pieces.length; y++) {
            for (int x = 0; x < m_Pieces[y].length; x++) {
                if (m_Pieces[y][x] != null) {
                    if (m_Pieces[y][x].getSpecialType() == Piece.SpecialType.NONE) {
                        possibles.add(new GridPos(x, y));
                    }
                }
            }
        }
        if (possibles.size() == 0) return;
        GridPos selected = possibles.get((int) (Math.random() * possibles.size()));
        double value = Math.random();
        if (value < 0.33) {
            m_Pieces[selected.y][selected.x].setSpecialType(Piece.SpecialType.BOMB, powerHolder);
        } else if (value < 0.66) {
            m_Pieces[selected.y][selected.x].setSpecialType(Piece.SpecialType.LINE, powerHolder);
        } else {
            m_Pieces[selected.y][selected.x].setSpecialType(Piece.SpecialType.RAINBOW, powerHolder);
        }
    }

    /**
     * Time in milliseconds of the last pop sound, shared by all calls.
     */
    private static long s_LastPop = 0;

    /**
     * Takes one life from the piece at [x][y]. Only when lives fall below 1 is it removed,
     * returning a splatter already added to splatHolder; an empty cell or a surviving piece gives
     * null.
     */
    public static Splatter removePieceFromGrid(int x, int y, Layer m_GridHolder, Piece[][] m_Pieces, Layer splatHolder, Stack<Piece> piecePool) {

        if (m_Pieces[x][y] != null) {
            m_Pieces[x][y].lowerLives();
            // Flavour time is added only while time remains, plus 1 with PET5 unlocked, capped at
            // Piece.MAX_TIME.
            if (m_Pieces[x][y].isFlavour()) {
                if (Settings.timeRemaining > 0) {
                    Settings.timeRemaining += Piece.FLAVOUR_TIME;

                    if (Settings.unlockedCapsule[CapsuleReward.Prize.PET5.ordinal()] > 0) {
                        Settings.timeRemaining += 1;
                    }

                    if (Settings.timeRemaining > Piece.MAX_TIME) Settings.timeRemaining = Piece.MAX_TIME;
                }
            }

            // Checked before the lives test, so a capsule is collected even on a hit the piece
            // survives.
            if (m_Pieces[x][y].hasCapsule()) {
                Capsule capsule = m_Pieces[x][y].getCapsule();
                Settings.unopenedCapsules.add(capsule);
                Settings.capsulesCollectedLastGame++;
            }

            if (m_Pieces[x][y].getLives() < 1) {
                if (!m_Pieces[x][y].isSpecial()) {
                    piecePool.push(m_Pieces[x][y]);
                }
                m_Pieces[x][y].removedFromGrid();
                // The splatter is built before powers are removed and the cell is nulled.
                Splatter splatter = new PieceSplatter(m_Pieces[x][y], x, y);
                m_Pieces[x][y].removePowers();
                m_GridHolder.removeChild(m_Pieces[x][y]);

                m_Pieces[x][y] = null;

                splatHolder.addChild(splatter);

                // pops close together get their sound delayed by a random amount
                if (s_LastPop + 250 < System.currentTimeMillis()) {
                    AVSound.getSoundPlayer().playSound(AVSound.POP);
                } else {
                    CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {

                        @Override
                        public void codeToRun() {
                            AVSound.getSoundPlayer().playSound(AVSound.POP);
                        }
                    });
                    // The delay of 0 to 0.3 is the transition's duration; the sound plays when it
                    // ends.
                    float rand = (float) (Math.random() * 0.3);
                    cd.setDuration(rand);
                    AVScreen.addTransition(cd);
                }

                // Set in both branches, so a rapid run of pops keeps being delayed.
                s_LastPop = System.currentTimeMillis();

                return splatter;
            }
        }
        return null;
    }

    /**
     * Returns how many units of 100 along getY() the highest-placed piece in column x lies beyond
     * row 7; starting at 7 keeps it from going negative. For getY() values 320 and 950, realY is 3
     * and 9, giving 2.
     */
    public static int getAmountOnTopOfColumn(Piece[][] m_Pieces, int x) {
        int highestY = 7;
        for (int y = 0; y < 7; y++) {
            if (m_Pieces[x][y] != null) {
                int realY = (int) (m_Pieces[x][y].getY() / 100);
                if (realY > highestY) highestY = realY;
            }
        }
        return highestY - 7;
    }

    public static boolean boostEnabled(Boosters boost) {
        for (int x = 0; x < Settings.currentBoosters.length; x++) {
            if (Settings.currentBoosters[x] == boost) return true;
        }
        return false;
    }

    /**
     * Sums prices of enabled boosters with no owned units; looping over enum values counts a type
     * once even if two slots hold it.
     */
    public static int getCurrentBoosterCost() {
        int total = 0;
        for (int x = 0; x < Boosters.values().length; x++) {
            if (Boosters.values()[x] != Boosters.NONE) {
                if (boostEnabled(Boosters.values()[x])) {
                    int position = GameUtility.getPositionFromBooster(Boosters.values()[x]);
                    if (Settings.boosterAmount[position] <= 0)
                        total += GameEconomy.boosterCost[position];
                }
            }
        }
        return total;
    }

    /**
     * Price for the booster at this position if none are owned, else 0.
     */
    public static int getBoosterCost(int position) {
        Boosters booster = GameUtility.getBoosterFromPosition(position);
        for (int x = 0; x < Boosters.values().length; x++) {
            if (Boosters.values()[x] == booster) {
                int p = GameUtility.getPositionFromBooster(Boosters.values()[x]);
                if (Settings.boosterAmount[p] <= 0)
                    return GameEconomy.boosterCost[p];
            }
        }
        return 0;
    }

    // drops unowned boosters, highest slot first, until the rest can be paid for
    public static void clearBoosters() {
        int cost = getCurrentBoosterCost();
        // Ends once cost fits Settings.money or, through the break, when nothing removable is
        // left. Say cost is 120, money 50 and an unowned ROYAL_PIP costing 100 is enabled: one
        // pass removes it and cost becomes 20.
        while (cost > Settings.money) {
            if (boostEnabled(Boosters.ROYAL_PIP) && Settings.boosterAmount[9] == 0) {
                removeBooster(Boosters.ROYAL_PIP);
                cost -= GameEconomy.boosterCost[9];
            } else if (boostEnabled(Boosters.BONUS_FILLER) && Settings.boosterAmount[8] == 0) {
                removeBooster(Boosters.BONUS_FILLER);
                cost -= GameEconomy.boosterCost[8];
            } else if (boostEnabled(Boosters.BONUS_STARTER) && Settings.boosterAmount[7] == 0) {
                removeBooster(Boosters.BONUS_STARTER);
                cost -= GameEconomy.boosterCost[7];
            } else if (boostEnabled(Boosters.FINAL_DOUBLER) && Settings.boosterAmount[6] == 0) {
                removeBooster(Boosters.FINAL_DOUBLER);
                cost -= GameEconomy.boosterCost[6];
            } else if (boostEnabled(Boosters.SIX_PIPS) && Settings.boosterAmount[5] == 0) {
                removeBooster(Boosters.SIX_PIPS);
                cost -= GameEconomy.boosterCost[5];
            } else if (boostEnabled(Boosters.CRAZY_START) && Settings.boosterAmount[4] == 0) {
                removeBooster(Boosters.CRAZY_START);
                cost -= GameEconomy.boosterCost[4];
            } else if (boostEnabled(Boosters.FLAVOUR_PIP) && Settings.boosterAmount[3] == 0) {
                removeBooster(Boosters.FLAVOUR_PIP);
                cost -= GameEconomy.boosterCost[3];
            } else if (boostEnabled(Boosters.PERCENT_10_BONUS) && Settings.boosterAmount[2] == 0) {
                removeBooster(Boosters.PERCENT_10_BONUS);
                cost -= GameEconomy.boosterCost[2];
            } else if (boostEnabled(Boosters.BONUS_TIME) && Settings.boosterAmount[1] == 0) {
                removeBooster(Boosters.BONUS_TIME);
                cost -= GameEconomy.boosterCost[1];
            } else if (boostEnabled(Boosters.SUPER_PIPS) && Settings.boosterAmount[0] == 0) {
                removeBooster(Boosters.SUPER_PIPS);
                cost -= GameEconomy.boosterCost[0];
            } else break;
        }
    }

    /**
     * Clears only the first slot holding the booster.
     */
    private static void removeBooster(Boosters booster) {
        for (int x = 0; x < Settings.currentBoosters.length; x++) {
            if (Settings.currentBoosters[x] == booster) {
                Settings.currentBoosters[x] = Boosters.NONE;
                break;
            }
        }
    }

    /**
     * Applies BONUS_STARTER and BONUS_TIME after the reset, so the booster selection must be
     * settled first; BONUS_TIME starts time at GameValues.GAME_TIME + 5.
     */
    public static void resetStaticGameVariables() {
        Settings.score = 0;
        Settings.scoreMultiplyerBase = 0;
        Settings.scoreMultiplyer = 1;
        Settings.comboMultiplyer = 0;
        Settings.chainMultiplyer = 0;
        Settings.timeRemaining = GameValues.GAME_TIME;
        Settings.timeElapsed = 0;
        Settings.capsulesCollectedLastGame = 0;
        Piece.s_TotalFlavour = 0;

        if (GridUtility.boostEnabled(Boosters.BONUS_STARTER)) {
            Settings.scoreMultiplyer = 2;
        }
        if (GridUtility.boostEnabled(Boosters.BONUS_TIME)) {
            Settings.timeRemaining += 5;
        }
    }

    /**
     * Counts filled slots, so a booster in two slots counts twice.
     */
    public static int getBoosterCount() {
        int total = 0;
        for (int x = 0; x < Settings.currentBoosters.length; x++) {
            if (Settings.currentBoosters[x] != Boosters.NONE) total++;
        }
        return total;
    }

    /**
     * Cost is taken before owned amounts drop; reversed, a booster with exactly one unit would
     * reach zero and also be charged. Money is not compared with cost here; clearBoosters is what
     * trims the selection to fit.
     */
    public static void chargeForBoosters() {
        int cost = getCurrentBoosterCost();
        Settings.money -= cost;
        for (int x = 0; x < Boosters.values().length; x++) {
            if (Boosters.values()[x] != Boosters.NONE) {
                if (boostEnabled(Boosters.values()[x])) {
                    int position = GameUtility.getPositionFromBooster(Boosters.values()[x]);
                    if (Settings.boosterAmount[position] > 0)
                        Settings.boosterAmount[position] -= 1;
                }
            }
        }
    }

    /**
     * 604800000 ms is 7 days, so a nextReset 10 days past gets two additions and lands 4 days
     * ahead.
     */
    public static void testWeeklyReset() {
        if (System.currentTimeMillis() > Settings.nextReset) {
            Settings.bestWeeklyScore = 0;

            Settings.failedUpload = 0;

            // advance by whole weeks until the next reset lies in the future
            while (Settings.nextReset < System.currentTimeMillis()) {
                Settings.nextReset += 604800000L;
            }
            Settings.hasReset = true;
        }
    }
}
