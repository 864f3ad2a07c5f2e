package com.sytera.facebook;

import com.badlogic.gdx.graphics.Texture;
import com.sytera.core.AVGame;
import com.sytera.scene.transitions.DelayedCode;

public class FacebookUser {
    public FacebookUser(String name, int score, String id) {}
    public String id;
    public String name;
    public int score;
    public int prevScore;
    public int level;
    public Texture picture;
    public void loadPicture(AVGame game) {}
    public void setOnPictureLoaded(DelayedCode code) {}
}
