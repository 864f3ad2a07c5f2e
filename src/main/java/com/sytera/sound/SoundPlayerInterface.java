package com.sytera.sound;

import com.sytera.scene.transitions.DelayedCode;

public interface SoundPlayerInterface {
    void loadBGM(int id, String[] files, boolean loop);
    void loadSound(int id, String[] files);
    void pauseMusic(boolean b);
    void resumeMusic(boolean b);
    void playMusic(int id);
    void playSound(int id);
    void startMusic(int id);
    void stopMusic(int id);
    void setIndividualMusicVolume(int id, float volume);
    void setMusicComplete(int id, DelayedCode code);
    void setMusicVolume(float volume);
    void setSfxVolume(float volume);
    void setSoundPlayMode(int id, SoundPlayerInterface.AVPlayMode mode);
    public enum AVPlayMode {
        RANDOM;
    }
}
