/*
 * Draws one or two prongs for a piece and keeps them swinging. After a random delay of up to half
 * a second the first wiggle starts. Each wiggle rotates the prongs out and back; once a prong is
 * back, update starts the next cycle. setState sets how long each half-swing takes, and update
 * keeps the prongs at a body-scaled height.
 */
package com.sytera.pippop.entity.pieces;

import com.sytera.core.AVScreen;
import com.sytera.math.Point;
import com.sytera.pippop.Assets;
import com.sytera.scene.AVColor;
import com.sytera.scene.AVSprite;
import com.sytera.scene.Layer;
import com.sytera.scene.Tintable;
import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.scene.transitions.DelayedCode;
import com.sytera.scene.transitions.RotationTransition;

public class PieceProngs extends Layer implements Tintable {

	private AVSprite[] m_Prongs;
	/**
	 * Prongs per type; each row of m_Position and m_RotatePosition must have this many entries.
	 */
	private int[] m_ProngCount = { 2, 2, 2, 1, 2, 1, 2, 2 };

	private Point m_Position[][] = {
			{ new Point(-120, 140), new Point(-70, 155) },
			{ new Point(-120, 100), new Point(35, 120) }, {
			new Point(-80, 160), new Point(10, 160) }, {
					new Point(-50, 160)
			}, { new Point(-120, 160), new Point(10, 160) },
			{ new Point(-95, 165) }, { new Point(-120, 160), new Point(0, 150) },
			{ new Point(-85, 150), new Point(15, 150) } };

	/**
	 * Rotation pivot for each prong, per type, passed to setRotationCenter.
	 */
	private Point m_RotatePosition[][] = {
			{ new Point(50, 10), new Point(40, 10 ) },
			{ new Point(58, 10 ), new Point(28, 10 ) }, {
				new Point(59, 10 ), new Point(10, 10 ) }, {
					new Point(54, 10 )
			}, { new Point(93, 10 ), new Point(10, 10 ) },
			{ new Point(60, 10 ) }, { new Point(93, 10 ), new Point(10, 10 ) },
			{ new Point(55, 10 ), new Point(10, 10 ) } };
			
	private int m_Type;
	/**
	 * Duration in seconds of each half-swing; a smaller value swings faster.
	 */
	private float m_ProngSpeed=0.4f;
	
	private ProngState m_CurrentState=ProngState.DEFAULT;
	public enum ProngState {DEFAULT, SWAP_ME, SPECIAL, NEAR_SPECIAL, SELECTED, LOW_TIME};
	private boolean m_CanWiggle;

	public PieceProngs(final int type, final String color) {
		m_Type = type;
		m_Prongs = new AVSprite[m_ProngCount[type]];
		for (int i = 0; i < m_Prongs.length; i++) {
			m_Prongs[i] = new AVSprite(Assets.pieces.getTextureRegion(color
					+ "Prongs" + (i + 1)));
			addChild(m_Prongs[i]);
			m_Prongs[i].setPosition((float)m_Position[type][i].x,(float)m_Position[type][i].y);
			m_Prongs[i].setRotationCenter((float)m_RotatePosition[type][i].x, (float)m_RotatePosition[type][i].y);
		}
		// Runs wiggle when this transition's random duration of 0 to 0.5 s ends, so pieces do not
		// all start together.
		final CodeOnEndOfTransition cd=new CodeOnEndOfTransition(new DelayedCode() {
			
			@Override
			public void codeToRun() {
				wiggle();			
			}
		});
		
		cd.setDuration((float)(Math.random()*0.5));
		AVScreen.addTransition(cd);
	}
	
	public void setState(ProngState state)
	{
		// DEFAULT cannot replace LOW_TIME, SELECTED or SPECIAL. Those states, with their speed,
		// hold until some other non-DEFAULT state is set.
		if(state==ProngState.DEFAULT &&(m_CurrentState==ProngState.LOW_TIME || m_CurrentState==ProngState.SELECTED || m_CurrentState==ProngState.SPECIAL))
			return;
		
		// LOW_TIME at 0.15 gives a full out-and-back of 0.3 s, against 0.8 s for DEFAULT.
		switch(state)
		{
		case DEFAULT:
			m_ProngSpeed=0.4f;
			break;
		case LOW_TIME:
			m_ProngSpeed=0.15f;
			break;
		case NEAR_SPECIAL:
			m_ProngSpeed=0.22f;
			break;
		case SELECTED:
			m_ProngSpeed=0.3f;
			break;
		case SPECIAL:
			m_ProngSpeed=0.2f;
			break;
		case SWAP_ME:
			m_ProngSpeed=0.2f;
			break;
		default:
			m_ProngSpeed=0.4f;
			break;
		}
		
		m_CurrentState=state;
		
	}

	public void wiggle() {
	// Cleared so update does not start another cycle while this one runs.
	m_CanWiggle=false;
		for ( int i = 0; i < m_Prongs.length; i++) {
			final int pos=i;
			float targetRotation;
			// The first prong swings to +20 and any other to -20, so a pair moves apart.
			if(i==0)
				targetRotation=20;
			else
				targetRotation=-20;
			
			RotationTransition rt=new RotationTransition(m_Prongs[i]);
			rt.setEnd(targetRotation);
			// The speed is read when each transition is created, so a state change takes effect
			// from the next half-swing.
			rt.setDuration(m_ProngSpeed);
			rt.setOnComplete(new DelayedCode() {
				
				@Override
				public void codeToRun() {
					RotationTransition rt=new RotationTransition(m_Prongs[pos]);
					rt.setEnd(0);
					rt.setDuration(m_ProngSpeed);
					AVScreen.addTransition(rt);
					
					rt.setOnComplete(new DelayedCode() {
						
						@Override
						public void codeToRun() {
							// Any prong that finishes sets the flag, so with two prongs the next
							// cycle can start as soon as the first one is back.
							m_CanWiggle=true;
							
						}
					});
											
				}
			});
			AVScreen.addTransition(rt);
		}		
	}

	public void update(float bodyScale, float bodyY) {
		// Only y follows the body scale and position; x stays fixed.
		for (int i = 0; i < m_Prongs.length; i++)
			m_Prongs[i].setPosition((float)m_Position[m_Type][i].x,
					(float)m_Position[m_Type][i].y * bodyScale + bodyY);
		
		if(m_CanWiggle)
			wiggle();
	}

	@Override
	public void setTint(final float r, final float g, final float b,
			final float a) {
		for (int i = 0; i < m_Prongs.length; i++)
			m_Prongs[i].setTint(r, g, b, a);
	}

	@Override
	public void setTint(final AVColor c) {
		setTint(c.r, c.g, c.b, c.a);
	}
}
