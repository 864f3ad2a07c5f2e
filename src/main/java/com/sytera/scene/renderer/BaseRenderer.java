package com.sytera.scene.renderer;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Vector3;
import com.sytera.scene.AVColor;

public class BaseRenderer implements Renderer {
    public BaseRenderer() {}
    public void setClearColor(AVColor color) {}
    public Camera getCamera() {return null;}
    public void unproject(Vector3 touch) {}
    public void dispose() {}
}
