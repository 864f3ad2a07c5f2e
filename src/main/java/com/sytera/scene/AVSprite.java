package com.sytera.scene;

import com.badlogic.gdx.graphics.Texture;
import com.sytera.texture.AVTextureRegion;

public class AVSprite extends Entity {
    public AVSprite(AVTextureRegion region) {}
    public AVSprite(Texture texture) {}
    public float r;
    public float g;
    public float b;
    public void setTextureRegion(AVTextureRegion region) {}
}
