/*
 * Runs a libGDX game loop that hands each frame to one current AVScreen, and keeps static screen
 * sizes used to map centred game coordinates to pixels. create makes the game its own input
 * processor, catches the back key and takes the start screen from the subclass. render then calls,
 * on that screen, checkTouches, updateTransitions, updateUpdateables, update and present in that
 * order, reacts to the back key once per press, and then advances the queued CodeOnEndOfTransition
 * objects. The size fields are static, so every instance shares them.
 */
package com.sytera.core;

import com.sytera.scene.transitions.CodeOnEndOfTransition;
import com.sytera.sound.SoundPlayer;
import com.sytera.sound.SoundPlayerInterface;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;

import java.util.ArrayList;

public abstract class AVGame implements ApplicationListener, InputProcessor
{
	private static final String TAG = "Game";

	public enum Platform
	{
		ANDROID,
		AMAZON,
		DESKTOP,
		IOS
	}

    private static int SCREEN_WIDTH = 1280;
    private static int SCREEN_HEIGHT = 720;
    protected static int ACTUAL_SCREEN_WIDTH = 1280;
    protected static int ACTUAL_SCREEN_HEIGHT = 720;
    /**
     * Selects the branch in setScreenSize and getSizeRatio, so it has to be set before
     * setScreenSize runs.
     */
    public static boolean m_Landscape = false;

    
    private static Platform s_Platform;

    private boolean m_BackPressed = false;
    protected AVScreen m_Screen;
    protected SoundPlayerInterface m_SoundPlayer;
    /**
     * Advanced every frame by doMyDelayedStuff; nothing in this class removes entries.
     */
    private final ArrayList<CodeOnEndOfTransition> m_Delayed;

    protected AndroidActivityBase m_Base;

    public AVGame(AndroidActivityBase base, SoundPlayerInterface soundPlayer, Platform platform)
    {
        s_Platform = platform;
        m_Delayed = new ArrayList<CodeOnEndOfTransition>();
        m_SoundPlayer = soundPlayer;
        m_Base = base;
    }
    
    public static int getScreenWidth()
    {
        return SCREEN_WIDTH;
    }
    
    public static int getScreenHeight()
    {
        return SCREEN_HEIGHT;
    }

    public static int getActualScreenWidth()
    {
        return ACTUAL_SCREEN_WIDTH;
    }

    public static int getActualScreenHeight()
    {
        return ACTUAL_SCREEN_HEIGHT;
    }

    public static Platform getPlatform()
    {
    	return s_Platform;
    }

    /**
     * Treats game x as centred on the screen: with both widths 1280, x = 0 gives 640 and x = -640
     * gives 0.
     */
    public static float convertGameXToScreenX(float xPos)
    {
        return ((xPos + (SCREEN_WIDTH / 2f)) / SCREEN_WIDTH) * ACTUAL_SCREEN_WIDTH;
    }

    /**
     * Negates y first, so positive game y points up: with both heights 720, y = 360 gives 0 and y
     * = 0 gives 360.
     */
    public static float convertGameYToScreenY(float yPos)
    {
        return (((yPos * -1.f) + (SCREEN_HEIGHT / 2f)) / SCREEN_HEIGHT) * ACTUAL_SCREEN_HEIGHT;
    }

    /**
     * Both branches swap if needed so the larger side ends up in ACTUAL_SCREEN_HEIGHT. In
     * portrait, a 1080 x 1920 screen needs no swap, the ratio is 720 / 1080 and SCREEN_HEIGHT
     * comes out at about 1280 beside a fixed SCREEN_WIDTH of 720. The landscape branch fixes
     * SCREEN_HEIGHT at 720 instead.
     */
    public static void setScreenSize(int width, int height)
    {
        if (m_Landscape)
        {
	        ACTUAL_SCREEN_WIDTH = width;
	        ACTUAL_SCREEN_HEIGHT = height;
	        if (ACTUAL_SCREEN_WIDTH > ACTUAL_SCREEN_HEIGHT)
	        {
	            int temp = ACTUAL_SCREEN_HEIGHT;
	            ACTUAL_SCREEN_HEIGHT = ACTUAL_SCREEN_WIDTH;
	            ACTUAL_SCREEN_WIDTH = temp;
	        }
	
	        SCREEN_HEIGHT = 720;	
	        float sizeRatio = getSizeRatio();	
	        SCREEN_WIDTH = (int)(width * sizeRatio);
        }
        else
        {
	        ACTUAL_SCREEN_WIDTH = width;
	        ACTUAL_SCREEN_HEIGHT = height;
	        if (ACTUAL_SCREEN_HEIGHT < ACTUAL_SCREEN_WIDTH)
	        {
	            int temp = ACTUAL_SCREEN_HEIGHT;
	            ACTUAL_SCREEN_HEIGHT = ACTUAL_SCREEN_WIDTH;
	            ACTUAL_SCREEN_WIDTH = temp;
	        }
	
	        SCREEN_WIDTH = 720;	
	        float sizeRatio = getSizeRatio();	
	        SCREEN_HEIGHT = (int)(height * sizeRatio);        	
        }
    }

    /**
     * Scale from real pixels to the fixed virtual side: 1280 over the stored height in landscape,
     * or 720 over the stored width in portrait.
     */
    public static float getSizeRatio()
    {
    	float sizeRatio;
		if (m_Landscape)
		{
			sizeRatio = 1280 / (float)ACTUAL_SCREEN_HEIGHT;
		}
		else
		{
        	sizeRatio = 720 / (float)ACTUAL_SCREEN_WIDTH;
		}
    	return sizeRatio;
    }

    public AndroidActivityBase getBase()
    {
        return m_Base;
    }

    /**
     * Pauses and disposes the current screen before replacing it, so create must already have set
     * m_Screen. The new screen gets no resume call here.
     */
    public void setScreen(AVScreen newScreen)
    {
        getBase().getNativeControlManager().establishScreenSize();
        m_Screen.pause();
        m_Screen.dispose();
        m_Screen = newScreen;
    }

    public void setSoundPlayer(SoundPlayer soundPlayer)
    {
        m_SoundPlayer = soundPlayer;
    }

    public abstract AVScreen getStartScreen();

    public abstract void save();

    @Deprecated
    public SoundPlayerInterface getSoundPlayer()
    {
        return m_SoundPlayer;
    }

    @Override
    public void create()
    {
        Gdx.input.setInputProcessor(this);
       	Gdx.input.setCatchBackKey(true);

        // render dereferences m_Screen on every frame without a check, so getStartScreen must not
        // return null.
        m_Screen = getStartScreen();
    }

    @Override
    public void resize(int width, int height)
    {
    }

    @Override
    public void resume()
    {
        if(m_Screen != null)
    	{
    		m_Screen.resume();
    	}
        if(m_SoundPlayer != null)
        {
            m_SoundPlayer.resumeMusic(false);
        }
    }

    @Override
    public void render()
    {
    	m_Screen.checkTouches();
        m_Screen.updateTransitions(Gdx.graphics.getDeltaTime());
        m_Screen.updateUpdateables(Gdx.graphics.getDeltaTime());
        m_Screen.update(Gdx.graphics.getDeltaTime());
        m_Screen.present(Gdx.graphics.getDeltaTime());
        
        // m_BackPressed turns a held key into one event: backPressed runs on the first frame the
        // key is down, and again only after a frame with it released.
        if(Gdx.input.isKeyPressed(Input.Keys.BACK))    
        {
        	if(!m_BackPressed)
        	{
                m_BackPressed = true;
                m_Screen.backPressed();
        	}
        }
        else
        {
            m_BackPressed = false;
        }

        doMyDelayedStuff(Gdx.graphics.getDeltaTime());        
    }

    public void addDelayed(CodeOnEndOfTransition cd)
    {
        m_Delayed.add(cd);
    }

    /**
     * The size is reread on each pass, so an object added during an update is also advanced in the
     * same frame.
     */
    private void doMyDelayedStuff(float deltaTime)
    {
        for(int i = 0; i < m_Delayed.size(); i++)
        {
            m_Delayed.get(i).update(deltaTime);
        }
    }

    @Override
    public void pause()
    {
        if(m_SoundPlayer != null)
        {
            m_SoundPlayer.pauseMusic(true);
        }
        if(m_Screen != null)
        {
            m_Screen.pause();
        }
    }

    @Override
    public void dispose()
    {
        m_Screen.dispose();
    }

    /**
     * Unlike setScreen, the old screen is only paused, not disposed, and no reference to it is
     * kept here.
     */
    public void pushScreen(AVScreen newScreen)
    {
        m_Screen.pause();
        m_Screen = newScreen;
    }
}
