/*
 * Builds and animates one game piece as a set of child sprites: shadow, prongs, body, eyes and
 * mouth, plus an optional crown, clock or capsule. The texture names come from a colour string
 * picked by the piece type index. Each update() repositions the eyes, prongs and mouth from the
 * body's vertical scale and y, so squash and bounce transitions on the body carry the face along.
 * startBounce() chains transitions that squash, lift and drop the body and then calls land(),
 * whose own chain clears the bouncing and falling flags after a pause. The last type index cycles
 * its tint through a fixed colour list.
 */
package com.sytera.pippop.entity.pieces;

import com.sytera.core.AVScreen;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.pippop.GameColors;
import com.sytera.pippop.Settings;
import com.sytera.pippop.engine.GridPos;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.Layer;
import com.sytera.scene.Tintable;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.scene.transitions.TintTransition;
import com.sytera.texture.AVTextureRegion;

public class PieceAnimator extends Entity {

    /**
     * Indexed by piece type, and the chosen entry prefixes texture names; for example type 2 loads
     * "orangeBody". The last index, 7, is the type whose tint cycles in update().
     */
    private static String[] m_Colors = {"blue", "green", "orange", "pink", "purple", "red", "yellow", "multi"};

    /**
     * Tints stepped through by the cycling type; m_CurrentColor indexes this array and wraps to 0
     * after its seven entries.
     */
    private static AVColor[] m_ColorOrder = {GameColors.RED, GameColors.GREEN, GameColors.BLUE, GameColors.ORANGE, GameColors.YELLOW, GameColors.PINK, GameColors.PURPLE};

    private AVSprite m_Shadow;
    private AVSprite m_Body;
    private PieceMouth m_Mouth;
    private PieceEyes m_Eyes;
    private PieceProngs m_Prongs;
    /**
     * Set by fall() and cleared with m_Bouncing at the end of land()'s chain; the two flags stop a
     * new fall or bounce from starting mid-animation.
     */
    private boolean m_Falling;
    private int m_Type;
    private PieceState m_State = PieceState.TRACK;
    private int m_CurrentColor = 0;
    private boolean m_Bouncing = false;
    /**
     * Seconds until the next tint step; starting at 0 means the first update with a positive delta
     * steps at once.
     */
    private float m_ToNextChange = 0;

    private AVSprite m_Capsule;
    private AVSprite m_Clock;
    private AVSprite m_Crown;

    public enum PieceState {GRABBED, DROPPED, SWAP_ME, SHUFFLE, TRACK, GAME_OVER, DEFAULT}

    public PieceAnimator(int aType) {
        super();


        m_Type = aType;

        m_State = PieceState.TRACK;
        m_Bouncing = false;

        m_Shadow = new AVSprite(Assets.pieces.getTextureRegion("pipDropShadow"));
        addChild(m_Shadow);

        // The shadow is scaled by 2 and offset by half its reported width and height, which
        // centres it on the entity origin.
        m_Shadow.setScale(2);
        m_Shadow.setPosition(-m_Shadow.getWidth() / 2, -m_Shadow.getHeight() / 2);

        AVTextureRegion texReg = Assets.pieces.getTextureRegion(m_Colors[aType] + "Body");

        // Prongs are added between shadow and body; setType() rebuilds children in this same
        // order.
        m_Prongs = new PieceProngs(aType, m_Colors[aType]);
        addChild(m_Prongs);


        m_Body = new AVSprite(texReg);
        m_Body.setPosition(-m_Body.getWidth() / 2, 0);
        // Scaling about the bottom-middle point keeps the body's base at y 0 while its Y scale
        // squashes or stretches.
        m_Body.setScaleCenter(m_Body.getWidth() / 2, 0);
        // The whole entity is drawn at 0.35; leaveSelected() returns to this value and
        // enterSelected() raises it to 0.45.
        setScale(0.35f, 0.35f);

        addChild(m_Body);


        m_Mouth = new PieceMouth(aType, m_Colors[aType]);
        // The eyes keep references to the mouth and prongs; setType() updates the prongs reference
        // because it replaces that object.
        m_Eyes = new PieceEyes(aType, m_Colors[aType], m_Mouth, m_Prongs);
        addChild(m_Eyes);
        addChild(m_Mouth);

        x += 50;

        // Only the royal type gets a crown; the sprite is created lazily and reused.
        if (aType == Piece.getRoyalType()) {
            if (m_Crown == null) {
                m_Crown = new AVSprite(Assets.pieces.getTextureRegion("itemCrown"));
            }

            addChild(m_Crown);
        }

    }

    /**
     * m_Type follows the new type, so the multi colour cycle in update() starts or stops with it.
     */
    public void setType(int newType) {
        m_Type = newType;
        // Removing and re-adding every part restores the child order shadow, new prongs, body,
        // eyes, mouth. The old prongs object is dropped.
        removeChild(m_Shadow);
        removeChild(m_Body);
        removeChild(m_Prongs);
        removeChild(m_Eyes);
        removeChild(m_Mouth);

        addChild(m_Shadow);

        m_Prongs = new PieceProngs(newType, m_Colors[newType]);
        addChild(m_Prongs);

        addChild(m_Body);

        addChild(m_Eyes);
        addChild(m_Mouth);
        m_Prongs.setState(PieceProngs.ProngState.DEFAULT);

        AVTextureRegion texReg = Assets.pieces.getTextureRegion(m_Colors[newType] + "Body");
        m_Body.setTextureRegion(texReg);
        m_Body.setPosition(-m_Body.getWidth() / 2, 0);
        m_Body.setScaleCenter(m_Body.getWidth() / 2, 0);

        m_Eyes.setType(newType, m_Colors[newType]);
        m_Eyes.setProngs(m_Prongs);
        m_Eyes.setItsParent(this);
        m_Mouth.setType(newType, m_Colors[newType]);

        // A retyped piece returns to TRACK whatever state it was in.
        m_State = PieceState.TRACK;

        // Clock and capsule overlays are removed and not re-added, so a retyped piece starts
        // without them until setFlavour() or setCapsule() runs again.
        if (m_Capsule != null)
            removeChild(m_Capsule);
        if (m_Clock != null)
            removeChild(m_Clock);
        removeChild(m_Crown);


        if (newType == Piece.getRoyalType()) {
            if (m_Crown == null) {
                m_Crown = new AVSprite(Assets.pieces.getTextureRegion("itemCrown"));
            }

            addChild(m_Crown);
        }

        // Resetting tints to white stops a colour left by the cycling type from carrying over to a
        // plain type.
        m_Eyes.setTint(1, 1, 1, 1);
        m_Prongs.setTint(1, 1, 1, 1);
        m_Body.setTint(1, 1, 1, 1);


    }


    /**
     * Only sets the flag, and not during a bounce; the motion and the flag reset happen in land().
     */
    public void fall() {
        if (!m_Falling && !m_Bouncing) {
            m_Falling = true;

        }
    }

    public void land() {


        // Squashes the body to 0.8 in Y over 0.1s and springs back over 0.2s. After a further 0.5s
        // wait it clears both flags, so a new bounce is blocked for about 0.8s after landing
        // starts.
        if (m_Falling || m_Bouncing) {
            ScaleTransition st3 = new ScaleTransition(m_Body);
            st3.setEnd(1f, 0.8f);
            st3.setDuration(0.1f);
            AVScreen.addTransition(st3);
            st3.setOnComplete(new DelayedCode() {

                @Override
                public void codeToRun() {

                    ScaleTransition st4 = new ScaleTransition(m_Body);
                    st4.setStart(1f, 0.8f);
                    st4.setEnd(1f, 1f);
                    st4.setDuration(0.2f);
                    AVScreen.addTransition(st4);
                    st4.setOnComplete(new DelayedCode() {

                        @Override
                        public void codeToRun() {

                            CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {

                                @Override
                                public void codeToRun() {
                                    m_Bouncing = false;
                                    m_Falling = false;
                                }
                            });
                            cd.setDuration(0.5f);
                            AVScreen.addTransition(cd);

                        }
                    });

                }
            });


        }
    }


    public void update(float aDeltaTime, Point aTouchedLocation,
                       GridPos aCurrentPos, Entity aClockFace,
                       GridPos adjacentSpecial) {

        // The eyes get extra context (touch point, clock face, adjacent special, grid position,
        // state) on top of the body scale and y that all three face parts share.
        m_Eyes.update(m_Body.scaleY, m_Body.getY(), aDeltaTime, aTouchedLocation, aClockFace, adjacentSpecial, aCurrentPos, m_State);
        m_Prongs.update(m_Body.scaleY, m_Body.getY());
        m_Mouth.update(m_Body.scaleY, m_Body.getY());

        if (m_Crown != null) {
            // The crown is centred horizontally and sits at three quarters of the body's height
            // above the body's current y, so it rises with a bounce.
            m_Crown.setPosition(-m_Crown.getWidth() / 2, (m_Body.getY() + (m_Body.getHeight() * 0.75f)));
        }

        // The multi-coloured piece cycles through the colour order
        if (m_Type == m_Colors.length - 1) {

            m_ToNextChange -= aDeltaTime;
            // One tint step happens roughly every 0.1s. Moving from index 6 increments to 7, which
            // wraps to 0.
            if (m_ToNextChange < 0) {
                m_ToNextChange = 0.1f;
                int prevTint = m_CurrentColor;
                m_CurrentColor++;
                if (m_CurrentColor >= m_ColorOrder.length)
                    m_CurrentColor = 0;
                // Each tint transition lasts 0.1s, the same as the step interval, so the colours
                // blend from one step into the next.
                changeTint(m_Eyes, prevTint, m_CurrentColor);
                changeTint(m_Prongs, prevTint, m_CurrentColor);
                changeTint(m_Body, prevTint, m_CurrentColor);
            }


        }

    }

    private void changeTint(Tintable aTinter, int preColor, int nextColor) {
        TintTransition tt = new TintTransition(aTinter);
        tt.setDuration(0.1f);
        tt.setStartTint(m_ColorOrder[preColor]);
        tt.setEndTint(m_ColorOrder[nextColor]);

        AVScreen.addTransition(tt);
    }

    public void startBounce() {
        // A bounce needs no bounce in progress, a piece that is not grabbed, and game time left.
        if (!m_Bouncing && (m_State != PieceState.GRABBED) && Settings.timeRemaining > 0) {
            m_Bouncing = true;
            m_Prongs.setState(PieceProngs.ProngState.SWAP_ME);

            // Squashes to 0.8 over 0.2s. The next stage stretches to 1.1 over 0.1s while moving up
            // to y 80 over 0.3s, then drops back to y 0 over 0.3s.
            ScaleTransition st1 = new ScaleTransition(m_Body);
            st1.setStart(1f, 1f);
            st1.setEnd(1f, 0.8f);
            st1.setDuration(0.2f);
            AVScreen.addTransition(st1);
            st1.setOnComplete(new DelayedCode() {

                @Override
                public void codeToRun() {

                    ScaleTransition st2 = new ScaleTransition(m_Body);
                    st2.setStart(1f, 0.8f);
                    st2.setEnd(1f, 1.1f);
                    st2.setDuration(0.1f);
                    AVScreen.addTransition(st2);

                    MoveTransition mt = new MoveTransition(m_Body);
                    // The X target is half the width divided by the body's X scale. These
                    // transitions keep X scale at 1, so the target equals the -width/2 centring
                    // set elsewhere.
                    mt.setEnd(-m_Body.getWidth() / 2 / m_Body.scaleX, 80);
                    mt.setDuration(0.3f);
                    mt.setOnComplete(new DelayedCode() {

                        @Override
                        public void codeToRun() {

                            MoveTransition mt = new MoveTransition(m_Body);

                            mt.setEnd(-m_Body.getWidth() / 2 / m_Body.scaleX, 0);

                            mt.setDuration(0.3f);
                            mt.setOnComplete(new DelayedCode() {

                                @Override
                                public void codeToRun() {

                                    // m_Bouncing is still true here, so land()'s guard passes and
                                    // its squash and flag reset run.
                                    land();


                                }
                            });
                            AVScreen.addTransition(mt);
                        }
                    });
                    AVScreen.addTransition(mt);

                }
            });

        }

    }

    public void setIsSpecial() {
        m_Prongs.setState(PieceProngs.ProngState.SPECIAL);
    }

    public void endOfGame() {
        m_Mouth.setMouthType(PieceMouth.MouthType.SAD);
    }

    public void makeHappy() {
        m_Mouth.setMouthType(PieceMouth.MouthType.HAPPY);
    }

    public void enterSelected() {
        // Removing and re-adding to the same parent makes this piece the parent's last child.
        Layer p = parent;
        parent.removeChild(this);
        p.addChild(this);
        m_State = PieceAnimator.PieceState.GRABBED;
        setScale(0.45f, 0.45f);
        m_Mouth.setMouthType(PieceMouth.MouthType.BIG);
        // Lifted by 10, with the shadow hidden and the scale enlarged while grabbed;
        // leaveSelected() reverses each of these.
        y = -10;
        m_Shadow.visible = false;
        m_Prongs.setState(PieceProngs.ProngState.SELECTED);
    }

    public void leaveSelected() {
        // Leaving selection sets DEFAULT, not TRACK; only the constructor and setType() set TRACK.
        m_State = PieceAnimator.PieceState.DEFAULT;
        setScale(0.35f, 0.35f);
        m_Mouth.setMouthType(PieceMouth.MouthType.HAPPY);
        y = 0;
        m_Shadow.visible = true;
        m_Prongs.setState(PieceProngs.ProngState.DEFAULT);
    }

    public void removeShadow() {
        // setType() re-adds the shadow, so it returns after a type change.
        removeChild(m_Shadow);
        m_Eyes.increaseBlinkTime();
    }

    public void setFlavour(boolean aFlavourOn) {

        // A false argument does nothing, so this cannot remove an existing clock.
        if (aFlavourOn) {
            AVTextureRegion texReg;
            if (m_Clock != null) {
                texReg = Assets.pieces.getTextureRegion("itemClock");
                m_Clock.setTextureRegion(texReg);
            } else
                m_Clock = new AVSprite(Assets.pieces.getTextureRegion("itemClock"));
            // The clock sits right of the origin by half its width and 35 below the body's base.
            m_Clock.setPosition(m_Clock.getWidth() / 2, -35);

            addChild(m_Clock);
        }
    }

    public void setCapsule(boolean aCapsuleOn, String color1, String color2) {

        if (aCapsuleOn) {

            if (m_Capsule != null) {
                // The texture name joins both colours; for example "red" and "blue" load
                // "capsuleredblue".
                AVTextureRegion texReg = Assets.pieces.getTextureRegion("capsule" + color1 + color2);
                m_Capsule.setTextureRegion(texReg);
            } else
                m_Capsule = new AVSprite(Assets.pieces.getTextureRegion("capsule" + color1 + color2));
            m_Capsule.setPosition(m_Capsule.getWidth() / 2, -35);

            addChild(m_Capsule);
        }
    }


}
