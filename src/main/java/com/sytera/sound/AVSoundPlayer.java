/*
 * Android entry point for sound: constructing it binds the volume keys to the music stream for the
 * given activity, and everything else is SoundPlayer's.
 */
package com.sytera.sound;

import android.app.Activity;
import android.media.AudioManager;

/**
 * The Android sound player: SoundPlayer's libGDX audio, with the device's volume keys set to
 * change the game's sound (the music stream) instead of the ringer.
 */
public class AVSoundPlayer extends SoundPlayer
{
    public AVSoundPlayer(Activity activity)
    {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
