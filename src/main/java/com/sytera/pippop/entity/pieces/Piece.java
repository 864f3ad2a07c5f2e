/*
 * Models one coloured piece on the game grid, where row maps to x and column maps to y at 100
 * units per cell. The constructor or init picks a colour type. For pieces that are not start
 * pieces, it may also make a capsule or flavour piece, limited by elapsed time, per-level tables
 * and static counters shared by all pieces. Each update advances the animator, pulls the piece
 * down with constant acceleration until it reaches its column's height, and handles suggestion
 * bounces and the power sprite's position. Grid code moves it with setGridPosition, setSwapping
 * and shuffleTo, then polls hasJustStoppedMoving to learn when it has landed.
 */
package com.sytera.pippop.entity.pieces;

import com.sytera.core.AVScreen;
import com.sytera.math.Point;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.GameValues;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.Boosters;
import com.sytera.pippop.engine.Capsule;
import com.sytera.pippop.engine.CapsuleReward;
import com.sytera.pippop.engine.GridPos;
import com.sytera.pippop.engine.GridUtility;
import com.sytera.pippop.entity.PowerSprite;
import com.sytera.scene.AVColor;
import com.sytera.scene.Entity;
import com.sytera.scene.Layer;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;

import java.util.ArrayList;
import java.util.List;

public class Piece extends Entity {

    private static final double FLAVOUR_PROBABILITY = 0.1f;
    private static final float FLAVOUR_MIN_TIME = 10f;
    private static final int MAX_FLAVOUR = 3;
    public static final float FLAVOUR_TIME = 3f;
    private static final float CAPSULE_MIN_TIME = 10f;
    public static final float MAX_TIME = 70f;
    private static final float SHUFFLE_TIME = 1f;
    public static final String TAG = "Piece";
    /**
     * A colour type left out of random picks: getTypeFromExcluded always skips it, and
     * getRandomType skips it when the six-pip booster is on.
     */
    private static int s_IgnoreType;

    public static enum SpecialType {NONE, LINE, BOMB, RAINBOW}

    /**
     * Indexed by colour type, in the same order as the names in getThisColorString. A type equal
     * to the array length, 7, marks a rainbow piece.
     */
    private static AVColor[] m_Tints = {GameColors.BLUE, GameColors.GREEN, GameColors.ORANGE, GameColors.PINK, GameColors.PURPLE, GameColors.RED, GameColors.YELLOW};

    /**
     * Counts flavour pieces: it rises when one is made, falls in removedFromGrid, and new ones
     * stop at MAX_FLAVOUR.
     */
    public static int s_TotalFlavour = 0;
    private static int s_TotalCapsule = 0;
    private static int s_RoyalType = 0;


    private SpecialType m_SpecialType = SpecialType.NONE;
    private PowerSprite m_PowerSprite;
    private int m_Row;
    private int m_Column;
    private float m_FallSpeed;
    private boolean m_JustStopped = false;
    private boolean m_Falling = false;
    private boolean m_Swapping = false;
    private boolean m_Shuffling = false;
    private boolean m_Delayed = false;
    private float m_DelayTime;
    private int m_Lives = 1;
    private boolean m_Special = false;
    private MoveTransition m_MoveTransition;
    private int m_Type = -1;
    private PieceAnimator m_Sprite;
    private boolean m_IsCapsule;
    private String m_CapsuleTop;
    private String m_CapsuleBase;
    private boolean m_IsFlavour;
    private boolean m_IsSuggested = false;

    public Piece(int xPos, int yPos, int type, boolean startPiece) {
        m_Row = xPos;
        m_Column = yPos;
        // Row drives x and column drives y, so column * 100 is the height the piece falls toward
        // in update.
        x = xPos * 100;
        y = yPos * 100;


        List<Integer> availableType = new ArrayList<Integer>();


        availableType.add(type);

        // The list holds one entry, so this always picks the given type.
        m_Type = availableType.get((int) (Math.random() * availableType.size()));

        m_Sprite = new PieceAnimator(m_Type);
        addChild(m_Sprite);

        if (!startPiece) {

            // Pieces of the royal type never become capsules or flavours.
            if (m_Type != s_RoyalType) {
                boolean isCapsule = false;
                // Settings.level is 1-based here, so the capsule limit and odds are read at level
                // - 1. All checks must pass, and the counter goes up immediately, so later pieces
                // see the new total.
                if (Settings.timeElapsed > CAPSULE_MIN_TIME && s_TotalCapsule < GameValues.CAPSULE_MAX[Settings.level - 1] && Math.random() < GameValues.CAPSULE_PROBABILITY[Settings.level - 1]) {
                    isCapsule = true;
                    s_TotalCapsule++;
                    m_IsCapsule = true;
                    m_CapsuleTop = Capsule.getCapsuleColor(new String[]{getThisColorString()});
                    // The top colour is chosen from this piece's colour name, and the base from
                    // both that name and the top.
                    m_CapsuleBase = Capsule.getCapsuleColor(new String[]{m_CapsuleTop, getThisColorString()});
                    m_Sprite.setCapsule(true, m_CapsuleTop, m_CapsuleBase);
                }
                // A piece that became a capsule is never also a flavour piece.
                if (!isCapsule) {
                    if (GridUtility.boostEnabled(Boosters.FLAVOUR_PIP)) {
                        // With the booster on, after 10 s and while fewer than 3 flavours exist,
                        // each piece has a 10% chance.
                        if (Settings.timeElapsed > FLAVOUR_MIN_TIME && s_TotalFlavour < MAX_FLAVOUR && Math.random() < FLAVOUR_PROBABILITY) {
                            s_TotalFlavour++;
                            m_IsFlavour = true;

                            m_Sprite.setFlavour(true);
                        }
                    }
                }
            }


        }
    }

    public void setMoveTransition(MoveTransition mt) {
        m_MoveTransition = mt;
    }


    public boolean isSpecial() {
        return m_Special;
    }

    /**
     * Reuses this piece for a new cell. It draws a type that avoids excludeTypes, resets every
     * state flag, then repeats the constructor's capsule and flavour roll. It clears m_IsFlavour
     * without lowering s_TotalFlavour, so removedFromGrid must run first for the count to fall.
     */
    public void init(int xPos, int yPos, int[] excludeTypes, boolean startPiece) {

        int type = getTypeFromExcluded(excludeTypes);

        m_Row = xPos;
        m_Column = yPos;
        m_SpecialType = SpecialType.NONE;
        x = xPos * 100;
        y = yPos * 100;


        List<Integer> availableType = new ArrayList<Integer>();
        availableType.add(type);

        m_Type = availableType.get((int) (Math.random() * availableType.size()));

        m_Sprite.setType(m_Type);

        m_PowerSprite = null;
        m_IsCapsule = false;
        m_IsFlavour = false;
        m_JustStopped = false;
        m_Falling = false;
        m_Swapping = false;
        m_Shuffling = false;
        m_IsSuggested = false;

        m_Delayed = false;
        m_Lives = 1;
        m_Special = false;

        if (!startPiece) {

            if (m_Type != s_RoyalType) {
                boolean isCapsule = false;
                if (Settings.timeElapsed > CAPSULE_MIN_TIME && s_TotalCapsule < GameValues.CAPSULE_MAX[Settings.level - 1] && Math.random() < GameValues.CAPSULE_PROBABILITY[Settings.level - 1]) {
                    isCapsule = true;
                    s_TotalCapsule++;
                    m_IsCapsule = true;
                    m_CapsuleTop = Capsule.getCapsuleColor(new String[]{getThisColorString()});
                    m_CapsuleBase = Capsule.getCapsuleColor(new String[]{m_CapsuleTop, getThisColorString()});
                    m_Sprite.setCapsule(true, m_CapsuleTop, m_CapsuleBase);

                }
                if (!isCapsule) {
                    if (GridUtility.boostEnabled(Boosters.FLAVOUR_PIP)) {
                        if (Settings.timeElapsed > FLAVOUR_MIN_TIME && s_TotalFlavour < MAX_FLAVOUR && Math.random() < FLAVOUR_PROBABILITY) {
                            s_TotalFlavour++;
                            m_IsFlavour = true;
                            m_Sprite.setFlavour(true);
                        }
                    }
                }
            }


        }

    }

    public boolean hasCapsule() {
        return m_IsCapsule;
    }

    public Capsule getCapsule() {
        return new Capsule(m_CapsuleTop, m_CapsuleBase);
    }

    /**
     * Maps types 0 to 6 to the colour names passed to Capsule. Any other type, such as a rainbow's
     * 7, falls through to "Blue".
     */
    private String getThisColorString() {
        String s = "Blue";
        switch (m_Type) {
            case 0:
                s = "Blue";
                break;
            case 1:
                s = "Green";
                break;
            case 2:
                s = "Orange";
                break;
            case 3:
                s = "Pink";
                break;
            case 4:
                s = "Purple";
                break;
            case 5:
                s = "Red";
                break;
            case 6:
                s = "Yellow";
                break;
        }
        return s;
    }

    /**
     * Only the capsule count resets here. The flavour count falls one piece at a time in
     * removedFromGrid.
     */
    public static void resetCapsuleCount() {
        s_TotalCapsule = 0;

    }

    public void removedFromGrid() {
        if (m_IsFlavour) {
            s_TotalFlavour--;
        }
    }

    public Piece(int xPos, int yPos, int[] excludeTypes, boolean startPiece) {
        this(xPos, yPos, getTypeFromExcluded(excludeTypes), startPiece);
    }

    public static int getTypeFromExcluded(int[] excludeTypes) {
        return getTypeFromExcluded(excludeTypes, false);
    }

    /**
     * Builds a list of allowed types and picks one uniformly. The royal type goes in first if
     * excludeRoyal is false, its capsule prize is unlocked and it is not -1. It is not checked
     * against excludeTypes, and the loop can add it again, which doubles its odds. Example:
     * exclusions {1, 3}, ignore type 6 and unlocked royal 2 give [2, 0, 2, 4, 5], so 2 has a 2 in
     * 5 chance. If no type is left, the list is empty and get(0) throws.
     */
    public static int getTypeFromExcluded(int[] excludeTypes, boolean excludeRoyal) {

        List<Integer> availableType = new ArrayList<Integer>();
        if (!excludeRoyal) {
            if (Settings.unlockedCapsule[CapsuleReward.Prize.INSECT4.ordinal()] > 0 && s_RoyalType != -1) {
                availableType.add(s_RoyalType);
            }
        }

        boolean excluded;

        for (int i = 0; i < m_Tints.length; i++) {
            excluded = false;
            for (int j = 0; j < excludeTypes.length; j++) {
                if (excludeTypes[j] == i) excluded = true;


            }

            if (!excluded) {
                if (i != s_IgnoreType) {
                    availableType.add(i);
                }
            }
        }
        return availableType.get((int) (Math.random() * availableType.size()));
    }


    public SpecialType getSpecialType() {
        return m_SpecialType;
    }

    /**
     * Marks the piece special for any sType, but only LINE, BOMB and RAINBOW create a PowerSprite.
     * That sprite goes into powerHolder, not into this piece.
     */
    public void setSpecialType(SpecialType sType, Layer powerHolder) {
        m_SpecialType = sType;


        m_Special = true;
        switch (m_SpecialType) {
            case LINE:
                m_PowerSprite = new PowerSprite(m_Tints[m_Type], SpecialType.LINE);
                powerHolder.addChild(m_PowerSprite);
                break;
            case BOMB:
                m_PowerSprite = new PowerSprite(m_Tints[m_Type], SpecialType.BOMB);
                powerHolder.addChild(m_PowerSprite);
                break;
            case RAINBOW:
                // The power sprite takes its tint before m_Type changes. Afterwards m_Type is 7,
                // which is past the end of m_Tints, so getColor picks a random tint and
                // isValidColor returns false.
                m_PowerSprite = new PowerSprite(m_Tints[m_Type], SpecialType.RAINBOW);
                powerHolder.addChild(m_PowerSprite);
                m_Type = m_Tints.length;
                removeChild(m_Sprite);
                m_Sprite = new PieceAnimator(m_Type);
                addChild(m_Sprite);
                break;
        }
        m_Sprite.setIsSpecial();
    }

    public boolean canShuffle() {
        return m_SpecialType == SpecialType.NONE;
    }

    public int getType() {
        return m_Type;
    }

    public void update(float deltaTime, Point touchLocation, Entity clockFace, GridPos myPos, GridPos adjacentSpecial) {

        m_Sprite.update(deltaTime, touchLocation, myPos, clockFace, adjacentSpecial);

        // Gravity is off while a shuffle transition moves the piece. Speed grows by 3000 per
        // second, and y drops by speed times the frame time. For example, from rest with a 0.02 s
        // frame, speed becomes 60 and y falls by 1.2.
        if (!m_Shuffling) {
            if (y > m_Column * 100) {
                m_FallSpeed += 3000f * deltaTime;
                y -= m_FallSpeed * deltaTime;
                // An overshoot is clamped to the cell height, and m_JustStopped is raised once for
                // hasJustStoppedMoving.
                if (y < m_Column * 100) {
                    y = m_Column * 100;
                    m_JustStopped = true;
                    m_Falling = false;
                    m_Sprite.land();
                }
            } else {
                m_Falling = false;
            }
        }

        // A suggested piece with no delay bounces at once. Otherwise it counts m_DelayTime down to
        // zero first.
        if (m_IsSuggested && !m_Delayed) {
            m_Sprite.startBounce();
        } else if (m_IsSuggested && m_Delayed) {
            m_DelayTime -= deltaTime;
            if (m_DelayTime <= 0) {
                m_Delayed = false;
            }
        }


        if (m_PowerSprite != null) {
            m_PowerSprite.setPosition(x + 50, y + 35);
        }
    }

    public boolean hasJustStoppedMoving() {
        // Read and clear: returns true once per landing or finished shuffle.
        if (m_JustStopped) {
            m_JustStopped = false;
            return true;
        }
        return false;
    }

    public boolean isAtPosition(int row, int column) {
        return m_Row == row && m_Column == column;
    }

    public void setGridPosition(int row, int column) {
        m_Row = row;
        m_Column = column;

        // A piece already falling keeps its speed when its target moves lower, so a second drop
        // does not restart from rest.
        if (!m_Falling) {
            m_FallSpeed = 0;
        }
        // Only a target below the current y starts a fall, and update does the moving.
        if (y > m_Column * 100) {
            m_Falling = true;
            m_Sprite.fall();
        }


    }

    public boolean isFalling() {
        return (m_Falling);
    }

    public boolean isSwapping() {
        return m_Swapping;
    }

    public void setSwapping(boolean swapping) {
        m_Swapping = swapping;
        // A swap that ends with the piece above its cell lets it fall from there.
        if (!m_Swapping && y > m_Column * 100) {
            m_Falling = true;
        }
    }

    /**
     * Moves the piece to the new cell with a 1 s transition instead of gravity. m_Shuffling blocks
     * the fall code in update until the transition's end raises m_JustStopped.
     */
    public void shuffleTo(int row, int column) {
        m_Row = row;
        m_Column = column;
        MoveTransition mt = new MoveTransition(this);
        mt.setEnd((float) (row * 100), (float) (column * 100));
        mt.setDuration(SHUFFLE_TIME);


        AVScreen.addTransition(mt);
        m_Shuffling = true;
        m_Falling = true;
        mt.setOnComplete(new DelayedCode() {
            public void codeToRun() {
                m_Shuffling = false;
                m_JustStopped = true;
            }
        });
    }

    public boolean isShuffling() {
        return m_Shuffling;
    }


    public void setSuggested(boolean b, boolean first) {
        if (!m_IsSuggested) {
            // The delay is set only when suggestion starts. The first piece gets no delay, and the
            // others wait 0.4 s.
            m_Delayed = !first;
            m_DelayTime = 0.4f;
        }

        m_IsSuggested = b;
    }

    public void setSelected(boolean isTouched) {
        if (isTouched) {
            m_Sprite.enterSelected();
        } else {
            m_Sprite.leaveSelected();
        }
    }

    /**
     * Cancels the transition stored by setMoveTransition and detaches the power sprite from the
     * layer that holds it.
     */
    public void removePowers() {
        if (m_MoveTransition != null) {
            AVScreen.removeTransition(m_MoveTransition);
        }
        if (m_PowerSprite != null) {
            m_PowerSprite.parent.removeChild(m_PowerSprite);
        }
    }

    public void endOfGame() {
        m_Sprite.endOfGame();
    }

    public void makeHappy() {
        m_Sprite.makeHappy();
    }

    public static int getRandomType() {
        int i;
        if (GridUtility.boostEnabled(Boosters.SIX_PIPS)) {
            // With the booster, this draws from 0 to 5 and shifts any value at or above the
            // ignored type up by one. When the ignored type is 0 to 6, each of the other six types
            // is equally likely. Example: with ignore type 3, draws 3, 4 and 5 become 4, 5 and 6.
            i = (int) (Math.random() * (m_Tints.length - 1));
            if (i >= s_IgnoreType) {
                i++;
            }
        } else {
            i = (int) (Math.random() * m_Tints.length);
        }
        return i;
    }

    public int getLives() {
        return m_Lives;
    }

    public void lowerLives() {
        m_Lives--;
    }

    public static SpecialType getRandomSpecial() {
        // random*3 lies in [0, 3). Casting gives 0 to 2 with equal odds, and adding 1 gives 1 to
        // 3, so NONE is never returned.
        int randomVal = (int) (Math.random() * (SpecialType.values().length - 1)) + 1;
        return SpecialType.values()[randomVal];
    }

    public int getRow() {
        return m_Row;
    }

    public int getColumn() {
        return m_Column;
    }

    public AVColor getColor() {
        // A rainbow type has no single tint, so each call returns a random one of the seven.
        if (m_Type >= m_Tints.length) return m_Tints[(int) (Math.random() * m_Tints.length)];
        return m_Tints[m_Type];
    }

    public static AVColor getTypeColor(int type) {
        return m_Tints[type];
    }

    public static boolean isValidColor(int type) {
        return (type < m_Tints.length);
    }


    public void updateSprite(float deltaTime, int pX, int pY) {
        m_Sprite.update(deltaTime, null, new GridPos(pX, pY), null, null);
    }

    public void setFalling(boolean falling) {
        m_Falling = falling;
    }

    public float getGridX() {
        return m_Row * 100;
    }

    public float getGridY() {
        return m_Column * 100;
    }

    public static void setIgnoreType(int ignoreType) {
        s_IgnoreType = ignoreType;
    }

    public static void setRoyalType(int royalType) {
        s_RoyalType = royalType;
    }

    public static int getRoyalType() {
        return s_RoyalType;
    }

    public boolean isFlavour() {
        return m_IsFlavour;
    }

    public static int getAvailableCount() {
        // Matches getRandomType, where the six-pip booster leaves one colour out.
        if (GridUtility.boostEnabled(Boosters.SIX_PIPS)) {
            return 6;
        }
        return 7;
    }

}
