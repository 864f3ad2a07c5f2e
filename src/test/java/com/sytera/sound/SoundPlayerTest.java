/*
 * Replaces Gdx.files with a proxy that turns any path into a FileHandle, and Gdx.audio with one
 * whose every method returns a Sound proxy that records its file's path on each play. Slot 5 is
 * then loaded with files a, b and c. The tests call playSound(5) repeatedly and compare the
 * recorded order. By default the files play in turn; in RANDOM mode there must be no immediate
 * repeats, all three files must be used, and at least one step must break the a-b-c cycle.
 */
package com.sytera.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Which file of a sound slot each playSound plays, on a Gdx.audio that records the plays.
 */
public class SoundPlayerTest
{
    private final List<String> m_Played = new ArrayList<String>();
    private SoundPlayer m_Player;

    @Before
    public void setUp()
    {
        Gdx.files = (Files)Proxy.newProxyInstance(Files.class.getClassLoader(), new Class<?>[]{Files.class},
                (proxy, method, args) -> new FileHandle((String)args[0]));
        Gdx.audio = (Audio)Proxy.newProxyInstance(Audio.class.getClassLoader(), new Class<?>[]{Audio.class},
                (proxy, method, args) -> recordingSound(((FileHandle)args[0]).path()));
        m_Player = new SoundPlayer();
        m_Player.loadSound(5, new String[]{"a", "b", "c"});
    }

    private Sound recordingSound(final String name)
    {
        return (Sound)Proxy.newProxyInstance(Sound.class.getClassLoader(), new Class<?>[]{Sound.class},
                (proxy, method, args) ->
                {
                    if (method.getName().equals("play"))
                    {
                        m_Played.add(name);
                    }
                    // play returns a long sound id, so methods returning long get 0 and all others
                    // get null.
                    return method.getReturnType() == long.class ? 0L : null;
                });
    }

    private void play(int times)
    {
        for (int i = 0; i < times; i++)
        {
            m_Player.playSound(5);
        }
    }

    @After
    public void restoreGdx()
    {
        Gdx.files = null;
        Gdx.audio = null;
    }

    @Test
    public void filesPlayInTurnByDefault()
    {
        play(7);
        assertEquals(List.of("a", "b", "c", "a", "b", "c", "a"), m_Played);
    }

    @Test
    public void randomModeNeverRepeatsAndIsNotInTurn()
    {
        m_Player.setSoundPlayMode(5, SoundPlayerInterface.AVPlayMode.RANDOM);
        play(60);
        for (int i = 1; i < m_Played.size(); i++)
        {
            assertNotEquals(m_Played.get(i - 1), m_Played.get(i));
        }
        // Over 60 plays, every one of the three files must come up.
        assertEquals(3, new HashSet<String>(m_Played).size());
        boolean outOfTurn = false;
        for (int i = 1; i < m_Played.size(); i++)
        {
            // The file expected in turn is the letter after the previous one in "abc", with c
            // wrapping to a; for example, after b the cycle wants c, so a playing next is out of
            // turn.
            outOfTurn |= m_Played.get(i).charAt(0) != "abc".charAt(("abc".indexOf(m_Played.get(i - 1)) + 1) % 3);
        }
        assertTrue(outOfTurn);
    }
}
