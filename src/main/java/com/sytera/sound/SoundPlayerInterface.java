/*
 * Contract between the game and its audio: the game loads slots once, then drives them by id, with
 * pauseMusic and resumeMusic following the app's pauses and the round's pauses. SoundPlayer
 * implements it on libGDX audio.
 */
package com.sytera.sound;

import com.sytera.scene.transitions.DelayedCode;

/**
 * Plays the game's music and sound effects from numbered slots. Music slots hold one track each;
 * one of them is the current music (startMusic), others may play beside it (playMusic). Sound
 * slots hold one or more files, of which each playSound plays one (see AVPlayMode). Music and
 * sound ids are separate numberings.
 */
public interface SoundPlayerInterface
{
    /**
     * How a sound slot with several files picks the one to play.
     */
    public enum AVPlayMode
    {
        /** The files in turn, starting again after the last one; the default. */
        SEQUENTIAL,
        /** A random file, never the one played just before. */
        RANDOM
    }

    /**
     * Loads a music slot; loading an id again replaces its track.
     */
    public void loadBGM(int id, String[] files, boolean loop);

    /**
     * Loads a sound slot, whose files play in SEQUENTIAL order until setSoundPlayMode.
     */
    public void loadSound(int id, String[] files);

    /**
     * @param system true when the app is leaving the screen, false when the game pauses its
     *               round; music stays paused until each pause that applies is lifted
     */
    public void pauseMusic(boolean system);

    /**
     * @param all false when the app comes back, which lifts only the app's pause; true when the
     *            game resumes its round, which lifts both
     */
    public void resumeMusic(boolean all);

    /**
     * Plays a slot beside the current music, e.g. a volume preview, until stopMusic.
     */
    public void playMusic(int id);

    public void playSound(int id);

    /**
     * Makes the slot the current music, stopping the previous one. Starting the slot that is
     * already current keeps it playing where it is.
     */
    public void startMusic(int id);

    /**
     * Stops the slot; if it is the current music, there is no current music afterwards.
     */
    public void stopMusic(int id);

    /**
     * Gives one music slot its own volume, in place of the music volume.
     */
    public void setIndividualMusicVolume(int id, float volume);

    /**
     * Code to run when the slot's track ends. A slot with such code plays once instead of
     * looping, since a looping track never ends.
     */
    public void setMusicComplete(int id, DelayedCode code);

    /**
     * Volume for every music slot that has no volume of its own.
     */
    public void setMusicVolume(float volume);

    /**
     * Volume for the effects played after the call.
     */
    public void setSfxVolume(float volume);

    /**
     * Changes how the slot picks its files; the pick continues from the last file played.
     */
    public void setSoundPlayMode(int id, SoundPlayerInterface.AVPlayMode mode);
}
