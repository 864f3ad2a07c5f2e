/*
 * Keeps two id-keyed tables of libGDX Music and Sound objects plus one current-music pointer.
 * Effects are fire-and-forget: playSound picks a file by the slot's mode and plays it at the
 * effects volume. Music goes through updateCurrentMusic, which plays or pauses the current track
 * from two pause flags, so startMusic, pauseMusic and resumeMusic only change state and then call
 * it. A track's end is seen through its completion listener.
 */
package com.sytera.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.sytera.scene.transitions.DelayedCode;

import java.util.HashMap;
import java.util.Random;

/**
 * Sound player on libGDX audio (Gdx.audio), with the files read through Gdx.files.internal. It
 * works on any libGDX backend; AVSoundPlayer adds what Android needs. Loading needs Gdx.audio, so
 * it happens in the game's create(), not in the constructor. Calls come from the game thread.
 */
public class SoundPlayer implements SoundPlayerInterface
{
    /**
     * One music slot: a single track.
     */
    private static class MusicSlot
    {
        Music m_Track;
        /**
         * Loop flag as loaded, kept so that setMusicComplete can restore looping when its code is
         * cleared.
         */
        boolean m_Loop;
        DelayedCode m_OnComplete;
        /** Own volume, or below 0 to follow the music volume. */
        float m_Volume = -1;
    }

    /**
     * One sound slot: its files, how to pick among them, and the last one played.
     */
    private static class SoundSlot
    {
        Sound[] m_Files;
        AVPlayMode m_Mode = AVPlayMode.SEQUENTIAL;
        /**
         * -1 means nothing has played yet: SEQUENTIAL then starts at (-1 + 1) % count = 0, and
         * RANDOM picks among all the files.
         */
        int m_Last = -1;
    }

    private final HashMap<Integer, MusicSlot> m_Music = new HashMap<Integer, MusicSlot>();
    private final HashMap<Integer, SoundSlot> m_Sounds = new HashMap<Integer, SoundSlot>();
    private final Random m_Random = new Random();

    private float m_MusicVolume = 1f;
    private float m_SfxVolume = 1f;
    /** Slot of the current music, or -1 for none. */
    private int m_CurrentMusic = -1;
    /**
     * One pause flag per cause; the current music plays only while both are false.
     */
    private boolean m_SystemPaused = false;
    private boolean m_GamePaused = false;

    /**
     * A music slot is one track, so only the first file is used.
     */
    @Override
    public void loadBGM(final int id, String[] files, boolean loop)
    {
        final MusicSlot slot = new MusicSlot();
        // files must hold at least one path; an empty array throws here before anything is stored.
        slot.m_Track = Gdx.audio.newMusic(Gdx.files.internal(files[0]));
        slot.m_Loop = loop;
        slot.m_Track.setLooping(loop);
        slot.m_Track.setVolume(m_MusicVolume);
        // The listener holds this slot's id, so it clears the pointer only while this id is still
        // current.
        slot.m_Track.setOnCompletionListener(new Music.OnCompletionListener()
        {
            @Override
            public void onCompletion(Music music)
            {
                // A finished current track is no longer current, so a resume does not replay it.
                if (m_CurrentMusic == id)
                {
                    m_CurrentMusic = -1;
                }
                if (slot.m_OnComplete != null)
                {
                    slot.m_OnComplete.codeToRun();
                }
            }
        });
        // Reloading an id disposes the old track after the new one is stored; m_CurrentMusic keeps
        // the id and so now names the new track, which is not started here.
        MusicSlot old = m_Music.put(id, slot);
        if (old != null)
        {
            old.m_Track.dispose();
        }
    }

    @Override
    public void loadSound(int id, String[] files)
    {
        SoundSlot slot = new SoundSlot();
        slot.m_Files = new Sound[files.length];
        for (int i = 0; i < files.length; i++)
        {
            slot.m_Files[i] = Gdx.audio.newSound(Gdx.files.internal(files[i]));
        }
        // Same replacement rule for sounds: every file of the old slot is disposed.
        SoundSlot old = m_Sounds.put(id, slot);
        if (old != null)
        {
            for (int i = 0; i < old.m_Files.length; i++)
            {
                old.m_Files[i].dispose();
            }
        }
    }

    @Override
    public void pauseMusic(boolean system)
    {
        if (system)
        {
            m_SystemPaused = true;
        }
        else
        {
            m_GamePaused = true;
        }
        updateCurrentMusic();
    }

    @Override
    public void resumeMusic(boolean all)
    {
        // The app's pause is lifted on any resume. Example: the round is paused, then the app
        // leaves and comes back; resumeMusic(false) clears only the app flag, so the music stays
        // paused until resumeMusic(true).
        m_SystemPaused = false;
        if (all)
        {
            m_GamePaused = false;
        }
        updateCurrentMusic();
    }

    @Override
    public void playMusic(int id)
    {
        MusicSlot slot = m_Music.get(id);
        if (slot != null)
        {
            // Ignores both pause flags and leaves m_CurrentMusic as it is.
            slot.m_Track.play();
        }
    }

    /**
     * Unknown ids play nothing.
     */
    @Override
    public void playSound(int id)
    {
        SoundSlot slot = m_Sounds.get(id);
        // A slot loaded with no files plays nothing, so the modulo below never sees a count of 0.
        if (slot == null || slot.m_Files.length == 0)
        {
            return;
        }
        int count = slot.m_Files.length;
        int index;
        if (slot.m_Mode == AVPlayMode.RANDOM && count > 1)
        {
            // Picks among the files other than the last one, so no file plays twice in a row.
            index = m_Random.nextInt(slot.m_Last < 0 ? count : count - 1);
            // Example: with 3 files and last 1, nextInt(2) gives 0 or 1, and 1 is shifted to 2, so
            // file 0 or file 2 plays.
            if (slot.m_Last >= 0 && index >= slot.m_Last)
            {
                index++;
            }
        }
        else
        {
            // Also used for RANDOM with a single file. Example: with 3 files and last 2, (2 + 1) %
            // 3 = 0.
            index = (slot.m_Last + 1) % count;
        }
        slot.m_Last = index;
        // The effects volume is read at play time, which is why setSfxVolume needs no loop over
        // the slots.
        slot.m_Files[index].play(m_SfxVolume);
    }

    /**
     * Also lifts the game's pause, so the new music is heard at once; a pause of the app itself
     * still holds it until the app comes back.
     */
    @Override
    public void startMusic(int id)
    {
        MusicSlot slot = m_Music.get(id);
        if (slot == null)
        {
            return;
        }
        if (m_CurrentMusic != id)
        {
            // With no current music this looks up -1, which finds no slot unless one was loaded
            // under that id.
            MusicSlot old = m_Music.get(m_CurrentMusic);
            if (old != null)
            {
                old.m_Track.stop();
            }
            // The new track is stopped first so that it starts from its beginning, not from a
            // position left by playMusic or an earlier pause.
            slot.m_Track.stop();
            m_CurrentMusic = id;
        }
        // updateCurrentMusic then plays the track unless the app's pause is still on.
        m_GamePaused = false;
        updateCurrentMusic();
    }

    @Override
    public void stopMusic(int id)
    {
        MusicSlot slot = m_Music.get(id);
        if (slot != null)
        {
            slot.m_Track.stop();
        }
        if (m_CurrentMusic == id)
        {
            // Clearing the pointer keeps a later resume from restarting the stopped track.
            m_CurrentMusic = -1;
        }
    }

    @Override
    public void setIndividualMusicVolume(int id, float volume)
    {
        MusicSlot slot = m_Music.get(id);
        if (slot != null)
        {
            slot.m_Volume = volume;
            // The track takes the value at once; for a volume of 0 or more, setMusicVolume skips
            // this slot from now on.
            slot.m_Track.setVolume(volume);
        }
    }

    @Override
    public void setMusicComplete(int id, DelayedCode code)
    {
        MusicSlot slot = m_Music.get(id);
        if (slot != null)
        {
            slot.m_OnComplete = code;
            // The track loops only when it was loaded looping and no code is set; passing null
            // restores the loaded looping.
            slot.m_Track.setLooping(slot.m_Loop && code == null);
        }
    }

    /**
     * Applies to every music slot that has no volume of its own.
     */
    @Override
    public void setMusicVolume(float volume)
    {
        m_MusicVolume = volume;
        for (MusicSlot slot : m_Music.values())
        {
            if (slot.m_Volume < 0)
            {
                slot.m_Track.setVolume(volume);
            }
        }
    }

    /**
     * Applies to the effects played from now on.
     */
    @Override
    public void setSfxVolume(float volume)
    {
        m_SfxVolume = volume;
    }

    @Override
    public void setSoundPlayMode(int id, SoundPlayerInterface.AVPlayMode mode)
    {
        SoundSlot slot = m_Sounds.get(id);
        if (slot != null)
        {
            slot.m_Mode = mode;
        }
    }

    /**
     * Plays the current music unless a pause holds it.
     */
    private void updateCurrentMusic()
    {
        // When there is no current music (-1) or the id is unloaded, no slot is found and nothing
        // happens.
        MusicSlot slot = m_Music.get(m_CurrentMusic);
        if (slot == null)
        {
            return;
        }
        if (m_SystemPaused || m_GamePaused)
        {
            // pause keeps the track's position, so the later play resumes where it stopped.
            slot.m_Track.pause();
        }
        else
        {
            slot.m_Track.play();
        }
    }
}
