package com.sytera.sound;

import android.app.Activity;
import com.sytera.scene.transitions.DelayedCode;

public class AVSoundPlayer implements SoundPlayerInterface {
    public AVSoundPlayer(Activity activity) {}
    public void loadBGM(int id, String[] files, boolean loop) {}
    public void loadSound(int id, String[] files) {}
    public void pauseMusic(boolean b) {}
    public void resumeMusic(boolean b) {}
    public void playMusic(int id) {}
    public void playSound(int id) {}
    public void startMusic(int id) {}
    public void stopMusic(int id) {}
    public void setIndividualMusicVolume(int id, float volume) {}
    public void setMusicComplete(int id, DelayedCode code) {}
    public void setMusicVolume(float volume) {}
    public void setSfxVolume(float volume) {}
    public void setSoundPlayMode(int id, SoundPlayerInterface.AVPlayMode mode) {}
}
