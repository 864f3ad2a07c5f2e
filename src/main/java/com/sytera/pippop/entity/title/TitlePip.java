/*
 * Builds and animates one decorative piece character for the title screen from a shadow, body,
 * prongs, eyes and mouth. Its slot in the four-entry layout tables fixes its scale and position.
 * Each frame, update() feeds touch input to the eyes, keeps the face parts in step with the body's
 * squash and height, and counts down timers that start bounces and colour changes. Those
 * animations are chains of transitions, each started from the previous one's completion callback.
 * Colour changes write into an exclusion array shared through setChanges so other pieces can avoid
 * the colour chosen here.
 */
package com.sytera.pippop.entity.title;

import com.sytera.core.AVGame;
import com.sytera.core.AVScreen;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.pippop.entity.menuDropper.DropDownEyes;
import com.sytera.pippop.entity.menuDropper.DropDownMouth;
import com.sytera.pippop.entity.menuDropper.DropDownProngs;
import com.sytera.pippop.entity.pieces.Piece;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Entity;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.MoveTransition;
import com.sytera.scene.transitions.ScaleTransition;
import com.sytera.texture.AVTextureRegion;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;

public class TitlePip extends Entity {

    /**
     * Created once and never replaced; only the body and face parts are swapped on a colour
     * change.
     */
    private final AVSprite m_Shadow;
    private AVSprite m_Body;
    private DropDownProngs m_Prongs;
    private DropDownEyes m_Eyes;
    private DropDownMouth m_Mouth;
    private boolean m_Bounces;
    private boolean m_Bouncing;
    private boolean m_Changes;
    /**
     * The four layout tables are indexed by the constructor's position, so it must be 0 to 3; slot
     * 2 is the only one with a positive x.
     */
    private float[] m_Scales = {1.0f, 0.7f, 0.65f, 0.5f};
    private float[] m_XPos = {0.0f, -185.0f, 200.0f, -240.0f};
    /**
     * Y values are added to -screenHeight/2. For example, position 3 on a large screen sits at
     * (-240, -h/2 + 410) with scale 0.5.
     */
    private float[] m_YPos = {160.0f, 210.0f, 350.0f, 410.0f};
    /**
     * Replaces m_YPos when the screen is small.
     */
    private float[] m_YPosSmall = {160.0f, 180.0f, 280.0f, 350.0f};
    /**
     * Overwritten in the constructor with a random 0 to 8 seconds, so bouncing pieces start out of
     * step.
     */
    private float m_ToNextBounce = 5.0f;
    private final int m_Position;
    private int m_Type;
    private float m_ToNextChange = 3.0f;
    /**
     * Held by reference from setChanges, not copied, so writes in startChange are visible to
     * whoever shares the array.
     */
    private int[] m_Excludes;
    private final boolean m_Small;
    /**
     * Indexed by type, so every type must be 0 to 6; each name plus "Body" is the texture name for
     * the body.
     */
    private static String[] m_Colors = {"blue", "green", "orange", "pink", "purple", "red", "yellow"};

    public TitlePip(int position, int[] excludes, boolean smallScreen) {
        m_Small = smallScreen;
        m_ToNextBounce = (float) (Math.random() * 8);
        m_Position = position;
        setScale(m_Scales[position], m_Scales[position]);
        if (smallScreen) {
            setPosition(m_XPos[position], -AVGame.getScreenHeight() / 2 + m_YPosSmall[position]);
        } else {
            setPosition(m_XPos[position], -AVGame.getScreenHeight() / 2 + m_YPos[position]);
        }
        m_Shadow = new AVSprite(Assets.pieces.getTextureRegion("big shadow"));
        addChild(m_Shadow);
        // Centres the shadow on the entity origin and drops it 10 units.
        m_Shadow.setPosition(-m_Shadow.getWidth() / 2, -m_Shadow.getHeight() / 2 + 10);
        // The type indexes m_Colors, and every part is built from the same type and colour.
        m_Type = Piece.getTypeFromExcluded(excludes, true);
        m_Prongs = new DropDownProngs(m_Type, m_Colors[m_Type]);

        addChild(m_Prongs);
        AVTextureRegion texReg = Assets.pieces.getTextureRegion(m_Colors[m_Type] + "Body");
        m_Body = new AVSprite(texReg);
        m_Body.setPosition(-m_Body.getWidth() / 2, 0);
        // Scaling pivots on the bottom centre, so squashes keep the feet on the ground.
        m_Body.setScaleCenter(m_Body.getWidth() / 2, 0);
        addChild(m_Body);

        m_Mouth = new DropDownMouth(m_Type, m_Colors[m_Type]);
        // The eyes get the mouth and prongs that belong to this piece.
        m_Eyes = new DropDownEyes(m_Type, m_Colors[m_Type], m_Mouth, m_Prongs);

        addChild(m_Eyes);
        addChild(m_Mouth);
    }

    public void setBounces() {
        m_Bounces = true;
    }

    public void update(float deltaTime, Camera cam) {

        Point touch = null;
        // The touch stays null when nothing is touched or no camera is given; the eyes still
        // update.
        if (Gdx.input.isTouched() && cam != null) {
            Vector3 touchPoint = new Vector3(Gdx.input.getX(), Gdx.input.getY(), 0f);
            // Converts the screen-pixel touch into world coordinates so it matches the piece's
            // space.
            cam.unproject(touchPoint);
            touch = new Point(touchPoint.x, touchPoint.y);
        }

        // The parts read the body's current scaleY and Y every frame, which makes them follow
        // squashes and hops with no transitions of their own.
        m_Eyes.update(m_Body.scaleY, m_Body.getY(), deltaTime, touch, false);
        m_Prongs.update(m_Body.scaleY, m_Body.getY());
        m_Mouth.update(m_Body.scaleY, m_Body.getY());

        if (m_Bounces) {
            m_ToNextBounce -= deltaTime;

            if (m_ToNextBounce <= 0) {
                startBounce();
                // Later bounces come every 4 to 9 seconds. That is longer than a full bounce,
                // about 1.1 seconds, so the timer never finds one still running.
                m_ToNextBounce = (float) (4f + Math.random() * 5);
            }
        }

        if (m_Changes) {
            m_ToNextChange -= deltaTime;
            if (m_ToNextChange <= 0) {
                // The first change waits 3 seconds and each later one waits 10 to 15.
                m_ToNextChange = (float) (Math.random() * 5 + 10);

                startChange();

            }
        }
    }

    // Hops off to the side, swaps to a new colour, then hops back into place.
    private void startChange() {

        // The body squashes to 0.8 height. Only then does it stretch to 1.1 while the whole entity
        // hops.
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
		        MoveTransition mt = new MoveTransition(TitlePip.this);
		        // Slot 2 hops out to the right and every other slot hops left. For example, slot 1
		        // on a large screen arcs from x=-185 through control x=-335, 100 higher, to x=-485
		        // at its base height.
		        if (m_Position != 2) {
		            if (m_Small) {
		                mt.setBezier(m_XPos[m_Position] - 150, -AVGame.getScreenHeight() / 2 + m_YPosSmall[m_Position] + 100);
		                mt.setEnd(m_XPos[m_Position] - 300, -AVGame.getScreenHeight() / 2 + m_YPosSmall[m_Position]);
		            } else {
		                mt.setBezier(m_XPos[m_Position] - 150, -AVGame.getScreenHeight() / 2 + m_YPos[m_Position] + 100);
		                mt.setEnd(m_XPos[m_Position] - 300, -AVGame.getScreenHeight() / 2 + m_YPos[m_Position]);
		            }
		        } else {
		            if (m_Small) {
		                mt.setBezier(m_XPos[m_Position] + 150, -AVGame.getScreenHeight() / 2 + m_YPosSmall[m_Position] + 100);
		                mt.setEnd(m_XPos[m_Position] + 300, -AVGame.getScreenHeight() / 2 + m_YPosSmall[m_Position]);
		            } else {
		                mt.setBezier(m_XPos[m_Position] + 150, -AVGame.getScreenHeight() / 2 + m_YPos[m_Position] + 100);
		                mt.setEnd(m_XPos[m_Position] + 300, -AVGame.getScreenHeight() / 2 + m_YPos[m_Position]);
		            }
		        }
		        mt.setDuration(0.35f);
		        AVScreen.addTransition(mt);
		        mt.setOnComplete(new DelayedCode() {
					
					@Override
					public void codeToRun() {
                        // Records the outgoing type in this slot before picking, so the picker
                        // sees it as taken.
                        m_Excludes[m_Position] = m_Type;
                        m_Type = Piece.getTypeFromExcluded(m_Excludes);

                        AVTextureRegion texReg = Assets.pieces.getTextureRegion(m_Colors[m_Type] + "Body");
                        AVSprite tempBody = new AVSprite(texReg);
                        // The pivot uses the old body's width, which is still m_Body at this
                        // point.
                        tempBody.setScaleCenter(m_Body.getWidth() / 2, 0);

                        final DropDownMouth tempMouth = new DropDownMouth(m_Type, m_Colors[m_Type]);
                        final DropDownProngs tempProngs = new DropDownProngs(m_Type, m_Colors[m_Type]);
                        final DropDownEyes tempEyes = new DropDownEyes(m_Type, m_Colors[m_Type], tempMouth, tempProngs);
                        // The old parts are removed before the new ones are added, and the new
                        // ones go in the same order as in the constructor.
                        removeChild(m_Prongs);
                        removeChild(m_Body);
                        removeChild(m_Eyes);
                        removeChild(m_Mouth);

                        tempBody.setPosition(-tempBody.getWidth() / 2, 0);
                        // The new body takes over the old body's current scale, so the swap shows
                        // no jump in size.
                        tempBody.setScale(m_Body.getScaleX(), m_Body.getScaleY());

                        m_Body = tempBody;
                        m_Eyes = tempEyes;
                        m_Mouth = tempMouth;
                        m_Prongs = tempProngs;

                        addChild(m_Prongs);
                        addChild(m_Body);
                        addChild(m_Eyes);
                        addChild(m_Mouth);

                        // Waits one second off to the side with the new colour before hopping
                        // back.
                        CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {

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
                                MoveTransition mt = new MoveTransition(TitlePip.this);
                                // The return arc uses the same control point as the outward hop,
                                // but the end point is the slot's original position.
                                if (m_Position != 2) {
                                    if (m_Small) {
                                        mt.setBezier(m_XPos[m_Position] - 150, -AVGame.getScreenHeight() / 2 + m_YPosSmall[m_Position] + 100);
                                    } else {
                                        mt.setBezier(m_XPos[m_Position] - 150, -AVGame.getScreenHeight() / 2 + m_YPos[m_Position] + 100);
                                    }
                                } else {
                                    if (m_Small) {
                                        mt.setBezier(m_XPos[m_Position] + 150, -AVGame.getScreenHeight() / 2 + m_YPosSmall[m_Position] + 100);
                                    } else {
                                        mt.setBezier(m_XPos[m_Position] + 150, -AVGame.getScreenHeight() / 2 + m_YPos[m_Position] + 100);
                                    }
                                }
                                if (m_Small) {
                                    mt.setEnd(m_XPos[m_Position], -AVGame.getScreenHeight() / 2 + m_YPosSmall[m_Position]);
                                } else {
                                    mt.setEnd(m_XPos[m_Position], -AVGame.getScreenHeight() / 2 + m_YPos[m_Position]);
                                }
                                mt.setDuration(0.35f);
                                AVScreen.addTransition(mt);
                                	}
                                });
                            }
                        });
                        
                        cd.setDuration(1f);
                        AVScreen.addTransition(cd);
                    }
                });
            }
        });
    }

    public void startBounce() {
        // The guard drops any call made while a bounce is still running; land() clears the flag at
        // the very end of the chain.
        if (!m_Bouncing) {
            m_Bouncing = true;
            m_Prongs.setState(DropDownProngs.ProngState.SWAP_ME);

            // Sequence: squash for 0.2 s, then stretch for 0.1 s while the body rises for 0.3 s,
            // falls for 0.3 s, then land().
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
                    // Only the body moves, not the entity, so the shadow and slot position stay
                    // put.
                    MoveTransition mt = new MoveTransition(m_Body);
                    // The scale transitions keep scaleX at 1, so this is -width/2, the
                    // constructor's offset, and the hop is purely vertical, 80 units up.
                    mt.setEnd(-m_Body.getWidth() / 2 / m_Body.scaleX, 80);
                    mt.setDuration(0.3f);
                    mt.setOnComplete(new DelayedCode() {
            			
            			@Override
            			public void codeToRun() {
                        MoveTransition mt = new MoveTransition(m_Body);
                        // Returns the body to ground level, y=0.
                        mt.setEnd(-m_Body.getWidth() / 2 / m_Body.scaleX, 0);
                        mt.setDuration(0.3f);
                        mt.setOnComplete(new DelayedCode() {
                			
                			@Override
                			public void codeToRun() {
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

    public void land() {
        ScaleTransition st3 = new ScaleTransition(m_Body);
        // No start is set, so the squash begins from whatever scale the body has after the 1.1
        // stretch.
        st3.setEnd(1, 0.8f);
        st3.setDuration(0.1f);
        AVScreen.addTransition(st3);
        st3.setOnComplete(new DelayedCode() {
			
			@Override
			public void codeToRun() {
				ScaleTransition st4 = new ScaleTransition(m_Body);
		        st4.setStart(1, 0.8f);
		        st4.setEnd(1, 1f);
		        st4.setDuration(0.2f);
		        AVScreen.addTransition(st4);
		        st4.setOnComplete(new DelayedCode() {
					
					@Override
					public void codeToRun() {
						// Clears the flag only after the body is back to scale 1, which re-enables
						// startBounce.
						m_Bouncing = false;
					}
				});
			}
		});
    }

    public int getType() {
        return m_Type;
    }

    /**
     * Also turns on the change timer. This must be called before any change runs, because
     * startChange writes into m_Excludes.
     */
    public void setChanges(int[] excludes) {
        m_Changes = true;
        m_Excludes = excludes;
    }

    public void triggerSpeech() {
        // Shows the small mouth for half a second, then switches it to happy.
        m_Mouth.setMouthType(DropDownMouth.MouthType.SMALL);
        CodeOnEndOfTransition cd = new CodeOnEndOfTransition(new DelayedCode() {
        	@Override
        	public void codeToRun() {
                m_Mouth.setMouthType(DropDownMouth.MouthType.HAPPY);
        	}
        });
        cd.setDuration(0.5f);
        AVScreen.addTransition(cd);
    }
}
