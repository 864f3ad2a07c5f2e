package com.sytera.scene.text;

import com.badlogic.gdx.graphics.Texture;

public class AVFontTextureRegion {
    public AVFontTextureRegion(Texture texture, int x, int y, int width, int height, int trimX, int trimY, int frameWidth, int frameHeight, int xOffset, int yOffset) {}
}
