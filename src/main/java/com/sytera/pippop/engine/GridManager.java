/*
 * Runs one timed round of a 7x7 match-three board. The constructor builds the starting grid and
 * applies boosters and unlocked rewards; after that, update is called every frame to run the
 * clock, turn touches into taps or drags that swap neighbouring pieces, and move falling pieces.
 * When a swap lands, checkForMatches or handleSpecialMatch removes pieces into splatters; delayed
 * special removals are counted in m_DelayCount, and triggerFall compacts and refills columns only
 * when that count is zero. When pieces stop falling, endOfFall looks for cascades and then either
 * prepares the next hint or reshuffles a stuck board. After time runs out, the TIME_UP and
 * LAST_POP messages play, remaining specials pop one at a time, and isFinished turns true two
 * seconds after the board settles.
 */
package com.sytera.pippop.engine;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.math.AVMathFunctions;
import com.sytera.math.Point;
import com.sytera.pippop.AVSound;
import com.sytera.pippop.Settings;
import com.sytera.pippop.entity.PipMessage;
import com.sytera.pippop.entity.TimeWarning;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.pippop.entity.pieces.Splatter;
import com.sytera.scene.Entity;
import com.sytera.scene.Layer;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.scene.transitions.eases.BackEase;
import com.sytera.scene.transitions.eases.Ease;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector3;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Extends Entity so the four board layers, the time warning and the messages can be positioned as
 * one unit under this manager.
 */
public class GridManager extends Entity {

    /**
     * Seconds added per grid step of Manhattan distance when a rainbow-rainbow clearer spreads. A
     * cell 3 columns and 2 rows from the centre waits 5 * 0.05 = 0.25 s.
     */
    public static final float SPECIAL_DELAY = 0.05f;
    /**
     * Base number of seconds the chain multiplier survives after the board settles; setChainTime
     * adds reward bonuses to it.
     */
    private static final float CHAIN_RESET_TIME = 2.0F;
    /**
     * This is static and not final, so every instance shares it, and setSuggestionTime rewrites it
     * on each construction: 2 s, plus 0.5 s for each of two rewards.
     */
    private static float SUGGESTION_TIME = 2;
    /**
     * Incremented only for a triggering special and for plain matched pieces removed directly.
     * Pieces removed inside the delayed callbacks of handleSpecialMatch are not added.
     */
    private int m_PiecesRemoved;
    private AVScreen m_Screen;
    /**
     * triggerFall treats the first index as the column and the second as the height inside that
     * column. A null entry marks a cell that was emptied and is waiting for the next fall.
     */
    private Piece[][] m_Pieces;
    private Layer m_PowerHolder;
    private Layer m_GridHolder;
    private Layer m_SplatHolder;
    private Layer m_ScoreHolder;
    /**
     * Recycled pieces: removePieceFromGrid receives this stack, and triggerFall pops from it
     * before it creates a new Piece.
     */
    private Stack<Piece> m_PiecePool;
    private List<PipMessage> m_Message;
    /**
     * Elapsed-time marks in seconds at which a random piece turns special. update removes each
     * mark when it fires, so each fires once.
     */
    private List<Float> m_RandomSpecialTimes;
    /**
     * Splatter effects that update ticks each frame until their own update returns false; then
     * they are removed from both the layer and this list.
     */
    private List<Splatter> m_Splatters;
    /**
     * Cell chosen by a tap, waiting for a second tap. The piece in that cell may have been removed
     * in the meantime, so every use checks for null.
     */
    private GridPos m_PieceSelected;
    /**
     * The hint pair: the piece from MoveSuggestor.findBestMove and its partner. A started swap
     * sets both to null until they are computed again; code assumes the second is set whenever the
     * first is.
     */
    private Piece m_NextSuggestion1;
    private Piece m_NextSuggestion2;
    /**
     * Seconds until the hint is shown. After that, m_ToRandomSuggestion times the hint sound that
     * repeats every 3 seconds.
     */
    private float m_ToSuggestion;
    private float m_ToRandomSuggestion;
    private Vector3 m_TouchPoint;
    /**
     * Number of delayed special removals still scheduled. triggerFall does nothing while this is
     * positive, because those callbacks look pieces up by grid cell and a collapse would move the
     * pieces under them.
     */
    private int m_DelayCount;
    private int m_MaxChain;
    /**
     * Seconds until the chain multiplier resets. checkForMatches sets it to -1, which stops the
     * countdown in update until endOfFall or the constructor restarts it.
     */
    private float m_ToChainReset;
    private boolean m_Finished = false;
    private float m_FinishTime;
    /**
     * True while specials are being popped after time is up; it is also passed to scoring. A
     * player swap clears it. m_TriggeredFinalPop never goes back to false, and it keeps endOfFall
     * from zeroing the combo.
     */
    private boolean m_StartedFinalPop = false;
    private boolean m_TriggeredFinalPop = false;
    /**
     * Cell under the touch that started the gesture. The row comes from the x coordinate and the
     * column from y, with 100 units per cell.
     */
    private int m_RowTouchStart = -1;
    private int m_ColumnTouchStart = -1;
    /**
     * A new tap registers only while m_Touching is false and m_Released is true. Only lifting the
     * finger sets both, so holding after a drag swap does not start another tap.
     */
    private boolean m_Touching = false;
    private boolean m_Released = true;
    private TimeWarning m_TimeWarning;

    /**
     * Local point where the current touch began. endSwapTouchValues sets it to null, so one drag
     * can swap at most once.
     */
    private Point m_TouchStart;

    private boolean m_TimeUp = false;
    private boolean m_ShownTimeUp = false;
    private boolean m_ShownLastPop = false;
    private boolean m_ShownGo = false;
    private boolean m_CanUnSelect;

    /**
     * Order matters here: setSuggestionTime runs before m_ToSuggestion is set from it, and the
     * grid is full before any booster pattern changes cells.
     */
    public GridManager(AVScreen avScreen) {
        m_Screen = avScreen;
        m_PowerHolder = new Layer();
        m_GridHolder = new Layer();
        m_SplatHolder = new Layer();
        m_ScoreHolder = new Layer();
        addChild(m_PowerHolder);
        addChild(m_GridHolder);
        addChild(m_SplatHolder);
        addChild(m_ScoreHolder);

        setSuggestionTime();

        m_PiecePool = new Stack<Piece>();

        m_Message = new ArrayList<PipMessage>();

        m_RandomSpecialTimes = new ArrayList<Float>();
        // Each of the two rewards schedules one random special at an elapsed time drawn uniformly
        // from 10 to 40 seconds.
        if (Settings.unlockedCapsule[CapsuleReward.Prize.PET3.ordinal()] > 0)
            m_RandomSpecialTimes.add((float) (10 + Math.random() * 30));
        if (Settings.unlockedCapsule[CapsuleReward.Prize.INSECT2.ordinal()] > 0)
            m_RandomSpecialTimes.add((float) (10 + Math.random() * 30));

        m_Splatters = new ArrayList<Splatter>();
        Piece.resetCapsuleCount();

        // The x offset of -350 is half of the 700-unit board width that testInput checks. The
        // vertical offset from the bottom of the screen is 115 on small screens and 250 otherwise.
        if (GameUtility.isSmallScreen())
            setPosition(-350, -AVGame.getScreenHeight() / 2f + 115);
        else
            setPosition(-350, -AVGame.getScreenHeight() / 2f + 250);

        m_TouchPoint = new Vector3();

        m_TimeWarning = new TimeWarning();
        // Stays hidden until update sees 10 seconds or less remaining.
        m_TimeWarning.visible = false;
        addChild(m_TimeWarning);


        int ignoreType = -1;
        // Ignore type and royal type are static state on Piece. The ignore type is set to
        // Integer.MAX_VALUE before getRandomType is drawn, and then to the drawn type, or to -1
        // without the booster.
        Piece.setIgnoreType(Integer.MAX_VALUE);
        if (GridUtility.boostEnabled(Boosters.SIX_PIPS)) {
            ignoreType = Piece.getRandomType();
        }
        Piece.setIgnoreType(ignoreType);
        Piece.setRoyalType(-1);
        if (GridUtility.boostEnabled(Boosters.ROYAL_PIP)) {
            Piece.setRoyalType(Piece.getRandomType());
        }


        m_Pieces = new Piece[7][7];
        // placeSet fills some cells. Each cell it leaves null gets a new Piece built from that
        // cell's BoardShuffler.getWarnings and is added to the grid layer.
        BoardShuffler.placeSet(m_Pieces, m_GridHolder, avScreen);
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 7; x++) {
                if (m_Pieces[y][x] == null) {
                    Piece p = new Piece(y, x, BoardShuffler.getWarnings(y, x, m_Pieces), true);
                    m_Pieces[y][x] = p;
                    m_GridHolder.addChild(p);
                }
            }


        m_ToSuggestion = SUGGESTION_TIME;
        // The first hint is computed from the full board, and the pair is re-added in depth order
        // before play starts.
        m_NextSuggestion1 = MoveSuggestor.findBestMove(m_Pieces);
        m_NextSuggestion2 = MoveSuggestor.findPieceMove(m_NextSuggestion1, m_Pieces);
        depthSortSuggestions();

        // Play waits on this message: update shows GO only after READY has been removed, and the
        // clock runs only while messages hold nothing but GO.
        showMessage(Message.READY);

        if (GridUtility.boostEnabled(Boosters.CRAZY_START)) {
            // Each pattern has about a one-in-three chance. Rainbows go on cells where x + y is
            // odd (24 cells), line pieces on both diagonals (13 cells, sharing the centre), and
            // bombs on the border (24 cells).
            double rand = Math.random();
            if (rand < 0.33) {
                for (int y = 0; y < 7; y++)
                    for (int x = 0; x < 7; x++) {
                        if ((x + y) % 2 == 1) {
                            m_Pieces[x][y].setSpecialType(Piece.SpecialType.RAINBOW, m_PowerHolder);
                        }
                    }

            } else if (rand < 0.66) {
                for (int y = 0; y < 7; y++)
                    for (int x = 0; x < 7; x++) {
                        if (x == y || x == 6 - y) {
                            m_Pieces[x][y].setSpecialType(Piece.SpecialType.LINE, m_PowerHolder);
                        }
                    }
            } else {
                for (int y = 0; y < 7; y++)
                    for (int x = 0; x < 7; x++) {
                        if (x == 0 || x == 6 || y == 0 || y == 6) {
                            m_Pieces[x][y].setSpecialType(Piece.SpecialType.BOMB, m_PowerHolder);
                        }
                    }
            }
        }
        // Turns three different non-special cells into random specials. Removing each chosen
        // position from the list keeps it from being picked twice.
        if (GridUtility.boostEnabled(Boosters.SUPER_PIPS)) {
            List<GridPos> availablePositions = new ArrayList<GridPos>();
            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 7; x++) {
                    if (m_Pieces[x][y].getSpecialType() == Piece.SpecialType.NONE) {
                        availablePositions.add(new GridPos(x, y));
                    }
                }
            }
            for (int i = 0; i < 3; i++) {
                // Math.random() is in [0, 1), so the index stays in [0, size - 1]. For example,
                // 0.5 with 25 positions gives index 12.
                GridPos random = availablePositions.get((int) (Math.random() * availablePositions.size()));
                availablePositions.remove(random);
                m_Pieces[random.x][random.y].setSpecialType(Piece.getRandomSpecial(), m_PowerHolder);
            }
        }


        // Each reward adds 3 to the chain multiplier at the start and restarts the chain timer
        // with the 3-second head start from setChainTime(false): 2 + 3 = 5 s with no other
        // bonuses.
        if (Settings.unlockedCapsule[CapsuleReward.Prize.FOREST5.ordinal()] > 0) {
            Settings.chainMultiplyer += 3;
            setChainTime(false);
        }

        if (Settings.unlockedCapsule[CapsuleReward.Prize.PET5.ordinal()] > 0) {
            Settings.chainMultiplyer += 3;
            setChainTime(false);
        }
    }

    /**
     * Removes both hint pieces and adds them again, so they become the last children of the grid
     * layer. The one with the lower column is added last, and suggestion 1 is added last on a tie.
     * Both suggestions must be non-null.
     */
    private void depthSortSuggestions() {
        m_GridHolder.removeChild(m_NextSuggestion1);
        m_GridHolder.removeChild(m_NextSuggestion2);
        if (m_NextSuggestion2.getColumn() < m_NextSuggestion1.getColumn()) {
            m_GridHolder.addChild(m_NextSuggestion1);
            m_GridHolder.addChild(m_NextSuggestion2);
        } else {
            m_GridHolder.addChild(m_NextSuggestion2);
            m_GridHolder.addChild(m_NextSuggestion1);
        }
    }

    /**
     * Adding the message to m_Message pauses the clock and input until it is removed, unless it is
     * GO. Each message plays an entrance and a sound, starts to fade 1.5 s after this call, and is
     * removed 0.3 s later.
     */
    private void showMessage(Message message) {
        final PipMessage pipMessage = new PipMessage(message);
        m_Message.add(pipMessage);
        Point pt = new Point(-pipMessage.getWidth() / 2f, -pipMessage.getHeight() / 2f);
        AVMathFunctions.rotatePoint(pt, new Point(), -pipMessage.rotation);
        Point zero = new Point(-x, -y);
        pipMessage.setPosition((float) zero.x, (float) zero.y);
        addChild(pipMessage);
        switch (message) {
            case OUT_OF_MOVES:
            case LAST_POP:
            case GO:
            case READY:
                // Grows from zero to full size in 0.5 s, with a back ease that overshoots
                // (overGrow 1.5) before settling.
                pipMessage.setScale(0, 0);
                ScaleTransition st = new ScaleTransition(pipMessage);
                st.setEnd(1, 1);
                BackEase ease = new BackEase();
                ease.type = Ease.Type.OUT;
                ease.overGrow = 1.5f;
                st.setEase(ease);
                st.setDuration(.5f);
                AVScreen.addTransition(st);
                break;
            case TIME_UP:
                // TIME_UP fades in over 0.5 s while it slides down from 100 units above its place
                // over 0.4 s.
                TintTransition tt = new TintTransition(pipMessage);
                pipMessage.setAlpha(0);
                tt.setStartTint(1, 1, 1, 0);
                tt.setEndTint(1, 1, 1, 1);
                tt.setDuration(0.5f);
                AVScreen.addTransition(tt);

                MoveTransition mt = new MoveTransition(pipMessage);
                mt.setStart(pipMessage.getX(), pipMessage.getY() + 100);
                mt.setEnd(pipMessage.getX(), pipMessage.getY());
                mt.setDuration(0.4f);
                AVScreen.addTransition(mt);
                break;
        }

        if (message == Message.GO) {
            AVSound.getSoundPlayer().playSound(AVSound.GO);
        } else if (message == Message.READY) {
            AVSound.getSoundPlayer().playSound(AVSound.READY);
        } else if (message == Message.TIME_UP) {
            AVSound.getSoundPlayer().playSound(AVSound.TIME_UP);
        } else if (message == Message.OUT_OF_MOVES) {
            AVSound.getSoundPlayer().playSound(AVSound.NO_MOVES);
        } else if (message == Message.LAST_POP) {
            AVSound.getSoundPlayer().playSound(AVSound.LAST_POP);
        }

        // This transition is used only as a 1.5-second timer that starts together with the
        // entrance. When it ends, the message fades out, so it is gone about 1.8 s after it
        // appears.
        CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
            @Override
            public void codeToRun() {
                TintTransition tt = new TintTransition(pipMessage);
                tt.setStartTint(1, 1, 1, 1);
                tt.setEndTint(1, 1, 1, 0);
                tt.setDuration(0.3f);
                tt.setOnComplete(new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        // Removing the message from m_Message can restart the clock, and it lets
                        // update move on to GO or the next end-of-round step. Removing TIME_UP
                        // also cheers the pieces.
                        removeChild(pipMessage);
                        m_Message.remove(pipMessage);
                        if (message == Message.TIME_UP)
                            makePiecesHappy();
                    }
                });
                AVScreen.addTransition(tt);

            }
        });
        cd.setDuration(1.5f);
        AVScreen.addTransition(cd);
    }

    /**
     * Updates each piece with its cell and its adjacent special. If any piece stopped moving this
     * frame, endOfFall runs once, not once per piece.
     */
    private void updateFalling(float deltaTime, Point touchLocation, Entity clockFace) {
        boolean flagCheckPossible = false;
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 7; x++) {
                if (m_Pieces[x][y] != null) {
                    m_Pieces[x][y].update(deltaTime, touchLocation, clockFace, new GridPos(x, y), GridUtility.getAdjacentSpecial(m_Pieces, new GridPos(x, y)));
                    if (m_Pieces[x][y].hasJustStoppedMoving()) {
                        flagCheckPossible = true;
                    }
                }
            }
        if (flagCheckPossible) {
            endOfFall();
        }
    }

    private void endOfFall() {
        // Looks for cascades first. No swap cells are given and chain increase is off, because
        // nothing here came from the player.
        checkForMatches(null, null, false);
        boolean stillSomeFalling = false;
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 7; x++) {
                // An empty cell counts as still falling, so nothing below runs until the board is
                // full and every piece is at rest.
                if (m_Pieces[x][y] == null || m_Pieces[x][y].isFalling() || m_Pieces[x][y].isSwapping())
                    stillSomeFalling = true;
            }

        if (!stillSomeFalling) {
            // Time is up and LAST_POP has been handled: pop any remaining specials, or else end
            // the round and make the pieces sad.
            if (Settings.timeRemaining <= 0 && m_ShownLastPop) {
                if (GridUtility.specialOnBoard(m_Pieces))
                    startFinalPop();
                else {
                    m_Finished = true;
                    makePiecesSad();
                }
            } else {
                // The combo starts again after each settle, except during the final pop. The chain
                // timer restarts from its base time.
                if (!m_TriggeredFinalPop)
                    Settings.comboMultiplyer = 0;
                setChainTime(true);
                // A hint is computed only when none is cached; starting a swap clears the cache.
                if (m_NextSuggestion1 == null) {
                    m_NextSuggestion1 = MoveSuggestor.findBestMove(m_Pieces);
                    if (m_NextSuggestion1 != null) {
                        m_NextSuggestion2 = MoveSuggestor.findPieceMove(m_NextSuggestion1, m_Pieces);
                        depthSortSuggestions();
                    }
                }
                // With no move available, the board is shuffled, OUT_OF_MOVES is shown, and one
                // reward adds 3 seconds to the clock.
                if (m_NextSuggestion1 == null) {
                    BoardShuffler.shuffleBoard(m_Pieces, m_Screen);
                    showMessage(Message.OUT_OF_MOVES);

                    if (Settings.unlockedCapsule[CapsuleReward.Prize.FOREST4.ordinal()] > 0)
                        Settings.timeRemaining += 3;
                } else {
                    m_ToSuggestion = SUGGESTION_TIME;
                }
            }


        }
    }

    private void setSuggestionTime() {
        SUGGESTION_TIME = 2;
        if (Settings.unlockedCapsule[CapsuleReward.Prize.FOREST3.ordinal()] > 0)
            SUGGESTION_TIME += 0.5f;
        if (Settings.unlockedCapsule[CapsuleReward.Prize.FRUIT5.ordinal()] > 0)
            SUGGESTION_TIME += 0.5f;
    }

    /**
     * With started false and both rewards, the timer is 2 + 3 + 0.5 + 0.5 = 6 seconds. After a
     * normal settle it is 3 seconds.
     */
    private void setChainTime(boolean started) {
        m_ToChainReset = CHAIN_RESET_TIME;
        if (!started)
            m_ToChainReset += 3;
        if (Settings.unlockedCapsule[CapsuleReward.Prize.FOREST3.ordinal()] > 0)
            m_ToChainReset += 0.5f;
        if (Settings.unlockedCapsule[CapsuleReward.Prize.FRUIT5.ordinal()] > 0)
            m_ToChainReset += 0.5f;
    }

    private void makePiecesSad() {
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 7; x++) {
                if (m_Pieces[x][y] != null)
                    m_Pieces[x][y].endOfGame();
            }

    }

    private void makePiecesHappy() {
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 7; x++) {
                if (m_Pieces[x][y] != null)
                    m_Pieces[x][y].makeHappy();
            }
    }

    /**
     * Fires one random special from SpecialFinder.findCurrentFinalPopSpecials, and 0.5 s later
     * calls itself again. When the set is empty it refills the board and hands over to endOfFall,
     * which ends the round or pops again.
     */
    private void startFinalPop() {
        m_TriggeredFinalPop = true;
        m_StartedFinalPop = true;
        Set<GridPos> results = SpecialFinder.findCurrentFinalPopSpecials(m_Pieces);
        if (results.isEmpty()) {
            triggerFall();
            endOfFall();
        } else {
            ScoreManager.increaseCombo();
            GridPos[] array = new GridPos[results.size()];
            results.toArray(array);
            // Picks a uniform index into the set's array copy, in the range 0 to length - 1.
            GridPos p = array[(int) (Math.random() * array.length)];
            handleSpecialMatch(p);
            CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
                @Override
                public void codeToRun() {
                    startFinalPop();
                }
            });
            cd.setDuration(0.5f);
            AVScreen.addTransition(cd);
        }
    }

    /**
     * Counts time only while the round is over and no splatter remains. Any other frame resets the
     * count to zero, so this returns true after more than 2 continuous seconds in that state.
     */
    public boolean isFinished(float deltaTime) {
        if (m_Finished && m_SplatHolder.getNumChildren() == 0)
            m_FinishTime += deltaTime;
        else
            m_FinishTime = 0;
        return m_FinishTime > 2;
    }


    /**
     * Uses the special piece's own type as the trigger colour, with no combination effect.
     */
    public boolean handleSpecialMatch(GridPos special) {
        int triggerType = m_Pieces[special.x][special.y].getType();
        return handleSpecialMatch(special, triggerType, SpecialFinder.SpecialMatch.NONE);
    }

    /**
     * Keeps the chain multiplier at least 1, and adjusts a rainbow's colour. It collects the cells
     * the special hits, adds their score, and schedules a delayed removal for each cell other than
     * the special, which is removed at once. It returns true if any removal was delayed.
     */
    public boolean handleSpecialMatch(GridPos special, int triggerType, SpecialFinder.SpecialMatch specialMatch) {
        if (Settings.chainMultiplyer == 0)
            Settings.chainMultiplyer = 1;
        boolean delayedMatch = false;
        if (m_Pieces[special.x][special.y].getSpecialType() == Piece.SpecialType.RAINBOW) {
            // A rainbow needs a colour to clear. If the given type is not a valid colour, a random
            // one is drawn.
            if (!Piece.isValidColor(triggerType))
                triggerType = Piece.getRandomType();
            for (int y = 0; y < 7; y++)
                for (int x = 0; x < 7; x++) {
                    if (m_Pieces[x][y] != null && m_Pieces[x][y].getSpecialType() == Piece.SpecialType.NONE && m_Pieces[x][y].getType() == triggerType) {
                        // In a rainbow-line or rainbow-bomb combination, every plain piece of the
                        // trigger colour first becomes that special, so the later removals set
                        // them all off.
                        if (specialMatch == SpecialFinder.SpecialMatch.LINE_COLOR) {
                            m_Pieces[x][y].setSpecialType(Piece.SpecialType.LINE, m_PowerHolder);
                        } else if (specialMatch == SpecialFinder.SpecialMatch.BOMB_COLOR) {
                            m_Pieces[x][y].setSpecialType(Piece.SpecialType.BOMB, m_PowerHolder);
                        }
                    }
                }
            AVSound.getSoundPlayer().playSound(AVSound.SPECIAL_RAINBOW);
        } else if (m_Pieces[special.x][special.y].getSpecialType() == Piece.SpecialType.LINE) {
            AVSound.getSoundPlayer().playSound(AVSound.SPECIAL_LINE);
        } else if (m_Pieces[special.x][special.y].getSpecialType() == Piece.SpecialType.BOMB) {
            AVSound.getSoundPlayer().playSound(AVSound.SPECIAL_BOMB);
        }
        Set<GridPos> specialTriggered;
        if (specialMatch == SpecialFinder.SpecialMatch.CLEARER) {
            // A rainbow-rainbow clearer hits all 49 cells. Delay grows with distance from the
            // special: from (3,3), a corner waits 6 * 0.05 = 0.3 s; from (0,0), the far corner
            // waits 0.6 s.
            specialTriggered = new HashSet<GridPos>();
            for (int y = 0; y < 7; y++)
                for (int x = 0; x < 7; x++) {
                    GridPos p = new GridPos(x, y);
                    p.delay = (Math.abs(special.x - x) + Math.abs(special.y - y)) * SPECIAL_DELAY;
                    specialTriggered.add(p);
                }
        } else {
            specialTriggered = SpecialFinder.handleSpecial(special, m_Pieces, triggerType, specialMatch);
        }

        Settings.score += ScoreManager.calculateScoreForSpecial(specialTriggered.size(), m_StartedFinalPop, m_ScoreHolder, special, Piece.getTypeColor(triggerType));

        Iterator<GridPos> iterator = specialTriggered.iterator();
        // triggerType is reassigned above, so the anonymous class cannot capture it; trigger is an
        // effectively final copy.
        int trigger = triggerType;

        while (iterator.hasNext()) {
            GridPos p = iterator.next();
            if (!p.equals(special)) {
                // Counted before scheduling. Each callback counts down, and only the last one to
                // run starts the fall.
                m_DelayCount++;
                CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        // Reads whatever piece is in the cell when the timer fires. An earlier
                        // callback may already have emptied or refilled the cell.
                        Piece piece = m_Pieces[p.x][p.y];
                        if (piece != null) {
                            for (int y = 0; y < 7; y++)
                                for (int x = 0; x < 7; x++) {
                                    if (m_Pieces[x][y] == piece) {
                                        // found the piece being blown up
                                        if (piece.getSpecialType() == Piece.SpecialType.RAINBOW) {
                                            for (int sy = 0; sy < 7; sy++)
                                                for (int sx = 0; sx < 7; sx++) {
                                                    if (m_Pieces[sx][sy] != null && m_Pieces[sx][sy].getType() == trigger) {
                                                        if (m_Pieces[sx][sy].getSpecialType() != Piece.SpecialType.NONE)
                                                            handleSpecialMatch(new GridPos(sx, sy));
                                                        else {
                                                            m_Splatters.add(GridUtility.removePieceFromGrid(sx, sy, m_GridHolder, m_Pieces, m_SplatHolder, m_PiecePool));
                                                        }
                                                    }
                                                }
                                        } else if (piece.getSpecialType() != Piece.SpecialType.NONE)
                                            handleSpecialMatch(new GridPos(x, y));
                                        m_Splatters.add(GridUtility.removePieceFromGrid(x, y, m_GridHolder, m_Pieces, m_SplatHolder, m_PiecePool));
                                        // Setting both loop counters to 7 stops the scan after the
                                        // first cell that holds this piece.
                                        x = 7;
                                        y = 7;
                                    }
                                }
                        }
                        m_DelayCount--;
                        // Clamped to zero so triggerFall's check does not go negative. The last
                        // pending removal then collapses and refills the columns.
                        if (m_DelayCount <= 0) {
                            m_DelayCount = 0;
                            triggerFall();
                        }
                    }
                });
                cd.setDuration(p.delay);
                AVScreen.addTransition(cd);
                delayedMatch = true;
            }
        }
        // The special leaves its cell at once; its empty cell waits for the fall that m_DelayCount
        // holds back.
        m_Splatters.add(GridUtility.removePieceFromGrid(special.x, special.y, m_GridHolder, m_Pieces, m_SplatHolder, m_PiecePool));
        m_PiecesRemoved++;

        // With nothing hit, no callback will start the fall, so it is started here.
        if (specialTriggered.size() == 0)
            triggerFall();

        return delayedMatch;
    }


    /**
     * Returns true when the board changed through matches or a delayed special; startSwap swaps
     * back on false. canIncrement is true only for a player swap, so cascades add to the combo but
     * not the chain.
     */
    private boolean checkForMatches(GridPos swapper, GridPos swappee, boolean canIncrement) {
        boolean delayedMatch = false;
        MatchResults results = MatchFinder.findMatches(m_Pieces);

        if (results.piecesMatched.size() > 0) {
            if (canIncrement)
                ScoreManager.increaseChain(m_Pieces, m_PowerHolder);
            // -1 stops the chain countdown in update until endOfFall restarts it after the board
            // settles.
            m_ToChainReset = -1;
            ScoreManager.increaseCombo();
        }
        // The SpecialFinder passes run in this order on the same results before scoring, so the
        // cells each one changes are already settled when scoring sees them.
        SpecialFinder.removeMatchesWithSpecials(results, m_Pieces);
        SpecialFinder.processAllMatchFives(results, swapper, swappee, m_Pieces, m_PowerHolder, m_ScoreHolder, m_StartedFinalPop, m_Screen);
        SpecialFinder.processAllMatchCrosses(results, m_Pieces, m_PowerHolder, m_ScoreHolder, m_StartedFinalPop);
        SpecialFinder.processAllMatchFours(results, swapper, swappee, m_Pieces, m_PowerHolder, m_ScoreHolder, m_StartedFinalPop, m_Screen);

        Settings.score += ScoreManager.calculateScoreForMatches(results, m_StartedFinalPop, m_ScoreHolder, m_Pieces, swapper, swappee);
        // Specials are collected and taken out after the loop, because removing from piecesMatched
        // while iterating it would throw ConcurrentModificationException.
        List<GridPos> toRemove = new ArrayList<GridPos>();
        Iterator<GridPos> iterator = results.piecesMatched.iterator();
        while (iterator.hasNext()) {
            GridPos gp = iterator.next();
            if (m_Pieces[gp.x][gp.y].getSpecialType() != Piece.SpecialType.NONE) {
                toRemove.add(gp);
                // A matched special fires its own effect instead of being removed as a plain
                // piece.
                if (handleSpecialMatch(gp)) {
                    delayedMatch = true;
                }
            }
        }
        for (int i = 0; i < toRemove.size(); i++) {
            results.piecesMatched.remove(toRemove.get(i));
        }

        iterator = results.piecesMatched.iterator();
        while (iterator.hasNext()) {
            GridPos p = iterator.next();
            m_Splatters.add(GridUtility.removePieceFromGrid(p.x, p.y, m_GridHolder, m_Pieces, m_SplatHolder, m_PiecePool));
            m_PiecesRemoved++;
        }

        // If a delayed special is pending, its last callback starts the fall. Calling it here
        // would do nothing while m_DelayCount is positive.
        if (!results.piecesMatched.isEmpty() && !delayedMatch) {
            triggerFall();
            delayedMatch = true;
        }
        return delayedMatch;
    }

    /**
     * Moves two pieces toward each other over 0.15 s and swaps them in the grid when p2's move
     * ends. The swap sound plays even when a piece is busy and no swap starts. If a forward swap
     * makes nothing, it is animated back with movingBack true, and the hint is restored
     * afterwards.
     */
    private void startSwap(int x1, int y1, final int x2, final int y2, final boolean movingBack) {
        if (x1 >= 0 && x2 >= 0 && y1 >= 0 && y2 >= 0 && x1 < 7 && x2 < 7 && y1 <= 7 && y2 < 7) {
            Piece p1 = m_Pieces[x1][y1];
            final Piece p2 = m_Pieces[x2][y2];
            if (p1 != null && p2 != null) {
                if (!movingBack)
                    AVSound.getSoundPlayer().playSound(AVSound.SWAP_GOOD);
                else
                    AVSound.getSoundPlayer().playSound(AVSound.SWAP_BAD);
                // A piece that is swapping, falling or shuffling blocks the move, so two gestures
                // cannot both move the same piece.
                if (!p1.isSwapping() && !p2.isSwapping() && !p1.isFalling() && !p2.isFalling() && !p1.isShuffling() && !p2.isShuffling()) {

                    if (m_NextSuggestion1 != null) {
                        m_NextSuggestion1.setSuggested(false, false);
                        m_NextSuggestion2.setSuggested(false, false);
                    }
                    m_NextSuggestion1 = null;
                    m_NextSuggestion2 = null;
                    p1.setSwapping(true);
                    p2.setSwapping(true);

                    MoveTransition mt = new MoveTransition(p1);
                    p1.setMoveTransition(mt);
                    mt.setEnd(p2.getGridX(), p2.getGridY());
                    mt.setDuration(.15f);
                    AVScreen.addTransition(mt);

                    MoveTransition mt1 = new MoveTransition(p2);
                    p2.setMoveTransition(mt1);
                    mt1.setEnd(p1.getGridX(), p1.getGridY());
                    mt1.setDuration(.15f);
                    AVScreen.addTransition(mt1);

                    mt1.setOnComplete(new DelayedCode() {
                        @Override
                        public void codeToRun() {
                            // getRow and getColumn still give each piece's old cell here, because
                            // setGridPosition runs just below; tX and tY keep p1's old cell for
                            // p2.
                            m_Pieces[p1.getRow()][p1.getColumn()] = p2;
                            m_Pieces[p2.getRow()][p2.getColumn()] = p1;
                            int tX = p1.getRow();
                            int tY = p1.getColumn();
                            p1.setGridPosition(p2.getRow(), p2.getColumn());
                            p2.setGridPosition(tX, tY);

                            p1.setSwapping(false);
                            p2.setSwapping(false);

                            p1.setFalling(false);
                            p2.setFalling(false);

                            if (!movingBack) {
                                // Two specials combine through triggerUltra. A rainbow with a
                                // plain piece clears that piece's colour. Anything else needs a
                                // real match.
                                if (p1.getSpecialType() != Piece.SpecialType.NONE && p2.getSpecialType() != Piece.SpecialType.NONE) {
                                    ScoreManager.increaseChain(m_Pieces, m_PowerHolder);
                                    triggerUltra(p1, p2, new GridPos(x2, y2), new GridPos(x1, y1));
                                } else if (p1.getSpecialType() == Piece.SpecialType.RAINBOW) {
                                    ScoreManager.increaseChain(m_Pieces, m_PowerHolder);
                                    ScoreManager.increaseCombo();
                                    m_StartedFinalPop = false;
                                    // The rainbow now sits in p1's new cell, and the colour it
                                    // clears is the piece it was swapped with.
                                    handleSpecialMatch(new GridPos(p1.getRow(), p1.getColumn()), p2.getType(), SpecialFinder.SpecialMatch.NONE);
                                } else if (p2.getSpecialType() == Piece.SpecialType.RAINBOW) {
                                    ScoreManager.increaseChain(m_Pieces, m_PowerHolder);
                                    ScoreManager.increaseCombo();
                                    m_StartedFinalPop = false;
                                    handleSpecialMatch(new GridPos(p2.getRow(), p2.getColumn()), p1.getType(), SpecialFinder.SpecialMatch.NONE);
                                } else {
                                    if (!checkForMatches(new GridPos(p1.getRow(), p1.getColumn()), new GridPos(p2.getRow(), p2.getColumn()), true)) {
                                        // No match was made, so the pieces are swapped back. That
                                        // return swap does not check for matches.
                                        m_StartedFinalPop = false;
                                        startSwap(p2.getRow(), p2.getColumn(), p1.getRow(), p1.getColumn(), true);
                                    }
                                }
                            } else {
                                // A swap back changes nothing on the board, so the hint timer and
                                // a fresh hint are set up again.
                                m_ToSuggestion = SUGGESTION_TIME;
                                m_NextSuggestion1 = MoveSuggestor.findBestMove(m_Pieces);
                                if (m_NextSuggestion1 != null) {
                                    m_NextSuggestion2 = MoveSuggestor.findPieceMove(m_NextSuggestion1, m_Pieces);
                                    depthSortSuggestions();
                                }
                            }

                        }
                    });
                }
                // After time is up, the settle check runs right away. endOfFall still waits until
                // no piece is falling or swapping.
                if (Settings.timeRemaining <= 0) {
                    endOfFall();
                }
            }


        }
    }

    /**
     * Chooses a combined effect from the two special types. gp1 is p1's cell after the swap and
     * gp2 is p2's. Two lines fire both; a line with a bomb fires the line as WIDE_LINE. A rainbow
     * fires at its own cell, two bombs fire gp1 as BIG_BOMB, and two rainbows clear from gp2.
     */
    protected void triggerUltra(Piece p1, Piece p2, GridPos gp1, GridPos gp2) {
        ScoreManager.increaseCombo();
        if (p1.getSpecialType() == Piece.SpecialType.LINE && p2.getSpecialType() == Piece.SpecialType.LINE) {
            handleSpecialMatch(gp1);
            handleSpecialMatch(gp2);
        } else if (p1.getSpecialType() == Piece.SpecialType.LINE && p2.getSpecialType() == Piece.SpecialType.BOMB) {
            handleSpecialMatch(gp1, 0, SpecialFinder.SpecialMatch.WIDE_LINE);
        } else if (p2.getSpecialType() == Piece.SpecialType.LINE && p1.getSpecialType() == Piece.SpecialType.BOMB) {
            handleSpecialMatch(gp2, 0, SpecialFinder.SpecialMatch.WIDE_LINE);
        } else if (p1.getSpecialType() == Piece.SpecialType.LINE && p2.getSpecialType() == Piece.SpecialType.RAINBOW) {
            handleSpecialMatch(gp2, 0, SpecialFinder.SpecialMatch.LINE_COLOR);
        } else if (p2.getSpecialType() == Piece.SpecialType.LINE && p1.getSpecialType() == Piece.SpecialType.RAINBOW) {
            handleSpecialMatch(gp1, 0, SpecialFinder.SpecialMatch.LINE_COLOR);
        } else if (p1.getSpecialType() == Piece.SpecialType.BOMB && p2.getSpecialType() == Piece.SpecialType.BOMB) {
            handleSpecialMatch(gp1, 0, SpecialFinder.SpecialMatch.BIG_BOMB);
        } else if (p1.getSpecialType() == Piece.SpecialType.BOMB && p2.getSpecialType() == Piece.SpecialType.RAINBOW) {
            handleSpecialMatch(gp2, 0, SpecialFinder.SpecialMatch.BOMB_COLOR);
        } else if (p2.getSpecialType() == Piece.SpecialType.BOMB && p1.getSpecialType() == Piece.SpecialType.RAINBOW) {
            handleSpecialMatch(gp1, 0, SpecialFinder.SpecialMatch.BOMB_COLOR);
        } else if (p1.getSpecialType() == Piece.SpecialType.RAINBOW && p2.getSpecialType() == Piece.SpecialType.RAINBOW) {
            handleSpecialMatch(gp2, 0, SpecialFinder.SpecialMatch.CLEARER);
        }
    }


    private void testInput() {
        if (Gdx.input.isTouched()) {
            // Turns the screen touch into world coordinates, then subtracts this manager's
            // position to get board-local coordinates.
            m_Screen.getRenderer().unproject(m_TouchPoint.set(Gdx.input.getX(), Gdx.input.getY(), 0));
            m_TouchPoint = m_TouchPoint.sub(x, y, 0);

            // Accepts only the 700 x 700 area, which is 7 cells of 100 units, starting at the grid
            // layer's origin.
            if (m_TouchPoint.x > m_GridHolder.getX() && m_TouchPoint.x < m_GridHolder.getX() + 700 && m_TouchPoint.y > m_GridHolder.getY() && m_TouchPoint.y < m_GridHolder.getY() + 700) {
                if (!m_Touching && m_Released) {

                    // Integer division by 100 picks the cell. For example, a local x of 250 with
                    // the grid layer at 0 gives row 2.
                    m_RowTouchStart = (int) ((m_TouchPoint.x - m_GridHolder.getX()) / 100);
                    m_ColumnTouchStart = (int) ((m_TouchPoint.y - m_GridHolder.getY()) / 100);


                    m_TouchStart = new Point(m_TouchPoint.x, m_TouchPoint.y);

                    // Tapping the selected cell deselects it, tapping a neighbour at distance 1
                    // swaps with it, and tapping elsewhere moves the selection. Either cell may
                    // have been emptied by a special while its pieces wait to fall.
                    if (m_PieceSelected != null && m_PieceSelected.x == m_RowTouchStart && m_PieceSelected.y == m_ColumnTouchStart) {
                        m_PieceSelected = null;
                        if (m_Pieces[m_RowTouchStart][m_ColumnTouchStart] != null)
                            m_Pieces[m_RowTouchStart][m_ColumnTouchStart].setSelected(false);
                    } else if (m_PieceSelected == null) {
                        m_PieceSelected = new GridPos(m_RowTouchStart, m_ColumnTouchStart);
                        if (m_Pieces[m_RowTouchStart][m_ColumnTouchStart] != null)
                            m_Pieces[m_RowTouchStart][m_ColumnTouchStart].setSelected(true);
                    } else if (Math.abs(m_RowTouchStart - m_PieceSelected.x) + Math.abs(m_ColumnTouchStart - m_PieceSelected.y) == 1) {
                        if (m_Pieces[m_PieceSelected.x][m_PieceSelected.y] != null)
                            m_Pieces[m_PieceSelected.x][m_PieceSelected.y].setSelected(false);
                        startSwap(m_PieceSelected.x, m_PieceSelected.y, m_RowTouchStart, m_ColumnTouchStart, false);
                        m_PieceSelected = null;
                    } else {
                        if (m_Pieces[m_PieceSelected.x][m_PieceSelected.y] != null)
                            m_Pieces[m_PieceSelected.x][m_PieceSelected.y].setSelected(false);
                        m_PieceSelected = new GridPos(m_RowTouchStart, m_ColumnTouchStart);
                        if (m_Pieces[m_RowTouchStart][m_ColumnTouchStart] != null)
                            m_Pieces[m_RowTouchStart][m_ColumnTouchStart].setSelected(true);
                    }
                    m_Released = false;
                    m_Touching = true;
                } else if (m_TouchStart != null) {
                    if (AVMathFunctions.distanceBetweenPoints(new Point(m_TouchPoint.x, m_TouchPoint.y), m_TouchStart) > 40) {
                        double xOffset = Math.abs(m_TouchStart.x - m_TouchPoint.x);
                        double yOffset = Math.abs(m_TouchStart.y - m_TouchPoint.y);
                        if (xOffset > yOffset) {
                            // For example, a touch moving from x 250 to 200 is a leftward drag, so
                            // the piece at row 2 swaps with row 1.
                            if (m_TouchStart.x > m_TouchPoint.x) {
                                startSwap(m_RowTouchStart, m_ColumnTouchStart, m_RowTouchStart - 1, m_ColumnTouchStart, false);
                                endSwapTouchValues();
                            } else {
                                startSwap(m_RowTouchStart, m_ColumnTouchStart, m_RowTouchStart + 1, m_ColumnTouchStart, false);
                                endSwapTouchValues();
                            }
                        } else {
                            if (m_TouchStart.y > m_TouchPoint.y) {
                                startSwap(m_RowTouchStart, m_ColumnTouchStart, m_RowTouchStart, m_ColumnTouchStart - 1, false);
                                endSwapTouchValues();
                            } else {
                                startSwap(m_RowTouchStart, m_ColumnTouchStart, m_RowTouchStart, m_ColumnTouchStart + 1, false);
                                endSwapTouchValues();
                            }
                        }

                    }
                }
            }
        } else {
            // Lifting the finger is the only thing that sets m_Touching back to false, so it
            // allows the next tap.
            m_Touching = false;
            m_Released = true;
        }
    }

    /**
     * m_Released becomes true but m_Touching stays true, so the current drag cannot start a tap.
     * Clearing m_TouchStart stops the drag from swapping again, and the selection is dropped.
     */
    private void endSwapTouchValues() {

        m_Released = true;
        m_TouchStart = null;
        if (m_PieceSelected != null && m_Pieces[m_PieceSelected.x][m_PieceSelected.y] != null)
            m_Pieces[m_PieceSelected.x][m_PieceSelected.y].setSelected(false);
        m_PieceSelected = null;
    }

    /**
     * Does nothing while delayed removals are pending. Otherwise, in each column it slides the
     * pieces to the lowest cells in order. Each empty cell above gets a pooled or new piece that
     * starts above the board at height amountOnTop + 7, so new pieces stack above each other and
     * fall in.
     */
    protected void triggerFall() {
        if (m_DelayCount <= 0) {
            for (int x = 0; x < 7; x++) {
                int piecesInRow = 0;
                for (int y = 0; y < 7; y++) {
                    if (m_Pieces[x][y] != null) {
                        m_Pieces[x][y].setGridPosition(x, piecesInRow);
                        // Cells at piecesInRow and above may still hold stale references after
                        // packing; the refill loop overwrites each of them, so no piece stays in
                        // two cells.
                        m_Pieces[x][piecesInRow] = m_Pieces[x][y];
                        piecesInRow++;
                    }
                }
                int amountOnTop = GridUtility.getAmountOnTopOfColumn(m_Pieces, x);
                // For example, a column with 2 of 7 pieces removed and amountOnTop 0 starts its
                // new pieces at heights 7 and 8, and they take cells 5 and 6.
                for (int y = piecesInRow; y < 7; y++) {
                    Piece newPiece;
                    if (!m_PiecePool.isEmpty()) {
                        newPiece = m_PiecePool.pop();
                        newPiece.init(x, amountOnTop + 7, new int[0], false);
                    } else
                        newPiece = new Piece(x, amountOnTop + 7, new int[0], false);
                    m_Pieces[x][y] = newPiece;
                    m_Pieces[x][y].setGridPosition(x, y);
                    m_GridHolder.addChild(newPiece);
                    amountOnTop++;
                }
            }
        }
    }


    /**
     * True when no message is showing or every showing message is GO. update runs the clock and
     * input only then, so READY, TIME_UP and the other messages pause play.
     */
    public boolean doMessagesOnlyHaveGo() {
        if (m_Message.size() == 0)
            return true;
        else {
            for (int i = 0; i < m_Message.size(); i++) {
                if (m_Message.get(i).getMessage() != Message.GO)
                    return false;
            }
        }

        return true;
    }

    public void update(float deltaTime, Entity clockFace) {
        // GO is shown once, in the first frame after READY has been removed.
        if (m_Message.size() == 0 && !m_ShownGo) {
            m_ShownGo = true;
            showMessage(Message.GO);
        }
        // Goes backwards so that removing by index does not skip the next splatter.
        for (int i = m_Splatters.size() - 1; i >= 0; i--) {
            if (m_Splatters.get(i) != null && !m_Splatters.get(i).update(deltaTime)) {
                m_SplatHolder.removeChild(m_Splatters.get(i));
                m_Splatters.remove(i);
            }
        }
        m_TimeWarning.update(deltaTime);
        if (Settings.timeRemaining > 0 && doMessagesOnlyHaveGo()) {
            // preTime keeps the elapsed time before this frame, so each scheduled mark fires in
            // the frame whose interval (preTime, elapsed] contains it. For example, a mark at 12.0
            // fires in a frame that moves from 11.99 to 12.01.
            float preTime = Settings.timeElapsed;
            if (Settings.timeRemaining > 0) {
                Settings.timeRemaining -= deltaTime;
                Settings.timeElapsed += deltaTime;
            } else {
                Settings.timeRemaining = 0;
            }
            for (int i = m_RandomSpecialTimes.size() - 1; i >= 0; i--) {
                float t = m_RandomSpecialTimes.get(i);
                if (t > preTime && t <= Settings.timeElapsed) {
                    m_RandomSpecialTimes.remove(i);
                    GridUtility.makeRandomPieceASpecial(m_Pieces, m_PowerHolder);
                }
            }

            // The warning shows at 10 seconds or less, with a sound, but hides only above 11. A
            // bonus that lifts the clock from 9 to 12 hides it; one that reaches 10.5 does not.
            if (!m_TimeWarning.visible) {
                m_TimeWarning.visible = Settings.timeRemaining <= 10;
                if (m_TimeWarning.visible) {
                    AVSound.getSoundPlayer().playSound(AVSound.HURRY_UP);
                }
            } else {
                m_TimeWarning.visible = Settings.timeRemaining <= 11;
            }

            testInput();

            // When the countdown runs out, the hint pair lights up once. After that, the hint
            // sound repeats every 3 seconds until a settle or swap back resets m_ToSuggestion.
            if (m_ToSuggestion > 0) {
                m_ToSuggestion -= deltaTime;
                if (m_ToSuggestion <= 0 && m_NextSuggestion1 != null) {
                    AVSound.getSoundPlayer().playSound(AVSound.SWAP_HINT);
                    m_NextSuggestion1.setSuggested(true, true);
                    m_NextSuggestion2.setSuggested(true, false);
                    m_ToRandomSuggestion = 0;
                }
            } else {
                m_ToRandomSuggestion += deltaTime;
                if (m_ToRandomSuggestion > 3) {
                    AVSound.getSoundPlayer().playSound(AVSound.SWAP_HINT_RANDOM);
                    m_ToRandomSuggestion = 0;
                }
            }
        } else {
            // While the clock is stopped, pieces only update their sprites and no input is read.
            for (int y = 0; y < 7; y++)
                for (int x = 0; x < 7; x++) {
                    if (m_Pieces[x][y] != null)
                        m_Pieces[x][y].updateSprite(deltaTime, x, y);
                }
        }

        // Given to every piece in world coordinates, unlike testInput, which makes the touch local
        // to this manager.
        Point touchLocation = null;
        if (Gdx.input.isTouched()) {
            Vector3 touch = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
            m_Screen.getRenderer().unproject(touch);
            touchLocation = new Point(touch.x, touch.y);
        }
        updateFalling(deltaTime, touchLocation, clockFace);

        // Counts down only while positive and while time remains. When it expires, the best chain
        // so far is recorded and the multiplier goes back to zero.
        if (m_ToChainReset > 0 && Settings.timeRemaining > 0) {
            m_ToChainReset -= deltaTime;
            if (m_ToChainReset <= 0) {
                if (Settings.chainMultiplyer > m_MaxChain)
                    m_MaxChain = Settings.chainMultiplyer;
                Settings.chainMultiplyer = 0;
            }
        }
        // Each step waits for all messages to clear. TIME_UP comes first. Then, if specials
        // remain, LAST_POP is shown once, with up to two reward specials added. On a later frame
        // the else branch calls endOfFall, which starts the final pop or ends the round.
        if (Settings.timeRemaining <= 0 && m_Message.size() == 0) {
            if (!m_ShownTimeUp) {
                m_ShownTimeUp = true;
                showMessage(Message.TIME_UP);

            } else if (!m_StartedFinalPop) {
                if (!m_ShownLastPop && GridUtility.specialOnBoard(m_Pieces)) {
                    m_ShownLastPop = true;
                    showMessage(Message.LAST_POP);
                    if (Settings.unlockedCapsule[CapsuleReward.Prize.FRUIT2.ordinal()] > 0)
                        GridUtility.makeRandomPieceASpecial(m_Pieces, m_PowerHolder);
                    if (Settings.unlockedCapsule[CapsuleReward.Prize.SPORT3.ordinal()] > 0)
                        GridUtility.makeRandomPieceASpecial(m_Pieces, m_PowerHolder);
                } else {
                    m_ShownLastPop = true;
                    endOfFall();
                }
            }

        }
    }

    public int getPiecesRemoved() {
        return m_PiecesRemoved;
    }


    /**
     * Includes the chain still running, so the result is correct even when the round ends before
     * the chain timer expires.
     */
    public int getMaxChain() {
        if (Settings.chainMultiplyer > m_MaxChain)
            m_MaxChain = Settings.chainMultiplyer;
        return m_MaxChain;
    }

    /**
     * showMessage chooses an entrance animation and a sound for each of these values.
     */
    public enum Message {
        LAST_POP, GO, TIME_UP, OUT_OF_MOVES, READY
    }

    /**
     * Updates every piece with no touch point and no clock face, for frames when update is not
     * running the board.
     */
    public void updateSprites(float deltaTime) {
        for (int y = 0; y < 7; y++)
            for (int x = 0; x < 7; x++) {
                if (m_Pieces[x][y] != null) {
                    m_Pieces[x][y].update(deltaTime, null, null, new GridPos(x, y), GridUtility.getAdjacentSpecial(m_Pieces, new GridPos(x, y)));
                }
            }
    }
}
