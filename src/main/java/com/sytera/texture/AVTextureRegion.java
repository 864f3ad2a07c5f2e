package com.sytera.texture;

import com.badlogic.gdx.graphics.Texture;

public class AVTextureRegion {
    public AVTextureRegion(Texture texture, int x, int y, int width, int height, int trimX, int trimY, int frameWidth, int frameHeight) {}
    public AVTextureRegion copy() {return null;}
    public int getRegionX() {return 0;}
    public int getRegionY() {return 0;}
    public int getRegionWidth() {return 0;}
    public int getRegionHeight() {return 0;}
    public void setRegionX(int x) {}
    public void setRegionY(int y) {}
    public void setRegionWidth(int w) {}
    public void setRegionHeight(int h) {}
    public Texture getTexture() {return null;}
    public void shrinkOnePixel() {}
}
