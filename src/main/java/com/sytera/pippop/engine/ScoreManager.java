/*
 * Computes points for matched pieces and updates the shared counters in Settings that scale them.
 * Each public scoring method first raises the score multiplier from the match size, then
 * multiplies a base value by the chain, score, combo, final-pop and points-double factors. It
 * shows the result as a fading ScoreDisplay on the score layer and returns it for the caller to
 * add to the total. Piece values come from getPiecesValue, which reads the board and the unlocked
 * capsule prizes and can also add time. increaseChain and increaseCombo raise the other two
 * factors between matches.
 */
package com.sytera.pippop.engine;

import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.ScoreDisplay;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.AVColor;
import com.sytera.scene.Layer;

import java.util.List;

public class ScoreManager {

    /**
     * Scores one match that is turning into a special piece, with the popup drawn on swappee.
     * Example with every multiplier at 1 and no capsules: four plain pieces give 4 * 100 = 400.
     */
    public static int calculateScoreForMatchThatMakesSpecial(final GridPos swappee, final List<GridPos> match, final Layer m_ScoreHolder, boolean inFinalPop, final AVColor color, Piece[][] m_Pieces) {
        increaseScoreMultiplyer(match.size());
        final int pointsDoubleMultiplyer = getPointsDoubleMultiplyer();
        final int finalPopMultiplyer = getFinalPopMultiplyer(inFinalPop);
        final int matchScore = getPiecesValue(match, m_Pieces) * Settings.chainMultiplyer * Settings.scoreMultiplyer * pointsDoubleMultiplyer * finalPopMultiplyer * Settings.comboMultiplyer;

        showScore(matchScore, m_ScoreHolder, swappee, color);
        return matchScore;
    }

    /**
     * Sums a value for each non-null piece: a base by special type (100 plain, 250 line, 500 bomb,
     * 1000 rainbow), plus flat capsule bonuses. The value is then doubled for the daily lucky type
     * and multiplied by five for the royal type. Bonuses are added before the multipliers, so a
     * bomb with INSECT3 unlocked on the lucky type is (500 + 150) * 2 = 1300. Null cells add
     * nothing. With SPORT5 unlocked, each special also adds two seconds to Settings.timeRemaining.
     */
    private static int getPiecesValue(final List<GridPos> pieces, final Piece[][] m_Pieces) {
        int piecesValue = 0;
        boolean containsSpecial = false;
        // One flag per type index, with one slot more than getAvailableCount. The 5000 bonus below
        // needs every slot set, so the list must cover each index from 0 up to getAvailableCount.
        final boolean[] piecesUsed = new boolean[Piece.getAvailableCount() + 1];

        int i;
        for (i = 0; i < piecesUsed.length; i++) {
            piecesUsed[i] = false;
        }

        for (i = 0; i < pieces.size(); i++) {
            final GridPos gp = pieces.get(i);
            final Piece p = m_Pieces[gp.x][gp.y];


            if (p != null) {
                int value = 0;

                try {
                    // A type outside the array bounds throws here; the exception is printed and
                    // the piece is still scored.
                    piecesUsed[p.getType()] = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (Settings.unlockedCapsule[CapsuleReward.Prize.FOREST2.ordinal()] > 0) {
                    value += 5;
                }

                if (Settings.unlockedCapsule[CapsuleReward.Prize.FRUIT3.ordinal()] > 0) {
                    value += 5;
                }

                if (p.getSpecialType() == Piece.SpecialType.NONE) {
                    value += 100;
                } else if (p.getSpecialType() == Piece.SpecialType.BOMB) {
                    value += 500;
                    containsSpecial = true;
                } else if (p.getSpecialType() == Piece.SpecialType.LINE) {
                    value += 250;
                    containsSpecial = true;
                } else if (p.getSpecialType() == Piece.SpecialType.RAINBOW) {
                    value += 1000;
                    containsSpecial = true;
                }

                if ((p.getSpecialType() == Piece.SpecialType.BOMB || p.getSpecialType() == Piece.SpecialType.LINE || p.getSpecialType() == Piece.SpecialType.RAINBOW) && Settings.unlockedCapsule[CapsuleReward.Prize.INSECT3.ordinal()] > 0) {
                    value += 150;
                }

                if ((p.getSpecialType() == Piece.SpecialType.BOMB || p.getSpecialType() == Piece.SpecialType.LINE || p.getSpecialType() == Piece.SpecialType.RAINBOW) && Settings.unlockedCapsule[CapsuleReward.Prize.SPORT5.ordinal()] > 0) {
                    Settings.timeRemaining += 2;
                }

                // Handle the slightly increased base value for different types
                if (p.getType() == 0 && Settings.unlockedCapsule[CapsuleReward.Prize.INSECT1.ordinal()] > 0) {
                    value += 15;
                } else if (p.getType() == 1 && Settings.unlockedCapsule[CapsuleReward.Prize.SPORT1.ordinal()] > 0) {
                    value += 15;
                } else if (p.getType() == 2 && Settings.unlockedCapsule[CapsuleReward.Prize.FRUIT1.ordinal()] > 0) {
                    value += 15;
                } else if (p.getType() == 3 && Settings.unlockedCapsule[CapsuleReward.Prize.PET2.ordinal()] > 0) {
                    value += 15;
                } else if (p.getType() == 4 && Settings.unlockedCapsule[CapsuleReward.Prize.SPORT2.ordinal()] > 0) {
                    value += 15;
                } else if (p.getType() == 5 && Settings.unlockedCapsule[CapsuleReward.Prize.PET1.ordinal()] > 0) {
                    value += 15;
                } else if (p.getType() == 6 && Settings.unlockedCapsule[CapsuleReward.Prize.FOREST1.ordinal()] > 0) {
                    value += 15;
                }

                if (p.getType() == Settings.dailyLuckyPip) {
                    value *= 2;
                }

                if (p.getType() == Piece.getRoyalType()) {
                    value *= 5;
                }

                piecesValue += value;
            }
        }

        // containsSpecial is set for any bomb, line or rainbow cell, so the 2000 is added once per
        // call, not once per special.
        if (containsSpecial && Settings.unlockedCapsule[CapsuleReward.Prize.INSECT5.ordinal()] > 0) {
            piecesValue += 2000;
        }

        boolean allUsed = true;
        for (i = 0; i < piecesUsed.length; i++) {
            if (!piecesUsed[i]) {
                allUsed = false;
            }
        }

        if (allUsed && Settings.unlockedCapsule[CapsuleReward.Prize.FRUIT4.ordinal()] > 0) {
            piecesValue += 5000;
        }

        return piecesValue;
    }

    /**
     * The multiplier grows once from the total size of piecesMatched before any match is priced,
     * so every match scored in this call shares the same factors.
     */
    public static int calculateScoreForMatches(final MatchResults results, final boolean inFinalPop, final Layer m_ScoreHolder, final Piece[][] m_Pieces, final GridPos swapper, final GridPos swappee) {
        // Add to the score multiplyers
        increaseScoreMultiplyer(results.piecesMatched.size());
        final int pointsDoubleMultiplyer = getPointsDoubleMultiplyer();
        final int finalPopMultiplyer = getFinalPopMultiplyer(inFinalPop);
        int score = 0;

        score += calculateScoreForListOfMatches(results.horizontalMatches, pointsDoubleMultiplyer, finalPopMultiplyer, swapper, swappee, m_Pieces, m_ScoreHolder);
        score += calculateScoreForListOfMatches(results.verticalMatches, pointsDoubleMultiplyer, finalPopMultiplyer, swapper, swappee, m_Pieces, m_ScoreHolder);

        return score;
    }

    private static int calculateScoreForListOfMatches(final List<List<GridPos>> list, final int pointsDoubleMultiplyer, final int finalPopMultiplyer, final GridPos swapper, final GridPos swappee, final Piece[][] m_Pieces, final Layer m_ScoreHolder) {
        int score = 0;


        for (int i = 0; i < list.size(); i++) {
            // Example: three plain pieces (300) with chain 2, score multiplier 3 and the other
            // factors at 1 give 300 * 2 * 3 = 1800.
            final int matchScore = getPiecesValue(list.get(i), m_Pieces) * Settings.chainMultiplyer * Settings.scoreMultiplyer * pointsDoubleMultiplyer * finalPopMultiplyer * Settings.comboMultiplyer;
            score += matchScore;

            // The popup goes on the swapper if the match holds it, otherwise on the swappee,
            // otherwise on the match's first cell. The chosen cell must hold a piece, since its
            // colour is read.
            if (list.get(i).contains(swapper)) {
                showScore(matchScore, m_ScoreHolder, swapper, m_Pieces[swapper.x][swapper.y].getColor());
            } else if (list.get(i).contains(swappee)) {
                showScore(matchScore, m_ScoreHolder, swappee, m_Pieces[swappee.x][swappee.y].getColor());
            } else {
                final GridPos gp = list.get(i).get(0);
                showScore(matchScore, m_ScoreHolder, gp, m_Pieces[gp.x][gp.y].getColor());
            }
        }

        return score;
    }

    /**
     * Prices a special's blast by cell count alone, at 100 per cell with no capsule bonuses. For
     * example, 9 cells score 900 times the multipliers.
     */
    public static int calculateScoreForSpecial(final int size, final boolean inFinalPop, final Layer m_ScoreHolder, final GridPos trigger, final AVColor color) {
        increaseScoreMultiplyer(size);
        final int pointsDoubleMultiplyer = getPointsDoubleMultiplyer();
        final int finalPopMultiplyer = getFinalPopMultiplyer(inFinalPop);

        final int score = size * 100 * Settings.chainMultiplyer * Settings.scoreMultiplyer * pointsDoubleMultiplyer * finalPopMultiplyer * Settings.comboMultiplyer;

        showScore(score, m_ScoreHolder, trigger, color);

        return score;
    }

    private static void showScore(final int score, final Layer m_ScoreHolder, final GridPos trigger, final AVColor color) {
        final ScoreDisplay sd = new ScoreDisplay(score, color);
        // Centres the popup in the cell on a 100-unit grid: cell (2, 3) maps to (250, 350).
        sd.setPosition((float) ((trigger.x + 0.5) * 100.0), (float) ((trigger.y + 0.5) * 100.0));
        m_ScoreHolder.addChild(sd);
        sd.startFade();
    }

    private static int getFinalPopMultiplyer(final boolean inFinalPop) {
        int finalPopMultiplyer = 1;

        if (inFinalPop && GridUtility.boostEnabled(Boosters.FINAL_DOUBLER)) {
            finalPopMultiplyer = 2;
        }

        return finalPopMultiplyer;
    }

    /**
     * Returns 1 on every call, so it leaves each score product unchanged.
     */
    private static int getPointsDoubleMultiplyer() {
        int pointsDoubleMultiplyer = 1;

        return pointsDoubleMultiplyer;
    }

    /**
     * Adds combo * piecesMatched to scoreMultiplyerBase and turns each hundred above 100 into one
     * step of scoreMultiplyer. Example: base 95, combo 2 and 3 pieces give 101, so the loop leaves
     * base 1 and adds one step. With BONUS_FILLER the added amount is scaled by 1.1 and the sum
     * truncated, so 95 + 6.6 becomes 101.
     */
    private static void increaseScoreMultiplyer(final int piecesMatched) {
        if (Settings.scoreMultiplyer <= 10) {
            float bonus = 1;
            if (GridUtility.boostEnabled(Boosters.BONUS_FILLER)) {
                bonus = 1.1f;
            }

            Settings.scoreMultiplyerBase = (int) (Settings.scoreMultiplyerBase + Settings.comboMultiplyer * piecesMatched * bonus);

            // The test is strictly greater, so a base of exactly 100 stays until more is added.
            while (Settings.scoreMultiplyerBase > 100) {
                Settings.scoreMultiplyerBase -= 100;
                Settings.scoreMultiplyer++;
            }
        } else {
            Settings.scoreMultiplyer = 10;
            Settings.scoreMultiplyerBase = 0;
        }
    }

    /**
     * The SPORT4 reward fires only on the call that crosses from below 10 to 10 or more: going
     * from 9 to 10 triggers it, going from 10 to 11 does not.
     */
    public static void increaseChain(final Piece[][] m_Pieces, final Layer powerHolder) {
        final int preChain = Settings.chainMultiplyer;

        Settings.chainMultiplyer++;

        // Reaching a chain of 10 turns a random piece into a special
        if (Settings.unlockedCapsule[CapsuleReward.Prize.SPORT4.ordinal()] > 0 && preChain < 10 && Settings.chainMultiplyer >= 10) {
            GridUtility.makeRandomPieceASpecial(m_Pieces, powerHolder);
        }
    }

    public static void increaseCombo() {
        Settings.comboMultiplyer += 1;
    }
}
