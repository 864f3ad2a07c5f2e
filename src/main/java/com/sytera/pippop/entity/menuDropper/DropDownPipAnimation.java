/*
 * Builds one pip character from texture regions whose names start with a colour picked by its
 * type: a ground shadow, prongs, a body, eyes and a mouth. The body scales vertically about its
 * bottom centre, and each update passes its vertical scale and y to the eyes, prongs and mouth so
 * the face follows each squash and stretch. The shadow is held at ground level while the entity
 * moves and fades in as the pip nears the ground. land and leave chain scale and move transitions
 * through onComplete callbacks, and leave ends by calling DropDownPip.notifyPipLeft.
 */
package com.sytera.pippop.entity.menuDropper;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.pippop.Settings;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.texture.AVTextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

public class DropDownPipAnimation extends Entity {

    public enum PieceState {
        GRABBED, DROPPED, SWAP_ME, SHUFFLE, TRACK, GAME_OVER, DEFAULT
    }

    /**
     * Indexed by type, so valid types run from 0 to 6.
     */
    private static String[] m_Colors = {"blue", "green", "orange", "pink", "purple", "red", "yellow"};

    private DropDownProngs m_Prongs;
    private AVSprite m_Body;
    private AVSprite m_Shadow;
    private DropDownMouth m_Mouth;
    private DropDownEyes m_Eyes;

    private int m_Type;

    public DropDownPipAnimation() {
        this(Settings.dailyLuckyPip);
    }

    public DropDownPipAnimation(int type) {
        // A type above 6 falls back to 0, and the stored Settings value is reset as well.
        if(type > m_Colors.length - 1) {
            Settings.dailyLuckyPip = 0;
            type = 0;
        }

        m_Shadow = new AVSprite(Assets.pieces.getTextureRegion("big shadow"));
        addChild(m_Shadow);
        m_Shadow.setPosition(-m_Shadow.getWidth() / 2, -AVGame.getScreenHeight() / 2 + 10);

        m_Type = type;

        m_Prongs = new DropDownProngs(m_Type, m_Colors[m_Type]);
        addChild(m_Prongs);

        AVTextureRegion texReg = Assets.pieces.getTextureRegion(m_Colors[m_Type] + "Body");

        m_Body = new AVSprite(texReg);
        m_Body.setPosition(-m_Body.getWidth() / 2, 0);
        // Vertical scaling pivots on the body's bottom centre, so squashes keep its base at y = 0.
        m_Body.setScaleCenter(m_Body.getWidth() / 2, 0);
        addChild(m_Body);

        m_Mouth = new DropDownMouth(m_Type, m_Colors[m_Type]);

        // The eyes get the mouth and prongs so they can reset them on frames without a touch.
        m_Eyes = new DropDownEyes(m_Type, m_Colors[m_Type], m_Mouth, m_Prongs);
        addChild(m_Eyes);
        addChild(m_Mouth);

        // A zero-time update with no camera places the face parts and shadow without reading touch
        // input.
        update(0, null);
    }

    public void update(float deltaTime, Camera cam) {
        // Subtracting the entity's own y keeps the shadow at a fixed height near the bottom of the
        // screen while the pip moves.
        m_Shadow.setPosition(-m_Shadow.getWidth() / 2, -y -AVGame.getScreenHeight() / 2 + 20 - m_Shadow.getHeight() / 2);

        float alph = 0;

        float max = -AVGame.getScreenHeight() / 2 + 150;

        if(y < max) {
            //we have a shadow.
            float min = -AVGame.getScreenHeight() / 2 + 20;

            // Alpha rises from 0 at 150 above the bottom to 1 at 20 above it; with a screen height
            // of 800, max is -250 and min is -380, so y = -315 gives 1 - 65 / 130 = 0.5.
            alph = 1 - (y - min) / (max - min);
        }

        m_Shadow.setAlpha(alph);

        Point touch = null;
        // Touch is read only when a camera is supplied; unproject turns screen coordinates into
        // world coordinates.
        if(Gdx.input.isTouched() && cam != null) {
            Vector3 touchPoint = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0);
            cam.unproject(touchPoint);

            touch = new Point(touchPoint.x, touchPoint.y);
        }

        m_Eyes.update(m_Body.scaleY, m_Body.getY(), deltaTime, touch, true);

        m_Prongs.update(m_Body.scaleY, m_Body.getY());
        m_Mouth.update(m_Body.scaleY, m_Body.getY());
    }

    public void land() {
        // Squashes the body to 0.8 of its height in 0.1 s, then restores full height in 0.2 s.
        ScaleTransition st3 = new ScaleTransition(m_Body);
        st3.setEnd(1, 0.8f);
        st3.setDuration(0.1f);
        AVScreen.addTransition(st3);
        st3.setOnComplete(new DelayedCode() {
            @Override
            public void codeToRun() {
                ScaleTransition st4 = new ScaleTransition(m_Body);
                st4.setStart(1, 0.8f);
                st4.setEnd(1, 1);
                st4.setDuration(0.2f);
                AVScreen.addTransition(st4);
            }
        });
    }

    /**
     * Plays two hops to the right: each squashes the body to 0.8 in 0.2 s, then stretches it to
     * 1.1 while moving along a curve. The first hop ends at half the screen width, 20 above the
     * bottom; the second ends at the full width, on the bottom edge. Only then is the owner told
     * that the pip has left.
     */
    public void leave(final DropDownPip drop) {
        ScaleTransition st1 = new ScaleTransition(m_Body);
        st1.setStart(1, 1);
        st1.setEnd(1, 0.8f);
        st1.setDuration(0.2f);
        AVScreen.addTransition(st1);
        st1.setOnComplete(new DelayedCode() {
            @Override
            public void codeToRun() {
                ScaleTransition st2 = new ScaleTransition(m_Body);
                st2.setStart(1, 0.8f);
                st2.setEnd(1, 1.1f);
                st2.setDuration(0.1f);
                AVScreen.addTransition(st2);

                MoveTransition mt = new MoveTransition(DropDownPipAnimation.this);
                // The curve's control point sits at a quarter of the screen width and 150 above
                // the bottom; with a width of 480 it is at x = 120 minus half the pip's width.
                mt.setBezier(AVGame.getScreenWidth() / 4 - getWidth() / 2, -AVGame.getScreenHeight() / 2 + 150);
                mt.setEnd(AVGame.getScreenWidth() / 2 - getWidth() / 2, -AVGame.getScreenHeight() / 2 + 20);
                mt.setDuration(0.35f);
                AVScreen.addTransition(mt);
                mt.setOnComplete(new DelayedCode() {
                    @Override
                    public void codeToRun() {
                        ScaleTransition st1 = new ScaleTransition(m_Body);
                        st1.setStart(1, 1);
                        st1.setEnd(1, 0.8f);
                        st1.setDuration(0.2f);
                        AVScreen.addTransition(st1);
                        st1.setOnComplete(new DelayedCode() {
                            @Override
                            public void codeToRun() {
                                ScaleTransition st2 = new ScaleTransition(m_Body);
                                st2.setStart(1, 0.8f);
                                st2.setEnd(1, 1.1f);
                                st2.setDuration(0.1f);
                                AVScreen.addTransition(st2);

                                MoveTransition mt = new MoveTransition(DropDownPipAnimation.this);
                                mt.setBezier(AVGame.getScreenWidth() * 0.75f - getWidth() / 2, -AVGame.getScreenHeight() / 2 + 150);
                                mt.setEnd(AVGame.getScreenWidth() - getWidth() / 2, -AVGame.getScreenHeight() / 2);
                                mt.setDuration(0.35f);
                                AVScreen.addTransition(mt);
                                mt.setOnComplete(new DelayedCode() {
                                    @Override
                                    public void codeToRun() {
                                        // Hands the pip back so the owner removes it and reports
                                        // to the screen.
                                        drop.notifyPipLeft(DropDownPipAnimation.this);

                                    }
                                });
                            }
                        });

                    }
                });


            }
        });
    }
}
